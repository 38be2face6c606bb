package com.ralmemex.dep.model

import java.util.ArrayList

//create model for update message

data class UpdateMessage(
    val success: Boolean?,
    val status: Int?,
    var successMessage: String?,
    val token: String?,
    val errorMessages: ArrayList<String>?,
    val crmid: String?
)
