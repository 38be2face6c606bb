/*
 * Describes one property's name, address, image and nullable list of benefit details.
 */
package com.ralmemex.dep.model

data class HotelBenefitsListData (

	val property_name : String?,
	val property_address : String?,
	val image : String?,
	val property_benefit : ArrayList<PropertyBenefitDetails>?
)
