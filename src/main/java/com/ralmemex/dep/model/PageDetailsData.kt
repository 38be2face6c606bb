/*
 * Describes one page with a title, description, date string, list of image strings and nested
 * subsections, all nullable.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class PageDetailsData(val page_date: String?,
                           val title: String?,
                           val page_image: ArrayList<String>?,
                           val description: String?,
                           val subdata: ArrayList<PageDetailsSubData>?)
