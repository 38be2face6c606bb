package com.ralmemex.dep.model

/**
 * The transfer PIN with its mobile number, and the languages offered for the recipient.
 */
data class VoucherGetTransferPINResData(
    val transferPinDetail: VoucherTransferPinDetail?,
    val languageDetail: ArrayList<LangugeData>?
)
