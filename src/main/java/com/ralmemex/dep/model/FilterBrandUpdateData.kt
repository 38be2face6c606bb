/*
 * Response envelope with nullable success, message and action fields plus details holding
 * HotelList entries.
 */
package com.ralmemex.dep.model

data class FilterBrandUpdateData(val success: Boolean?, val message: String?, val action: String?, val data: FilterBrandUpdateDataDetails?)
