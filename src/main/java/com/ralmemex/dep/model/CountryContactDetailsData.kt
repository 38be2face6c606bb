/*
 * Contact entry whose phone list must be non-null, while its id, name and image list may be null.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class CountryContactDetailsData(
    val id: String?,
    val name: String?,
    val phone: ArrayList<String>,
    val image: ArrayList<String>?
)
