package com.ralmemex.dep.fragments

/**
 * Argument key for this fragment's "type" value.
 */
private const val ARG_PARAM1 = "type"
