package com.ralmemex.dep.model

/**
 * Envelope with nullable success, message and action fields around the four-list country details.
 */
data class FilterCountriesData(val success: Boolean?, val message: String?, val action: String?, val data: FilterCountriesDataDetails?)
