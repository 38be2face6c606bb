/*
 * Pairs nullable status and success fields with a string-keyed PreferencesData map.
 */
package com.ralmemex.dep.model

data class AllPreferences (
    val status: Int?,
    val success: Boolean?,
    val result: Map<String, PreferencesData>?
    )
