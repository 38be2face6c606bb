package com.ralmemex.dep.fragments

// Argument keys of the voucher congratulation screen
private const val ARG_PARAM1 = "voucherName"
/**
 * The same keys are written as literals in newInstance and onCreate of the congratulation screen.
 */
private const val ARG_PARAM2 = "redemitionCode"
private const val ARG_PARAM3 = "hotelName"
private const val ARG_PARAM4 = "date"
private const val ARG_PARAM5 = "time"
private const val ARG_PARAM6 = "count"
