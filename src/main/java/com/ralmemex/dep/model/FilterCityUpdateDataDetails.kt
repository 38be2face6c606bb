/*
 * Details holding non-null brand and property lists, both required when the object is built.
 */
package com.ralmemex.dep.model

data class FilterCityUpdateDataDetails(val brand:ArrayList<BrandList>, val property:ArrayList<HotelList>)
