/*
 * One menu entry: id, name and icon, each possibly null.
 */
package com.ralmemex.dep.model

data class MenuOrderDataDetails(
    val menu_id: String?,
    val menu_name: String?,
    val menu_icon: String?
)
