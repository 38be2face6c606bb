package com.ralmemex.dep.model

/**
 * Only data is published on success; errorMessages[0] is the error text otherwise.
 */
data class VoucherGetTransferPINRes(
    val success: Boolean?,
    val errorMessages: ArrayList<String>?,
    val data: VoucherGetTransferPINResData?
)
