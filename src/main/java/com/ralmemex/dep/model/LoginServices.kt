/*
 * Wraps an injected LoginApi so that callers get each account, PIN, preference and voucher request
 * as an RxJava Single. Nearly every method passes its arguments straight to the api method of the
 * same or similar name and returns that Single unchanged, with no caching, mapping or error
 * handling. The only exceptions are getLogin, which adds a fixed platform string, and
 * getAllCountries. The api field is set by a Dagger component inside the constructor, so it is
 * ready as soon as an instance exists. No other state is kept between calls.
 */
package com.ralmemex.dep.model

import com.ralmemex.dep.di.DaggerApiComponent
import io.reactivex.Single
import javax.inject.Inject

class LoginServices {

 /**
  * Set by field injection in init; like any lateinit property, reading it before injection throws
  * UninitializedPropertyAccessException.
  */
 @Inject
 lateinit var api: LoginApi


 init {
  // Builds a Dagger component for each new LoginServices and injects this object, so any exception
  // from injection escapes the constructor.
  DaggerApiComponent.create().inject(this)
 }

 /**
  * This and the next three methods all take token and then crmId and return VoucherStatementData;
  * they differ only in which api call they make.
  */
 fun getActiveVouchers(token: String,
                       crmId: String
 ): Single<VoucherStatementData> {
  return api.getActiveVouchers(token,crmId)
 }

 fun getActiveReceved(
     token: String,
     crmId: String
 ): Single<VoucherStatementData> {
  return api.getActiveReceved(token,crmId)
 }


 fun getRedeemedVouchers(
     token: String,
     crmId: String
 ): Single<VoucherStatementData> {
  return api.getRedeemedVouchers(token,crmId)
 }


 fun getTransferVouchers(
     token: String,
     crmId: String
 ): Single<VoucherStatementData> {
  return api.getTransferVouchers(token,crmId)
 }

 /**
  * Sends card number, CRM token and language together with otp and pin; the step-1 method below
  * sends the same fields without otp and pin.
  */
 fun actiavteMemberShipStep2(cardNo:String,tokencrm:String,otp:String,pin:String,languageId:String): Single<CommonSuccessResponse> {
  return api.actiavteMemberShipStep2(cardNo,tokencrm,otp,pin,languageId)
 }

 fun actiavteMemberShipStep1(cardNo:String,tokencrm:String,languageId:String): Single<CommonSuccessResponse> {
  return api.actiavteMemberShipStep1(cardNo,tokencrm,languageId)
 }


 /**
  * Puts the fixed string "Android" as the third api argument, between password and token, so
  * callers never supply it.
  */
 fun getLogin(email: String, password: String, token: String,deviceID:String,languageId:String): Single<LoginAPIData> {
  return api.getLogin(email, password, "Android", token,deviceID,languageId)
 }

 fun checkForceUpdate(token:String,crmId:String,languageId:String): Single<MenuOrderData> {
  return api.checkForceUpdate(token,crmId, languageId)
 }

 fun checkValidPIN(crmId:String,password:String,token:String): Single<LoginAPIData> {
  return api.checkValidPIN(crmId,password,token)
 }

 fun getKeys(): Single<LoginKeysData> {
  return api.getKeys()
 }



 fun getPreference(token: String,userId:String): Single<AllPreferences> {
  return api.getAllPreference(token,userId)
 }

 fun getSalutations(): Single<AllSalutations> {
  return api.getAllSalutations()
 }
 fun getAllCountries(
     token:String=""
 ): Single<AllSalutations> {
  return api.getAllCountries()  }
  /**
   * Read calls such as getPreference take token first, while this and the other update calls take
   * it last; since all parameters are Strings, a swapped positional order still compiles.
   */
  fun updatePreferences(crmId:String,selectedItems:String,token:String): Single<UpdateMessage> {
  return api.updatePreferences(crmId,selectedItems,token)
 }

 fun updateProfileLanguage(crmId:String,languageId:String, token:String): Single<UpdateMessage> {
  return api.updateProfileLanguage(crmId,languageId,token)
 }

 fun forgotPIN(cardNo: String, mobileNo: String): Single<UpdateMessage> {
  return api.forgotPIN(cardNo,mobileNo)
 }

 fun forgotPINSubmit(crmId: String, token: String, otp: String, pin: String): Single<UpdateMessage> {
  return api.forgotPINSubmit(crmId,token, otp,pin)

 }

 /**
  * Forwards to the api's updateEmailAddreess, which is spelled differently from this wrapper.
  */
 fun updateEmailAddress(crmId:String,email: String, token: String):Single<UpdateMessage> {
 return api.updateEmailAddreess(crmId,email,token)
 }

 fun changeResetPin(crmId:String,currentPin:String,newPin: String, token: String):Single<UpdateMessage> {
  return api.changeResetPin(crmId,currentPin,newPin,token)
 }
 fun updateMobileStep1(crmId:String,mobileNo:String, token: String): Single<UpdateMessage> {
  return api.updateMobileStep1(crmId,mobileNo,token)
 }
 fun updateMobileStep2(crmId:String,mobileNo: String, token: String):Single<UpdateMessage> {
  return api.updateMobileStep2(crmId,mobileNo,token)
 }
 fun getUserPreference(token:String,crmId:String): Single<AllPreferences> {
  return api.getUserPreference(token,crmId)
 }

 fun getUserProfile(token:String,crmId:String): Single<UserProfileDetails> {
  return api.getUserProfile(token,crmId)
 }
 fun getUserVoucherStatementDetails(token:String,crmId:String): Single<VoucherStatementData> {
  return api.getUserVoucherStatement(token,crmId)
 }

 fun getUserVoucherDetails(token:String,crmId:String,voucherID:String): Single<VoucherDetailsData> {
  return api.getUserVoucherDetails(token,crmId,voucherID)
 }
 fun getUserVoucherTerms(token:String,crmId:String,voucherID:String): Single<VoucherTermsData> {
  return api.getUserVoucherTerms(token,crmId,voucherID)
 }

 /**
  * Every redemption input, including quantity, is a String and is passed in this exact order, so
  * any reordering must change both sides together.
  */
 fun voucherRedemptionStep1(token:String, crmId:String, voucherId:String, locationPin:String, pin:String, quantity:String): Single<VoucherRedemptionStep1Res> {
  return api.voucherRedemptionStep1(token,crmId,voucherId,locationPin,pin,quantity)
 }
 /**
  * The member transfer sends cardNo and crmId, while the non-member method below sends email, pin,
  * birthDate and marketingOptIn instead; both return VoucherRedemptionStep2aRes.
  */
 fun voucherTransferMembersStep2(token:String,cardNo:String,transferToken:String,transferPin:String,salutationId:String,firstName:String,lastName:String,languageId:String,crmId:String):Single<VoucherRedemptionStep2aRes> {
  return api.voucherTransferMembersStep2(token, cardNo,  transferToken, transferPin,salutationId,firstName,lastName,languageId,crmId)
 }
 fun voucherTransferNonMembersStep2(token:String,transferToken:String,transferPin:String,salutationId:String,firstName:String,lastName:String,languageId:String,email:String,pin:String,birthDate:String,marketingOptIn:String):Single<VoucherRedemptionStep2aRes> {
  return api.voucherTransferNonMembersStep2(token, transferToken, transferPin,salutationId,firstName,lastName,languageId,email,pin,birthDate,marketingOptIn)
 }
 /**
  * Returns the api's LogoutResponse Single for this token and crmId.
  */
 fun logout(token: String, crmId: String):Single<LogoutResponse>{
  return api.logout(token,crmId)
 }
}
