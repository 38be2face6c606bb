/*
 * Declares the HTTP calls a client makes to a membership and e-voucher service: login and PIN
 * checks, account activation, PIN reset, profile and preference edits, voucher listings, voucher
 * redemption and voucher transfers. Each method sends a form-encoded POST and returns an RxJava
 * Single holding the parsed response. Calls after login pass an Authorization header token with
 * the user id. Multi-step flows split into a call that requests an OTP and a later call that
 * submits it. Paths that start with "/" resolve from the host root, while the others resolve
 * relative to the Retrofit base URL.
 */
package com.ralmemex.dep.model

import com.ralmemex.dep.util.Constants
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {

    // ENTER USER DETAILS TO ACTIVATE ACCOUNT
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/site/api/membership/activateNewMembershipGetOTP")
    fun actiavteMemberShipStep1(
        @Field("cardNo") cardNo: String, @Field(
            "token"
        ) tokencrm: String,
        @Field(
            "languageId"
        ) languageId: String,
        @Field(
            "deviceType"
        ) deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<CommonSuccessResponse>

    // ACTIVATE MEMBERSHIP STEP 2
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/site/api/membership/activateNewMembershipStep2_v2")
    fun actiavteMemberShipStep2(
        @Field("cardNo") cardNo: String, @Field("token") tokencrm: String,
        @Field("otp") otp: String, @Field(
            "pin"
        ) pin: String, @Field("languageId") languageId: String,
        @Field(
            "deviceType"
        ) deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<CommonSuccessResponse>

    // CHANGE OR RESET USER PIN
    @FormUrlEncoded
    @POST("site/api/data/changeUserPin_v2")
    fun changeResetPin(
        @Field("userId") crmId: String,
        @Field("pin") pin: String,
        @Field("newPin") newPin: String,
        @Header("Authorization") token: String,
        @Field(
            "deviceType"
        ) deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // FORCE UPDATE FOR APP DATA
    @FormUrlEncoded
    @POST("site/api/data/getForceUpdate")
    fun checkForceUpdate(
        @Header("Authorization") token: String,
        @Field(
            "userId"
        ) crmId: String,
        @Field("languageId") languageId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue,
        @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion
    ): Single<MenuOrderData>

    // VALIDATE PIN TO HAVE ACCESS TO APP
    @FormUrlEncoded
    @POST("api/auth/validatePIN_v2")
    fun checkValidPIN(
        @Field("userId") crmId: String,
        @Field("pin") password: String,
        @Header("Authorization") token: String,
        @Field(
            "deviceType"
        ) deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<LoginAPIData>

    // IF USER FORGOT ACCOUNT PIN (STEP 1)
    @FormUrlEncoded
    @POST("api/auth/forgetPasswordStep1")
    fun forgotPIN(
        @Field("cardNo") cardNo: String, @Field("mobileNo") mobileNo: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // IF USER FORGOT ACCOUNT PIN (STEP 2)
    @FormUrlEncoded
    @POST("api/auth/forgetPasswordStep2_v2")
    fun forgotPINSubmit(
        @Field("crmId") crmId: String, @Field("token") token: String,
        @Field("otp") otp: String, @Field(
            "pin"
        ) pin: String,
        @Field(
            "deviceType"
        ) deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO GET ALL RECEIVED VOUCHERS
    @FormUrlEncoded
    @POST("site/api/data/evouchersReceived")
    fun getActiveReceved(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<VoucherStatementData>

    // API TO GET ALL ACTIVE VOUCHERS
    @FormUrlEncoded
    @POST("site/api/data/eVouchersActive")
    fun getActiveVouchers(
        @Header("Authorization") token: String,
        @Field(
            "userId"
        ) crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherStatementData>

    // API TO GET A LIST OF COUNTRIES
    @FormUrlEncoded
    @POST("site/api/data/getCountries")
    fun getAllCountries(
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<AllSalutations>

    // API TO GET A LIST OF PREFERENCES FOR PROFILE
    @FormUrlEncoded
    @POST("site/api/data/preferences")
    fun getAllPreference(
        @Header("Authorization") token: String,
        @Field("userId") userId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<AllPreferences>

    // API TO GET A LIST OF SALUTATIONS FOR PROFILE
    @FormUrlEncoded
    @POST("site/api/data/salutations")
    fun getAllSalutations(
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<AllSalutations>

    // API TO GET KEYS
    @FormUrlEncoded
    @POST("api/auth/getKeys")
    fun getKeys(
        @Field("deviceType") deviceType: String = "Android",
        @Field(
            "deviceToken"
        ) deviceToken: String = Constants.tokenValue
    ): Single<LoginKeysData>

    // API TO GET LOGIN DETAILS TO ENTER INTO APP
    @FormUrlEncoded
    @POST("api/auth/login_v2")
    fun getLogin(
        @Field("login") email: String,
        @Field("pin") password: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue,
        @Field("deviceId") deviceID: String,
        @Field("languageId") languageId: String,
        @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion
    ): Single<LoginAPIData>

    // API TO GET ALL REDEEMED VOUCHERS
    @FormUrlEncoded
    @POST("site/api/data/eVouchersRedeem")
    fun getRedeemedVouchers(
        @Header("Authorization") token: String,
        @Field(
            "userId"
        ) crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherStatementData>

    // API TO GET ALL TRANSFERED VOUCHERS
    @FormUrlEncoded
    @POST("site/api/data/eVouchersTransfer")
    fun getTransferVouchers(
        @Header("Authorization") token: String,
        @Field(
            "userId"
        ) crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherStatementData>

    // API TO GET USER SAVED PREFERENCES
    @FormUrlEncoded
    @POST("site/api/data/preferenceSummary")
    fun getUserPreference(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<AllPreferences>

    // API TO GET USER PROFILE
    @FormUrlEncoded
    @POST("site/api/data/crmIdV1")
    fun getUserProfile(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UserProfileDetails>

    // API TO GET VOUCHER DETAILS
    @FormUrlEncoded
    @POST("site/api/data/getUserVoucherDetails")
    fun getUserVoucherDetails(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("voucherId") voucherId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherDetailsData>

    // API TO GET USER VOUCHER STATEMENT
    @FormUrlEncoded
    @POST("site/api/data/getUserVoucherStatement")
    fun getUserVoucherStatement(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherStatementData>

    // API TO GET USER VOUCHER TERMS AND CONDITIONS
    @FormUrlEncoded
    @POST("site/api/data/getUserVoucherTerms")
    fun getUserVoucherTerms(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("voucherId") voucherId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherTermsData>

    // API TO LOGOUT FROM APP
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("api/auth/logout")
    fun logout(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<LogoutResponse>

    // API TO CHANGE USER SPECIFIC EMAIL ADDRESS
    @FormUrlEncoded
    @POST("site/api/data/changeEmailAddress")
    fun updateEmailAddreess(
        @Field("userId") crmId: String, @Field("email") email: String,
        @Header("Authorization") token: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO CHANGE USER MOBILE (STEP 1)
    @FormUrlEncoded
    @POST("site/api/data/changeMobileNoStep1")
    fun updateMobileStep1(
        @Field("userId") crmId: String, @Field("mobileNo") mobileNo: String,
        @Header("Authorization") token: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO CHANGE USER MOBILE (STEP 2)
    @FormUrlEncoded
    @POST("site/api/data/changeMobileNoStep2")
    fun updateMobileStep2(
        @Field("userId") crmId: String, @Field("otp") otp: String,
        @Header("Authorization") token: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO UPDATE USER PREFERENCES
    @FormUrlEncoded
    @POST("site/api/data/preferencesUpdate")
    fun updatePreferences(
        @Field("userId") crmId: String,
        @Query("itemId", encoded = false) selectedItems: String,
        @Header("Authorization") token: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO UPDATE PROFILE LANGUAGE USER SPECIFIC
    @FormUrlEncoded
    @POST("site/api/data/updateLanguage")
    fun updateProfileLanguage(
        @Field("userId") crmId: String, @Field("languageId") languageId: String,
        @Header("Authorization") token: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<UpdateMessage>

    // API TO REDEEM VOUCHER (STEP 1)
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("site/api/data/redemptionVoucher_v2")
    fun voucherRedemptionStep1(
        @Header("Authorization") token: String,
        @Field("userId") crmId: String,
        @Field("voucherId") voucherId: String,
        @Field("locationPin") locationPin: String,
        @Field("pin") pin: String,
        @Field("quantity") quantity: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherRedemptionStep1Res>

    // API TO TRANSFER VOUCHER TO MEMBERS
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("site/api/data/transferPinMembers")
    fun voucherTransferMembersStep2(
        @Header("Authorization") token: String,
        @Field("cardNo") cardNo: String,
        @Field("transferToken") transferToken: String,
        @Field("transferPin") transferPin: String,
        @Field("salutationId") salutationId: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,
        @Field("languageId") languageId: String,
        @Field("userId") crmId: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherRedemptionStep2aRes>

    // API TO TRANSFER VOUCHER TO NON MEMBERS
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("site/api/data/transferPinNonMembers")
    fun voucherTransferNonMembersStep2(
        @Header("Authorization") token: String,
        @Field("transferToken") transferToken: String,
        @Field("transferPin") transferPin: String,
        @Field("salutationId") salutationId: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,
        @Field("languageId") languageId: String,
        @Field("email") email: String,
        @Field("pin") pin: String,
        @Field("birthDate") birthDate: String,
        @Field("marketingOptIn") marketingOptIn: String,
        @Field("deviceType") deviceType: String = "Android",
        @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<VoucherRedemptionStep2aRes>

}
