/*
 * Pairs nullable property_sf_id and property_name; FilterCountriesUpdateDataDetails lists these as
 * property.
 */
package com.ralmemex.dep.model

data class HotelList (

	val property_sf_id : String?,
	val property_name : String?
)
