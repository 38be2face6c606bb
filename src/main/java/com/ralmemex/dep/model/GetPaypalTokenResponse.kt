/*
 * Wraps a success flag, message, action and token details, all of them nullable.
 */
package com.ralmemex.dep.model

data class GetPaypalTokenResponse (
    val success: Boolean?,
    val message: String?,
    val action: String?,
    val data: GetPaypalTokenResponseDetails?
)
