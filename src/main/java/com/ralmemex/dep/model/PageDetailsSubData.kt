/*
 * One nested subsection of a page, with a nullable subtitle and description.
 */
package com.ralmemex.dep.model

data class PageDetailsSubData(val subTitle: String?,
                              val subDescription: String?)
