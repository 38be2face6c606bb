/*
 * Same nullable envelope shape as the brand update, with the city details class nested inside.
 */
package com.ralmemex.dep.model

data class FilterCityUpdateData(val success: Boolean?, val message: String?, val action: String?, val data: FilterCityUpdateDataDetails?)
