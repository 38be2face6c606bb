/*
 * Describes one transaction history record, and every field is nullable. Only outlet is mutable,
 * so it can be reassigned after construction. Currency is a nested CurrencyObj.
 */
package com.ralmemex.dep.model

data class TranasctionHistoryData(
    val id: String?,
    val date: String?,
    val property: String?,
    var outlet: String?,
    val totalAmount: String?,
    val currency: CurrencyObj?,
    val logo: String?,
    val referenceNo: String?,
    val brand: String?,
    val memberNo: String?
)
