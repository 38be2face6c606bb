/*
 * Wraps MenuOrderContainer payload with status fields; topslider, unlike the rest, is non-null.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class MenuOrderData(
    val success: Boolean?,
    val status: Int?,
    val message: String?,
    val action: String?,
    val data: MenuOrderContainer?,
    val topslider: ArrayList<TopSliderImage>
)
