/*
 * Pairs a country's id and name with a nullable list of CountryContactDetailsData entries.
 */
package com.ralmemex.dep.model

data class CountryPropertyDetailsData(val country_sf_id:String?,
                                      val country_name:String?,
                                      val property:ArrayList<CountryContactDetailsData>?)
