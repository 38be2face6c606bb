package com.ralmemex.dep.fragments

/**
 * Argument key for the hotel list data.
 */
private const val ARG_PARAM1 = "hListData"
private const val ARG_PARAM2 = "hotelID"
