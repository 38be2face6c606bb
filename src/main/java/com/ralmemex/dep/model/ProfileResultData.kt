/*
 * Immutable value holder for a profile result, combining nullable text fields, string-to-string
 * maps and nested Transactions and Membership objects.
 */
package com.ralmemex.dep.model

/**
 * Only BirthMonth and BirthDay are non-null, so every construction must supply them; birthDate is
 * a separate nullable field.
 */
data class ProfileResultData(val salutation: Map<String,String>?,
                             val gender : Map<String,String>?,
                             val maritalStatus : Map<String,String>?,
                             val displayName : String?,
                             val lastName : String?,
                             val firstName : String?,
                             val email : String?,
                             val mobileNo : String?,
                             val language : Map<String,String>?,
                             val brandCard : Map<String,String>?,
                             val transactions : Transactions?,
                             val membership : Membership?,
                             val birthDate : String?,
                             val BirthMonth : String,
                             val BirthDay : String,
                             val weddingDate: String?)
