/*
 * Pairs nullable status fields and benefit data with a non-null topslider list.
 */
package com.ralmemex.dep.model

data class HotelBenefitsList (

	val success : Boolean?,
	val message : String?,
	val action : String?,
	val data : ArrayList<HotelBenefitsListData>?,
	val topslider : ArrayList<TopSliderImage>
)
