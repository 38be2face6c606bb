/*
 * Pairs a social media image with its link.
 */
package com.ralmemex.dep.model

/**
 * imageType and type default to "1" when they are not passed.
 */
data class HotelsSocialMediaLinks(
    val socialmedia_image: String?,
    val socialmedia_link: String?,
    val imageType: String? = "1",
    val type: String? = "1"

)
