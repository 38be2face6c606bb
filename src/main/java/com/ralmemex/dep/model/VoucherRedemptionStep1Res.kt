package com.ralmemex.dep.model

/**
 * On failure errorMessages[0] holds the server text that the caller matches; all fields may be null.
 */
data class VoucherRedemptionStep1Res(
    val success: Boolean?,
    val status: Int?,
    val errorMessages: ArrayList<String>?,
    val result: VoucherRedemptionStep1ResResult?
)
