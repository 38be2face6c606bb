/*
 * Holds one nullable token string, carried in GetPaypalTokenResponse's data field.
 */
package com.ralmemex.dep.model

data class GetPaypalTokenResponseDetails (
	val token: String?
)
