package com.ralmemex.dep.fragments

/**
 * Argument key for the list type.
 */
private const val ARG_PARAM1 = "type"
