/*
 * Models a login reply whose nullable result, message, error list and link may each be absent.
 */
package com.ralmemex.dep.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class LoginAPIData(
        @SerializedName("success")
        val success: Boolean?,

        @SerializedName("status")
        val status: Int?,

        @SerializedName("result")
        val result: LoginResultData?,

        val message: String?,

        val errorMessages: ArrayList<String>?,

        val link: String?
)
