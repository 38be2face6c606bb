/*
 * Carries page entries alongside regional helpline entries; either list, like every other field,
 * may be null.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class PageDetails(val success: Boolean?,
                       val message: String?,
                       val action: String?,
                       val data: ArrayList<PageDetailsData>?,
                       val regionHelplineData: ArrayList<RegionHelplineData>?)
