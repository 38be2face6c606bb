/*
 * Wraps one nullable code string, compared and copied by value as a data class.
 */
package com.ralmemex.dep.model

data class CurrencyObj(val code:String?)
