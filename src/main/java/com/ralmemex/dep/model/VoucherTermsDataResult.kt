/*
 * Holds an id with tnc and tncLocal text, all three nullable.
 */
package com.ralmemex.dep.model

data class VoucherTermsDataResult(
    val id: String?,
    val tnc: String?,
    val tncLocal: String?
)
