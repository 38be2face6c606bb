/*
 * Describes one voucher statement entry, with mostly nullable text fields and a nullable
 * transferable flag.
 */
package com.ralmemex.dep.model

/**
 * Only Transfered and Expired must be non-null, and voucher_image alone can be reassigned.
 */
data class VoucherStatementDataDetails(
    val id: String?,
    val ref: String?,
    val Type: String?,
    val value: String?,
    val description: String?,
    val descriptionLocal: String?,
    val status: String?,
    val expiryDate: String?,
    val transferable: Boolean?,
    val active: String?,
    val redeemed: String?,
    val Transfered: String,
    val Expired: String,
    var voucher_image: String?

) {
}
