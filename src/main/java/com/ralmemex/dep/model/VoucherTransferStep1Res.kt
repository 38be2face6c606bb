/*
 * Carries a success flag, message, action and a VoucherRedemptionStep1ResResult payload, all
 * nullable.
 */
package com.ralmemex.dep.model

data class VoucherTransferStep1Res(
    val success: Boolean?,
    val message: String?,
    val data: VoucherRedemptionStep1ResResult?,
    val action: String?
) {
}
