/*
 * Nullable city id and name pair, used as one entry in the city list of CountryDetailsData.
 */
package com.ralmemex.dep.model

data class CountryCityData(
    val city_id: String?,
    val city_name: String?
)
