/*
 * Wraps a single nullable lead identifier, with no other fields.
 */
package com.ralmemex.dep.model

data class JoinNowLeadsDetails(val lead_id: String?)
