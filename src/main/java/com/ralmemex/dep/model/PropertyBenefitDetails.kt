/*
 * Holds a title and description pair, where either may be null.
 */
package com.ralmemex.dep.model

data class PropertyBenefitDetails(
        val title: String?,
        val description: String?
)
