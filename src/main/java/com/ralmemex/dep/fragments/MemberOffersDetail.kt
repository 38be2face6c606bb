package com.ralmemex.dep.fragments

/**
 * Argument key under which the offer list is passed.
 */
private const val ARG_PARAM1 = "oList"
private const val ARG_PARAM2 = "offerId"
