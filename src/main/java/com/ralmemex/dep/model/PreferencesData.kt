/*
 * Holds an optional description and an optional mutable map of string items.
 */
package com.ralmemex.dep.model

data class PreferencesData(
       val description:String?,
       val items:MutableMap<String,String>?
)
