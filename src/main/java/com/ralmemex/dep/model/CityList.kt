/*
 * Immutable pair of a city's id and name, either of which may be null.
 */
package com.ralmemex.dep.model

data class CityList(
    val city_id: String?, val city_name: String?
)
