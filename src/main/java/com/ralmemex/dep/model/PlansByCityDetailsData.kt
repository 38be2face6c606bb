/*
 * Immutable data class holding one plan's fields as strings; only plan_description may be null.
 */
package com.ralmemex.dep.model

data class PlansByCityDetailsData(
        val plan_id:String,
        val name:String,
        val cardimage:String,
        val duration:String,
        val price:String,
        val code:String,
        val symbol:String,
        val plan_description:String?


)
