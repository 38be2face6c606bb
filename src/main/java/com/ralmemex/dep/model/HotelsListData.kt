/*
 * Holds one property's contact details, links, descriptions, images, outlets and social links as a
 * data class, so two instances with equal fields compare equal.
 */
package com.ralmemex.dep.model

/**
 * Phone1, fax, logo and social cannot be null and must always be supplied; every other field,
 * including the image and outlet lists, may be null.
 */
data class HotelsListData(
    val property_id: String?,
    val property_phone1: String,
    val property_fax: String,
    val property_website_link: String?,
    val property_booknow_link_type: Int?,
    val property_name: String?,
    val property_image_thumb: String?,
    val property_address: String?,
    val property_logo: String,
    val property_email: String?,
    val property_desc: String?,
    val property_booknow_link: String?,
    val property_booknow_link_phone: String?,
    val image: ArrayList<String>?,
    val property_outlets: ArrayList<RestaurantsListData>?,
    val social: ArrayList<HotelsSocialMediaLinks>
)
