package com.ralmemex.dep.model

/**
 * ref is the redemption or transfer code, timestamp is "yyyy-MM-dd H:mm:ss" and location the
 * outlet name.
 */
data class VoucherRedemptionStep1ResResult(
    val ref: String?,
    val timestamp: String?,
    val location: String?
)
