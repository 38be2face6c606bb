@file:JvmName("Renew_MembershipKt")

package com.ralmemex.dep.fragments

/**
 * Keys for fragment arguments; newInstance puts nothing into the bundle under them.
 */
private const val ARG_PARAM1 = "cardType"
private const val ARG_PARAM2 = "param2"
