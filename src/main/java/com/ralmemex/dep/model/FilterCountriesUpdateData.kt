package com.ralmemex.dep.model

/**
 * Envelope with nullable success, message and action fields and a nullable
 * FilterCountriesUpdateDataDetails payload.
 */
data class FilterCountriesUpdateData(val success: Boolean?, val message: String?, val action: String?, val data: FilterCountriesUpdateDataDetails?)
