/*
 * Holds a profile response: status, success flag, result payload and error messages.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class UserProfileDetails(

    val status: Int?,
    val success: Boolean?,
    val result: ProfileResultData?,
    val errorMessages: ArrayList<String>?
)
