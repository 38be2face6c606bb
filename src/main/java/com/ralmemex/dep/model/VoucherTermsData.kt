/*
 * Wraps a success flag and a status code with one terms result, which can be replaced after
 * construction.
 */
package com.ralmemex.dep.model

data class VoucherTermsData(
    val success: Boolean?,
    val status: Int?,
    var result: VoucherTermsDataResult?,

    ) {

}
