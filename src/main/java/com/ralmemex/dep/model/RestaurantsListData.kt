/*
 * Describes one restaurant outlet with nullable text fields and a nullable image list; nothing is
 * validated here, so callers must handle null in every field.
 */
package com.ralmemex.dep.model

data class RestaurantsListData(

        val outlet_name: String?,
        val outlet_cuisine: String?,
        val outlet_image_thumb: String?,
        val outlet_location: String?,
        val image: ArrayList<String>?,
        val outlet_short_overview: String?,
        val outlet_booknow_link_phone: String?,
        val outlet_booknow_link: String?,
        val outlet_overview: String?,
        val property_name: String?,
        val outlet_operating_hours: String?
)
