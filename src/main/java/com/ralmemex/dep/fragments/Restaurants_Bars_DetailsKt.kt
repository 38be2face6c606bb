@file:JvmName("Restaurants_Bars_DetailsKt")

package com.ralmemex.dep.fragments

/**
 * Keys for fragment arguments passed to the Restaurants_Bars_Details fragment.
 */
private const val ARG_PARAM1 = "rListData"
private const val ARG_PARAM2 = "rId"
