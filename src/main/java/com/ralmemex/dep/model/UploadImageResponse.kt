/*
 * Upload result with a success flag, a message and a data string, all nullable.
 */
package com.ralmemex.dep.model

data class UploadImageResponse (
    val success: Boolean?,
    val message: String?,
    val data: String?
    )
