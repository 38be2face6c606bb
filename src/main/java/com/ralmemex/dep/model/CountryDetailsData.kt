/*
 * One region's id and name, plus nullable lists of CountryCityData cities and LanguageCountryData
 * entries.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class CountryDetailsData(
    val region_id: String?,
    val region_name: String?,
    val city: ArrayList<CountryCityData>?,
    val language: ArrayList<LanguageCountryData>?
)
