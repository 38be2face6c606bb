/*
 * Pairs a nullable offer list with nullable success, message and action values.
 */
package com.ralmemex.dep.model

data class HotelsOffersList(
    val success: Boolean?,
    val message: String?,
    val action: String?,
    val data: ArrayList<HotelsOffersListData>?
)
