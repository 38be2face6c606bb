package com.ralmemex.dep.fragments

/**
 * These keys are private to this file, so this file's names stay separate from the ones above.
 */
private const val ARG_PARAM1 = "voucherID"
private const val ARG_PARAM2 = "imageName"
