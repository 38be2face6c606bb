/*
 * Pairs a nullable success flag and message with a nullable list of strings.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class OffersSlider(val success: Boolean?,
                        val message: String?,
                        val data: ArrayList<String>?)
