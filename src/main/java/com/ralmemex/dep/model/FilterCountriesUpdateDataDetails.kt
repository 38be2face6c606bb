/*
 * Groups city, brand and property lists; all three are required, non-null lists.
 */
package com.ralmemex.dep.model

data class FilterCountriesUpdateDataDetails (
	val city: ArrayList<CityList>,
	val brand: ArrayList<BrandList>,
	val property: ArrayList<HotelList>
)
