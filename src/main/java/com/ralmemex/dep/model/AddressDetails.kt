/*
 * Holds a single nullable city string for an address.
 */
package com.ralmemex.dep.model

data class AddressDetails (
    val city:String?
)
