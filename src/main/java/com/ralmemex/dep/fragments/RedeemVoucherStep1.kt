package com.ralmemex.dep.fragments

// Argument keys of the first voucher redemption step
private const val ARG_PARAM1 = "voucherID"
/**
 * Keys of the arguments for the first step of redeeming a voucher.
 */
private const val ARG_PARAM2 = "imageName"
