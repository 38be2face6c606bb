/*
 * One search result, where only type and property_name are non-null and only property_name can be
 * reassigned.
 */
package com.ralmemex.dep.model

data class AllSearchResultsData (
    val type:String,
    val id: String?,
    var property_name:String,
    val desc: String?,
    val image: String?,
    val address:String?,
    val outlet_name: String?,
    val title:String?

    )
