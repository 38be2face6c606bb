/*
 * Declares the POST endpoints the app calls for menus, properties, offers, memberships, vouchers,
 * notifications and filters, and each returns a Single that emits the response converted to the
 * declared model or an error. Most methods are form-encoded, so each @Field becomes one key in the
 * body; a null argument leaves that key out, and a null token drops the Authorization header. Many
 * methods default deviceType, deviceToken and deviceVersion. Kotlin evaluates those defaults on
 * every call, so the current Constants values are read when the request is made, not when the
 * proxy is built.
 */
package com.ralmemex.dep.model

import com.ralmemex.dep.util.Constants
import io.reactivex.Single
import java.util.ArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit builds the implementation from these annotations alone, so each method's path,
 * annotations and parameters are its whole request definition.
 */
interface UserdataApi {

    /**
     * Posts to resetMenu. deviceType is Android unless the caller passes another value, and
     * deviceToken is read from Constants.tokenValue at call time.
     */
    @POST("site/api/data/resetMenu")
    @FormUrlEncoded
    fun getMenuData(@Header("Authorization") token: String?,
                @Field("userId") userId: String?,
                @Field("languageId") languageId: String?,
                @Field("membersType") membersType: String?,
                @Field("deviceType") deviceType: String = "Android",
                @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<MenuOrderData>

    /**
     * Overload of getMenuData that posts to submitMenuOrder instead, and Kotlin picks it by its
     * longer parameter list. menu_details[] is sent once per list element under the same key, so a
     * list of three ids yields three menu_details[] pairs, and null elements are skipped. userId,
     * languageId, membersType, deviceToken and deviceType are non-null here and have no defaults,
     * so callers must supply them.
     */
    @POST("site/api/Home/submitMenuOrder")
    @FormUrlEncoded
    fun getMenuData(@Header("Authorization") token: String?,
                @Field("menu_details[]") menu_details: ArrayList<String?>?,
                @Field("userId") userId: String,
                @Field("languageId") languageId: String,
                @Field("membersType") membersType: String,
                @Field("deviceToken") deviceToken: String,
                @Field("email") email: String?,
                @Field("deviceType") deviceType: String,
                @Field("cardType") cardType: String?, @Field("cityName") cityName: String?,
                @Field("dateOfBirth") dateOfBirth: String?,
                @Field("dateOfWeddingAnniversary") dateOfWeddingAnniversary: String?,
                @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<MenuOrderData>

    /**
     * This method takes no arguments and has no form body, so Retrofit sends the POST with an
     * empty body. getCountryCityData, getPaypalToken, getOffersSlider and getOffersList work the
     * same way.
     */
    @POST("site/api/page/getCountryPropertyData")
    fun getCountryPropertyData(): Single<CountryPropertyDetails>

    /**
     * This call sends no Authorization header and no languageId, unlike most calls here.
     */
    @POST("site/api/membership/getCountryCityData")
    fun getCountryCityData(): Single<CountryCityDetails>

    /**
     * The crmId argument is sent under the userId key, so whatever id the caller passes as crmId
     * is what the server receives as userId.
     */
    @POST("site/api/Page/pageDetail")
    @FormUrlEncoded
    fun getPageDataDetails(@Header("Authorization") token: String?,
                           @Field("userId") crmId: String?,
                           @Field("pageId") pageId: String?,
                           @Field("languageId") languageId: String?,
                           @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                           @Field("deviceType") deviceType: String = "Android",
                           @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<PageDetails>

    /**
     * The rId argument is sent as outletId, and the coordinates go under long and lat. Each null
     * argument drops its key, so a call that passes only countryId sends no city, property,
     * keyword or coordinate keys.
     */
    @POST("site/api/Property/restaurantList")
    @FormUrlEncoded
    fun getRestaurantsList(@Header("Authorization") token: String?,
                           @Field("userId") userId: String?,
                           @Field("outletId") rId: String?,
                           @Field("countryId") countryId: String?,
                           @Field("cityId") cityId: String?,
                           @Field("propertyId") propertyId: String?,
                           @Field("languageId") languageId: String?,
                           @Field("keyword") keyword: String?,
                           @Field("long") long: String?,
                           @Field("lat") lat: String?,
                           @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                           @Field("deviceType") deviceType: String = "Android",
                           @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<RestaurantsList>

    /**
     * Unlike getRestaurantsList, the second coordinate key here is lot, not lat. hId is sent as
     * propertyId and crmId as userId, and screen is passed through as given.
     */
    @POST("site/api/Property/hotelList")
    @FormUrlEncoded
    fun getHotelsList(@Header("Authorization") token: String?,
                      @Field("userId") crmId: String?,
                      @Field("screen") screen: String?,
                      @Field("propertyId") hId: String?,
                      @Field("countryId") countryId: String?,
                      @Field("cityId") cityId: String?,
                      @Field("languageId") languageId: String?,
                      @Field("keyword") keyword: String?,
                      @Field("long") long: String?,
                      @Field("lot") lot: String?,
                      @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                      @Field("deviceType") deviceType: String = "Android",
                      @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<HotelsList>


    /**
     * This call sends no Authorization header and no device fields. pageNo is a string, so the
     * caller formats the page number itself.
     */
    @POST("site/api/Property/hottelListHavingSameBenefit")
    @FormUrlEncoded
    fun getHotelsWithSameBenefits(@Field("property_sf_id") property_sf_id: String?,
                                  @Field("countryId") countryId: String?,
                                  @Field("cityId") cityId: String?,
                                  @Field("propertyId") propertyId: String?,
                                  @Field("languageId") languageId: String?,
                                  @Field("keyword") keyword: String?,
                                  @Field("long") long: String?,
                                  @Field("lot") lot: String?,
                                  @Field("pageNo") pageNo: String?): Single<HotelsWithSameBenefit>

    /**
     * The path starts with a slash, so Retrofit resolves it against the host root and ignores any
     * path segments in the base URL, unlike the relative paths elsewhere. submitPaypallNonce
     * resolves the same way.
     */
    @POST("/site/api/membership/genrateToken")
    fun getPaypalToken(): Single<GetPaypalTokenResponse>

    /**
     * Both fields may be null. A null cityId omits the key entirely rather than sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("site/api/membership/planDetail")
    fun getPlansByCity(
            @Field("cityId") cityId: String?,
            @Field("languageId") languageId: String?): Single<PlansByCityDetails>

    /**
     * The field keys differ from the parameter names: txtsalutation is sent as ptxtsalutation,
     * email as txtemail and the rest under ptxt-prefixed keys. Renaming a parameter therefore
     * leaves the request unchanged, but editing a key string changes it.
     */
    @FormUrlEncoded
    @POST("site/api/membership/nonmembersLead")
    fun submitJoinNow(
            @Field("ptxtsalutation") txtsalutation: String?,
            @Field("ptxtfname") firstName: String?,
            @Field("ptxtlname") lastName: String?,
            @Field("ptxtphone") phone: String?,
            @Field("txtemail") email: String?,
            @Field("ptxtcountry") country: String?,
            @Field("ptxtcity") city: String?,
            @Field("languageId") languageId: String?): Single<JoinNowResponse>

    /**
     * Forwards a payment nonce together with payer details. amount is a string, so its numeric
     * formatting is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("/site/api/membership/paypalNonce")
    fun submitPaypallNonce(
            @Field("nonce") nonce: String?,
            @Field("email") email: String?,
            @Field("firstName") firstName: String?,
            @Field("lastName") lastName: String?,
            @Field("payerId") payerId: String?,
            @Field("amount") amount: String?,
            @Field("leadId") leadId: String?,
            @Field("clientMetadataId") clientMetadataId: String?): Single<CommonSuccessResponse>

    /**
     * The relative path authorizenet/ is appended to the base URL, and dataValue is sent unchanged
     * under its own key.
     */
    @FormUrlEncoded
    @POST("authorizenet/")
    fun sendAuthorizePayment(
            @Field("leadId") leadId: String?,
            @Field("dataValue") dataValue: String?,
            @Field("languageId") languageId: String?): Single<CommonSuccessResponse>

    /**
     * pin, quantity, name and mobileNo are non-null strings, so callers must turn quantity into
     * text before calling. crmId is sent as userId.
     */
    @FormUrlEncoded
    @POST("site/api/membership/transferVoucherStep1_v2")
    fun voucherTransferStep1(
            @Header("Authorization") token: String?,
            @Field("userId") crmId: String?,
            @Field("voucherId") voucherId: String?,
            @Field("pin") pin: String,
            @Field("quantity") quantity: String,
            @Field("name") name: String,
            @Field("mobileNo") mobileNo: String,
            @Field("deviceType") deviceType: String = "Android",
            @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<VoucherTransferStep1Res>

    /**
     * Sends only languageId and securityToken, with no Authorization header or device fields.
     */
    @FormUrlEncoded
    @POST("site/api/notifications/transferVoucherNotification")
    fun transferVoucherNotification(
            @Field("languageId") languageId: String?,
            @Field("securityToken") securityToken: String?): Single<CommonSuccessResponse>

    /**
     * vToken is sent under the securityToken key, the same key that transferVoucherNotification
     * uses, and crmId is sent as userId.
     */
    @FormUrlEncoded
    @POST("site/api/data/getTransferPin")
    fun getTransferPIN(
            @Header("Authorization") token: String?,
            @Field("userId") crmId: String?,
            @Field("securityToken") vToken: String?,
            @Field("deviceType") deviceType: String = "Android",
            @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<VoucherGetTransferPINRes>

    /**
     * Sends no userId. The request is keyed only by cardType and languageId, plus the caller's
     * Authorization token.
     */
    @FormUrlEncoded
    @POST("site/api/Membership/cardDetail")
    fun getMembershipCardDetails(
            @Header("Authorization") token: String?,
            @Field("languageId") languageId: String?,
            @Field("cardType") cardType: String?,
            @Field("deviceType") deviceType: String = "Android",
            @Field("deviceToken") deviceToken: String = Constants.tokenValue
    ): Single<MembershipCardDetailsResponse>

    /**
     * Uses the same field set as getRestaurantsList minus outletId, and sends lat rather than lot
     * as the second coordinate key.
     */
    @FormUrlEncoded
    @POST("site/api/Property/hotelBenefits")
    fun getHotelBenefits(@Header("Authorization") token: String?,
                         @Field("userId") userId: String?,
                         @Field("countryId") countryId: String?,
                         @Field("cityId") cityId: String?,
                         @Field("propertyId") propertyId: String?,
                         @Field("languageId") languageId: String?,
                         @Field("keyword") keyword: String?,
                         @Field("long") long: String?,
                         @Field("lat") lat: String?,
                         @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                         @Field("deviceType") deviceType: String = "Android",
                         @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<HotelBenefitsList>

    /**
     * crmId is sent as userId, and no languageId is sent.
     */
    @FormUrlEncoded
    @POST("site/api/data/transactionHistory")
    fun getUserTransactionHistory(
            @Header("Authorization") token: String?,
            @Field("userId") crmId: String?,
            @Field("deviceType") deviceType: String = "Android",
            @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<TranasctionHistory>

    /**
     * Posts to addSetting with only a country field besides userId and the device defaults.
     */
    @FormUrlEncoded
    @POST("site/api/Home/addSetting")
    fun updateSettingsCountry(
            @Header("Authorization") token: String?,
            @Field("userId") userId: String?,
            @Field("country") country: String?,
            @Field("deviceType") deviceType: String = "Android",
            @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<CommonSuccessResponse>

    @Multipart
    @POST("site/api/home/uploadUserImage")
    fun uploadProfileImage(@Part user_profile_image: MultipartBody.Part?,
                           @Part("description") requestBody: RequestBody?,
                           @Part("userId") userId: RequestBody?,
                           @Header("Authorization") token: String?,
                           @Part("languageId") languageId: RequestBody?,
                           @Part("deviceType") deviceType: RequestBody = "Android".toRequestBody("text/plain".toMediaTypeOrNull()),
                           @Part("deviceToken") deviceToken: RequestBody = Constants.tokenValue.toRequestBody("text/plain".toMediaTypeOrNull())): Single<UploadImageResponse>

    /**
     * Uses the same userId, languageId and device defaults as deleteNotifications.
     */
    @POST("site/api/data/notificationList")
    @FormUrlEncoded
    fun getNotificationsData(@Header("Authorization") token: String?,
                           @Field("userId") userId: String?,
                           @Field("languageId") languageId: String?,
                           @Field("deviceType") deviceType: String = "Android",
                           @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<NotificationsList>

    /**
     * notificationids[] is repeated once per id, so deleting two notifications sends two pairs
     * with that key. An empty list sends none, and null ids are skipped.
     */
    @POST("site/api/Notifications/deleteNotification")
    @FormUrlEncoded
    fun deleteNotifications(@Header("Authorization") token: String?,
                            @Field("userId") userId: String?,
                            @Field("notificationids[]") ids: ArrayList<String?>?,
                            @Field("languageId") languageId: String?,
                            @Field("deviceType") deviceType: String = "Android",
                            @Field("deviceToken") deviceToken: String = Constants.tokenValue): Single<CommonSuccessResponse>

    /**
     * getOffersListByHotels, getOffersListByResturants, getOffersListByOffers and getOffersList
     * all post to offersList and differ only in which keys they send. Here propertyId and screen
     * default to empty strings, which are sent as keys with empty values rather than omitted the
     * way nulls are.
     */
    @POST("site/api/Property/offersList")
    @FormUrlEncoded
    fun getOffersListByHotels(@Header("Authorization") token: String?,
                            @Field("userId") userId: String?,
                            @Field("propertyId") propertyId: String? = "",
                            @Field("screen") screen: String? = "",
                            @Field("countryId") countryId: String?,
                            @Field("cityId") cityId: String?,
                            @Field("languageId") languageId: String?,
                            @Field("keyword") keyword: String?,
                            @Field("long") long: String?,
                            @Field("lot") lot: String?,
                            @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                            @Field("deviceType") deviceType: String = "Android",
                            @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<HotelsOffersList>

    /**
     * Sends outletId in place of the property and location keys. The default empty outletId is
     * still sent, as an empty value.
     */
    @POST("site/api/Property/offersList")
    @FormUrlEncoded
    fun getOffersListByResturants(@Header("Authorization") token: String?,
                              @Field("userId") userId: String?,
                              @Field("outletId") outletId: String? = "",
                              @Field("languageId") languageId: String?,
                              @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                              @Field("deviceType") deviceType: String = "Android",
                              @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<HotelsOffersList>

    /**
     * Sends offerId, taken from oId, as the only selector besides userId and languageId.
     */
    @POST("site/api/Property/offersList")
    @FormUrlEncoded
    fun getOffersListByOffers(@Header("Authorization") token: String?,
                              @Field("userId") userId: String?,
                              @Field("offerId") oId: String? = "",
                              @Field("languageId") languageId: String?,
                              @Field("deviceToken") deviceToken: String = Constants.tokenValue,
                              @Field("deviceType") deviceType: String = "Android",
                              @Field("deviceVersion") deviceVersion: String = Constants.deviceVersion): Single<HotelsOffersList>

    /**
     * Sends no Authorization header or device fields. pageNo and screen are passed through as
     * given, and lot, not lat, is the second coordinate key.
     */
    @POST("site/api/Property/search")
    @FormUrlEncoded
    fun getAllSearchResults(@Field("countryId") countryId: String?,
                              @Field("cityId") cityId: String?,
                              @Field("propertyId") propertyId: String?,
                              @Field("languageId") languageId: String?,
                              @Field("keyword") keyword: String?,
                              @Field("long") long: String?,
                              @Field("lot") lot: String?,
                              @Field("pageNo") pageNo: String?,
                            @Field("screen") screen: String?): Single<AllSearchResults>

    @POST("site/api/home/sliderList")
    fun getOffersSlider(): Single<OffersSlider>

    /**
     * Uses the same offersList path as the filtered variants but has no form body, so no selector,
     * token or language keys are sent.
     */
    @POST("site/api/Property/offersList")
    fun getOffersList(): Single<HotelsOffersList>

    /**
     * Takes only languageId. The three calls below each take a selected countryId, brandId or
     * cityId together with languageId.
     */
    @FormUrlEncoded
    @POST("site/api/Property/filters")
    fun getFilterCountries(@Field("languageId") languageId: String?): Single<FilterCountriesData>

    /**
     * Sends country, city and brand together, so a null in any one of them omits only that key.
     */
    @FormUrlEncoded
    @POST("site/api/Property/onBrandChange")
    fun getFilterBrandById(@Field("countryId") countryId: String?,
                           @Field("cityId") cityId: String?,
                           @Field("brandId") brandId: String?,
                           @Field("languageId") languageId: String?): Single<FilterBrandUpdateData>

    /**
     * Sends only the chosen countryId and languageId.
     */
    @FormUrlEncoded
    @POST("site/api/Property/onCountryChange")
    fun getFilterCountriesById(@Field("countryId") countryId: String?,
                             @Field("languageId") languageId: String?): Single<FilterCountriesUpdateData>

    /**
     * Sends only the chosen cityId and languageId.
     */
    @FormUrlEncoded
    @POST("site/api/Property/onCityChange")
    fun getFilterCitiesById(@Field("cityId") cityId: String?,
                             @Field("languageId") languageId: String?): Single<FilterCityUpdateData>
}
