/*
 * Immutable country id and name pair, both of which may be null.
 */
package com.ralmemex.dep.model

data class CountryList(
    val country_id: String?, val country_name: String?
)
