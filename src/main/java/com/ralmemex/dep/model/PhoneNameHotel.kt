/*
 * Associates a nullable name with a nullable list of phone strings.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class PhoneNameHotel(val name: String?,
                          val phone: ArrayList<String>?)
