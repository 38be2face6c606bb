/*
 * Groups a nullable type name with a non-null ArrayList of benefit strings.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class BenefitsTypeData (
    val benefit_type_name:String?,
    val benefits:ArrayList<String>
    )
