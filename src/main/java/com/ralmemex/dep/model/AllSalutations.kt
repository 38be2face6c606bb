/*
 * Same nullable status and success fields, here around a string-to-string result map.
 */
package com.ralmemex.dep.model

data class AllSalutations (
    val status: Int?,
    val success: Boolean?,
    val result: Map<String,String>?
    )
