/*
 * Wraps success flag, message, action and a nullable list of HotelsListData entries.
 */
package com.ralmemex.dep.model

data class HotelsList (
	val success: Boolean?,
	val message: String?,
	val action: String?,
	val data: ArrayList<HotelsListData>?
)
