/*
 * Response wrapper holding a message, a success flag and a list of transaction history entries,
 * each of them nullable.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class TranasctionHistory(
    val message: String?,
    val success: Boolean?,
    val data: ArrayList<TranasctionHistoryData>?
)
