/*
 * Wraps an ArrayList of AllSearchResultsData with nullable success, message and action fields.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class AllSearchResults(
    val success: Boolean?,
    val message: String?,
    val action: String?,
    val data: ArrayList<AllSearchResultsData>?
)
