/*
 * Key and mobile number of a transfer PIN; either may be null.
 */
package com.ralmemex.dep.model

data class VoucherTransferPinDetail(
    val pin_key: String?,
    val pin_mobile: String?
)
