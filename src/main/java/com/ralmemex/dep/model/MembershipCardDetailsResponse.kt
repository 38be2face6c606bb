/*
 * Holds a card-details reply: success, message and action, plus a nullable list of card details.
 */
package com.ralmemex.dep.model

data class MembershipCardDetailsResponse(
        val success: Boolean?,
        val message: String?,
        val action: String?,
        val data: ArrayList<MembershipCardDetailsResponseData>?
)
