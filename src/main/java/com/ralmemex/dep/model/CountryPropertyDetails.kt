/*
 * Response wrapper with the same fields as CountryCityDetails, but its data list holds
 * CountryPropertyDetailsData items.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class CountryPropertyDetails(
    val success: Boolean?,
    val message: String?,
    val action: String?,
    val data: ArrayList<CountryPropertyDetailsData>?
)
