/*
 * Wraps a nullable list of plan entries with nullable success, message and action fields.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class PlansByCityDetails(val success: Boolean?,
                              val message: String?,
                              val action: String?,
                              val data: ArrayList<PlansByCityDetailsData>?)
