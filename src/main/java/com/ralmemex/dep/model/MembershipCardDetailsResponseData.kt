/*
 * Holds eight membership card fields, all nullable strings; generated equality compares every one.
 */
package com.ralmemex.dep.model

data class MembershipCardDetailsResponseData(
    val sf_card_id: String?,
    val name: String?,
    val cardimage: String?,
    val duration: String?,
    val price: String?,
    val symbol: String?,
    val card_description: String?,
    val currentDate: String?
)
