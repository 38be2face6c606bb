/*
 * Pairs a nullable language identifier with a nullable language name.
 */
package com.ralmemex.dep.model

data class LanguageCountryData(val language_id: String?, val language_name: String?)
