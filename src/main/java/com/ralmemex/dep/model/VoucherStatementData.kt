/*
 * Holds a nullable status code, success flag and list of voucher statement entries.
 */
package com.ralmemex.dep.model

data class VoucherStatementData(
    val status: Int?,
    val success: Boolean?,
    val result:ArrayList<VoucherStatementDataDetails>?
) {
}
