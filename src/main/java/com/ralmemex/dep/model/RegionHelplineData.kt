/*
 * Groups a nullable, mutable PhoneNameHotel list under a country name.
 */
package com.ralmemex.dep.model

data class RegionHelplineData(
        val country_name: String?,
        val property: ArrayList<PhoneNameHotel>?
)
