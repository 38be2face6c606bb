/*
 * Voucher id, type, image, icon and type language name; all nullable.
 */
package com.ralmemex.dep.model

data class MenuOrderVoucherDetails(
    val voucher_id: String?,
    val voucher_type: String?,
    val voucher_image: String?,
    val voucher_icon: String?,
    val voucher_type_language_name: String?

)
