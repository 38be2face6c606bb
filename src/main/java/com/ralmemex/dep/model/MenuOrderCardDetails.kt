/*
 * Pairs two nullable images with card_title, the only non-null field.
 */
package com.ralmemex.dep.model

data class MenuOrderCardDetails(
    val card_image: String?,
    val profile_image: String?,
    val card_title: String
)
