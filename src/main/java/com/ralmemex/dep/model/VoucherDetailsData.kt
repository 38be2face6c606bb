package com.ralmemex.dep.model

/**
 * Reply of getUserVoucherDetails; all fields may be null.
 */
data class VoucherDetailsData(
    val success: Boolean?,
    val status: Int?,
    val result: VoucherStatementDataDetails?
)
