/*
 * Holds a logout reply; both success and status may be absent, so both are nullable.
 */
package com.ralmemex.dep.model

data class LogoutResponse(
    val success: Boolean?,
    val status: Int?
)
