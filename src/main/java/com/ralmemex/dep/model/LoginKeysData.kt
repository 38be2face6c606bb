/*
 * Carries a nullable success flag and two nullable string values.
 */
package com.ralmemex.dep.model

data class LoginKeysData(val success: Boolean?, val value1: String?, val value2: String?)
