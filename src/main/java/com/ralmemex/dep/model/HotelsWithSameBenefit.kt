/*
 * Bundles a success flag, message and action with a nullable list of hotel entries.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class HotelsWithSameBenefit(val success: Boolean?, val message: String?, val action: String?, val data: ArrayList<HotelsWithSameBenefitData>?)
