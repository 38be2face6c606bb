/*
 * Carries one non-null property list of HotelList entries inside a brand update response.
 */
package com.ralmemex.dep.model

data class FilterBrandUpdateDataDetails(val property:ArrayList<HotelList>)
