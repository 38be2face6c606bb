/*
 * Bundles menu entries, card details, vouchers and country; countrylanguage alone is non-null and
 * required.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class MenuOrderContainer(
    val menu: ArrayList<MenuOrderDataDetails>?,
    val userdetail: MenuOrderCardDetails?,
    val voucherdetail: ArrayList<MenuOrderVoucherDetails>?,
    val country: String?,
    val countrylanguage: ArrayList<CountryDetailsData>
)
