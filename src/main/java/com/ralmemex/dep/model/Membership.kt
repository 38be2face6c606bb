/*
 * Holds a card's expiry date and number, both nullable, and a non-null membership-name map.
 */
package com.ralmemex.dep.model

data class Membership (
        val expiryDate : String?,
        val cardNo : String?,
        val memberShipName : Map<String,String>
)
