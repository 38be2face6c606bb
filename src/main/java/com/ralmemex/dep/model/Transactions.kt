/*
 * Holds ltd and ltv strings, each defaulting to "0" when left out of a Kotlin constructor call,
 * plus a nullable currency map.
 */
package com.ralmemex.dep.model

data class Transactions(
    val ltd: String? = "0",
    val ltv: String? = "0",
    val currency: Map<String, String>?
)
