/*
 * Immutable reply carrying a message, success flag, action and translated message, all of them
 * nullable.
 */
package com.ralmemex.dep.model

data class CommonSuccessResponse(
    val message: String?,
    val success: Boolean?,
    val action: String?,
    val message_translation: String?
)
