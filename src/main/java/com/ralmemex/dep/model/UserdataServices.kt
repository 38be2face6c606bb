/*
 * Wraps an injected UserdataApi so callers can reach the remote endpoints through one object. Each
 * method passes its arguments to a single api call and returns that call's Single as it is, so
 * subscribing, choosing threads and handling errors are left to the caller. The api field is
 * filled by Dagger in the init block, so every method can be called as soon as the object is
 * constructed. Most methods pass arguments through unchanged; getOffersList picks one of three api
 * calls, and two methods copy their list arguments before sending them.
 */
package com.ralmemex.dep.model

import com.ralmemex.dep.di.DaggerApiComponent
import io.reactivex.Single
import java.util.ArrayList
import javax.inject.Inject
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserdataServices {
    /**
     * Set by DaggerApiComponent's inject in init rather than through the constructor; reading it
     * before injection finishes would throw, but init runs before any method can be called.
     */
    @Inject
    lateinit var api: UserdataApi

    init {
        // A new component is created for each UserdataServices instance, so instances do not share
        // a component.
        DaggerApiComponent.create().inject(this)
    }

    fun getMenuData(token: String,menu_details:ArrayList<String>,userId: String,languageId:String,membersType:String
                    ,deviceToken:String,email:String,deviceType:String,cardType:String,cityName:String
                    ,dateOfBirth:String,dateOfWeddingAnniversary:String): Single<MenuOrderData> {
        // ArrayList(menu_details) passes a new list holding the same elements, so changes the
        // caller makes to its own list afterwards do not change the list passed to the api.
        return api.getMenuData(token,ArrayList(menu_details),userId,languageId,membersType
                ,deviceToken,email,deviceType,cardType,cityName
                ,dateOfBirth,dateOfWeddingAnniversary)
    }

    /**
     * This overload takes only the token, user, language and member type, and calls the api's
     * matching four-argument overload.
     */
    fun getMenuData(token: String,userId: String,languageId:String,membersType:String): Single<MenuOrderData> {
        return api.getMenuData(token,userId,languageId,membersType)
    }

    fun voucherTransferStep1(token: String,crmId:String,voucherId:String,pin:String,quantity:String,name:String,mobileNo:String
    ): Single<VoucherTransferStep1Res> {
        return api.voucherTransferStep1(token,crmId,voucherId,pin,quantity,name,mobileNo)
    }

    fun getTransferPIN(token: String,crmId:String,vToken:String
    ): Single<VoucherGetTransferPINRes> {
        return api.getTransferPIN(token,crmId,vToken)
    }

    fun transferVoucherNotification(languageId:String,securityToken: String
    ): Single<CommonSuccessResponse> {
        return api.transferVoucherNotification(languageId,securityToken)
    }

    /**
     * Every filter except property_sf_id defaults to an empty string, so a caller can pass only
     * the property id; the empty strings are still passed through to the api.
     */
    fun getHotelsWithSameBenefits( property_sf_id :String,countryId:String = "",  cityId:String = "",
                                   propertyId:String = "",
                                   languageId:String = "",
                                   keyword:String = "", long: String = "", lot: String = "",
                                   pageNo: String = ""
                                 ): Single<HotelsWithSameBenefit> {
        return api.getHotelsWithSameBenefits(property_sf_id, countryId,cityId,propertyId,languageId,keyword
                                            ,long,lot
                                            ,pageNo)
    }

    fun getMembershipCardDetails(token:String,languageId:String,cardType:String
    ): Single<MembershipCardDetailsResponse> {
        return api.getMembershipCardDetails(token,languageId,cardType)
    }

    fun uploadProfileImage(file: MultipartBody.Part,requestBody: RequestBody,userId: RequestBody,
                           token: String, languageId: RequestBody
    ): Single<UploadImageResponse> {
        return api.uploadProfileImage(file,requestBody,userId,token,languageId)
    }

    fun getPageDataDetails(token:String,userId:String,pageId:String,languageId:String
    ): Single<PageDetails> {
        return api.getPageDataDetails(token,userId,pageId,languageId)
    }

    /**
     * Calls api.getHotelsList. The screen argument defaults to "0" and the other filters default
     * to empty strings, so calling it with no arguments still sends a complete set of values.
     */
    fun getHotesList (
            token:String="",userId:String="",
            screen:String= "0",hId:String = "",  countryId:String = "",
            cityId:String = "",
            languageId:String="",
            keyword:String = "", long:String = "", lat : String = ""
    ): Single<HotelsList> {
        return api.getHotelsList(token, userId, screen, hId, countryId, cityId, languageId, keyword, long, lat)
    }

    /**
     * The parameters are passed in the order they are declared, with screen last and defaulting to
     * "0", which is the reverse of getHotesList, where screen comes early.
     */
    fun getAllSearchResults (
            countryId: String = "", cityId: String = "",  propertyId: String = "",
                             languageId: String = "", keyword: String = "", long: String = "",
                             lot: String = "", pageNo: String = "",
                            screen: String = "0")
    : Single<AllSearchResults> {
        return api.getAllSearchResults (countryId, cityId, propertyId, languageId,
        keyword, long, lot, pageNo, screen)
    }

    fun updateSettingsCountry(
          token:String,  userId: String,  country: String
    ): Single<CommonSuccessResponse> {
        return api.updateSettingsCountry(token, userId, country)
    }

    fun getRestarentsList (
            token:String="",userId:String="",
            rId:String= "",countryId:String = "",  cityId:String = "",
            propertyId:String = "",
            languageId:String="",
            keyword:String = "", long:String = "", lat : String = ""
    ): Single<RestaurantsList> {
        return api.getRestaurantsList(token, userId, rId, countryId, cityId, propertyId, languageId, keyword
                , long, lat)
    }

    /**
     * Chooses one endpoint from the ids it is given. For example, rId="12" with oId="5" calls the
     * restaurants endpoint, because rId is checked first; rId="" with oId="5" calls the offers
     * endpoint; and if both are empty, the hotels endpoint is called, even when hId is also "".
     */
    fun getOffersList (
            token:String, userId:String,  hId:String="",  rId:String="",
            oId:String = "", screen: String = "0", countryId:String="",  cityId:String="",
            languageId:String="", keyword:String="", long:String = "", lat:String = ""
    ): Single<HotelsOffersList> {
        // Only an exact empty string counts as absent, so a value such as " " still selects the
        // restaurants branch. The restaurants and offers branches send only the token, user, id
        // and language, and leave out every location and keyword filter.
        return if(rId != ""){
            api.getOffersListByResturants(token, userId,rId,languageId )

        }else if(oId != ""){
            api.getOffersListByOffers(token, userId,oId,languageId )
        }else
            api.getOffersListByHotels(token, userId,hId,screen,countryId,cityId,languageId,keyword,long,lat)
    }

    fun getUserTransactionHistory (
            token: String,
            crmId:String
    ): Single<TranasctionHistory> {
        return api.getUserTransactionHistory(token,crmId)
    }

    fun getHotelBenefits (
            token:String="",userId:String="",
            countryId:String = "",cityId:String = "",  propertyId:String = "",
            languageId:String="",
            keyword:String = "", long:String = "", lat : String = ""): Single<HotelBenefitsList> {
        return api.getHotelBenefits(token,userId,countryId,cityId,propertyId,languageId,keyword,long,lat)
    }

    /**
     * Takes no token or language, so the same request is sent whatever the user's state.
     */
    fun getOffersSlider () : Single<OffersSlider> {
        return api.getOffersSlider()
    }

 fun getNotificationsData (
            token:String,userId:String,languageId:String
    ) : Single<NotificationsList> {
        return api.getNotificationsData(token, userId,languageId )
    }

    fun getFilterCountries (languageId:String) : Single<FilterCountriesData> {
        return api.getFilterCountries(languageId )
    }

    fun getFilterCountriesById (
            countryId: String, languageId:String
    ) : Single<FilterCountriesUpdateData> {
        return api.getFilterCountriesById(countryId, languageId )
    }

    fun getFilterCitiesById (
            cityId: String, languageId:String
    ) : Single<FilterCityUpdateData> {
        return api.getFilterCitiesById(cityId, languageId )
    }

    fun sendAuthorizePayment (
            leadId: String, dataValue: String, languageId:String
    ) : Single<CommonSuccessResponse> {
        return api.sendAuthorizePayment(leadId, dataValue, languageId )
    }

    fun getFilterBrandById (
            countryId: String,cityId:String,brandId:String,languageId:String
    ) : Single<FilterBrandUpdateData> {
        return api.getFilterBrandById(countryId, cityId, brandId,languageId )
    }
    /**
     * Sits directly after getFilterBrandById and, like getMenuData, copies its list argument
     * before passing it on.
     */
    fun deleteNotifications (
            token: String,
            crmId:String,
            ids:ArrayList<String>,
            languageId:String
    ): Single<CommonSuccessResponse> {
        // The copied ids list is passed, so changes the caller makes to ids afterwards do not
        // change the list handed to the api.
        return api.deleteNotifications(token,crmId,ArrayList(ids),languageId)
    }

    /**
     * Takes no parameters, as getCountryPropertyData below also does.
     */
    fun getCountryCityData (
    ) : Single<CountryCityDetails> {
        return api.getCountryCityData()
    }

    fun getCountryPropertyData (
    ) : Single<CountryPropertyDetails> {
        return api.getCountryPropertyData()
    }

    fun getPlansByCity (
            cityId: String,languageId:String
    ) : Single<PlansByCityDetails> {
        return api.getPlansByCity(cityId, languageId)
    }

    /**
     * The argument order in the api call below differs from this method's parameter order, so any
     * change to either parameter list has to be checked against the call.
     */
    fun submitJoinNow ( preName: String, firstName: String, lastName: String, phone: String,
                        email: String, city: String, country: String, languageId:String
    ) : Single<JoinNowResponse> {
        return api.submitJoinNow( preName, firstName, lastName, phone,
                email, country, city, languageId)
    }

    /**
     * Takes no arguments and returns the api's Single as it is.
     */
    fun getPaypalToken () : Single<GetPaypalTokenResponse> {
        return api.getPaypalToken()
    }

    /**
     * The eight strings are passed to the api in the same order they are declared here.
     */
    fun submitPaypallNonce ( nonce: String, email: String, firstName: String, lastName: String,
                        payerId: String, amount: String, leadId: String,
                             clientMetadataId: String) : Single<CommonSuccessResponse> {
        return api.submitPaypallNonce(nonce, email, firstName, lastName, payerId,
                amount, leadId, clientMetadataId)
    }


}
