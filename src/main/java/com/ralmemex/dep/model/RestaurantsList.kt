/*
 * Wraps a nullable RestaurantsListData list with success, message and action fields.
 */
package com.ralmemex.dep.model

data class RestaurantsList (


        val success: Boolean?,
        val message: String?,
        val action: String?,
        val data: ArrayList<RestaurantsListData>?
)
