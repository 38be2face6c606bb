package com.ralmemex.dep.model

/**
 * Reply of both transfer step-2 calls; all fields may be null.
 */
data class VoucherRedemptionStep2aRes(
    val success: Boolean?,
    val status: Int?,
    val errorMessages: ArrayList<String>?
)
