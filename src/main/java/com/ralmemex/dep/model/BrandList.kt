/*
 * Holds one brand_sf_id and brand_name pair, both nullable.
 */
package com.ralmemex.dep.model

data class BrandList(
    val brand_sf_id:String?,
    val brand_name:String?
    )
