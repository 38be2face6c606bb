/*
 * Holds an optional subtitle and sub-description for a restaurant outlet.
 */
package com.ralmemex.dep.model

data class RestaurantsOutletDetail(
    val subtitle: String?,
    val subdesc: String?
)
