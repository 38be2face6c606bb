/*
 * Carries a success flag, message and action, all nullable, with no data payload.
 */
package com.ralmemex.dep.model

data class JoinNowResponse(val success: Boolean?, val message: String?, val action: String?)
