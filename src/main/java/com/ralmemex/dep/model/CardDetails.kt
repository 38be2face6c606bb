/*
 * Mutable holder of one card's fields, where only qrCodeValidTill and colorCode must be non-null.
 */
package com.ralmemex.dep.model

data class CardDetails constructor(
     var typeId: String?,
     var typeName: String?,
     var cardNo: String?,
     var validTill: String?,
     var cardImage: String?,
     var qrCodeValidTill: String,
     var colorCode: String
) {
}
