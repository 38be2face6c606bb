/*
 * Pairs a language identifier with its name, both declared non-null.
 */
package com.ralmemex.dep.model

data class LangugeData(val sf_language_sf_id: String, val sf_language_name: String)
