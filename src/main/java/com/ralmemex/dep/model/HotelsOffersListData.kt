/*
 * Describes one offer by its titles, descriptions, validity, links, property and outlet names, and
 * images.
 */
package com.ralmemex.dep.model

/**
 * Every field is nullable, so any of them may be null when the offer is built.
 */
data class HotelsOffersListData(
    val offer_validity: String?,
    val property_name: String?,
    val offer_short_desc: String?,
    val offer_image_thumb: String?,
    val offer_booknow_link_phone: String?,
    val offer_link: String?,
    val outlet_name: String?,
    val offer_title: String?,
    val offer_title2: String?,
    val offer_desc: String?,
    val image: ArrayList<String>?
)
