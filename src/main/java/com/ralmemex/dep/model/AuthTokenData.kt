/*
 * Token fields sit beside message and errorCode, and every one is nullable.
 */
package com.ralmemex.dep.model

data class AuthTokenData(
    val access_token: String?,
    val token_type: String?,
    val issued_at: String?,
    val signature: String?,
    val message:String?,
    val errorCode:String?

)
