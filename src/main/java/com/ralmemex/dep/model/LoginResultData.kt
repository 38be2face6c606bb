/*
 * Holds the user profile and session token returned by a login, with every property nullable;
 * salutation, gender, marital status, language and brand card are string maps rather than single
 * values.
 */
package com.ralmemex.dep.model

/**
 * As a data class, equals, hashCode and copy cover all nineteen properties, so two results that
 * differ only in token compare unequal.
 */
data class LoginResultData(
    val id: String?,
    val salutation: Map<String, String?>?,
    val gender: Map<String, String?>?,
    val maritalStatus: Map<String, String?>?,
    val displayName: String?,
    val lastName: String?,
    val firstName: String?,
    val middleName: String?,
    val email: String?,
    val mobileNo: String?,
    val language: Map<String, String?>?,
    val brandCard: Map<String, String?>?,
    val transactions: Transactions?,
    val membership: Membership?,
    val BirthMonth: String?,
    val BirthDay: String?,
    val weddingDate: String?,
    val address: AddressDetails?,
    val token: String?
)
