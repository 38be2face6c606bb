/*
 * Connects the injected UserdataServices to screens through LiveData fields: hotels, offers,
 * benefits, restaurants, search, notifications, filters, menu data, membership, PayPal and
 * voucher-transfer calls. Almost every method sets loading to true and subscribes to one Single
 * from menuDataServices on a new thread, observed on the Android main thread. There onSuccess
 * stores the payload in a LiveData of its own and onError fills errorMessage and raises error.
 * Many methods also read a success flag in the body and send a failed result to the error fields
 * instead. The loading, error and errorMessage fields are shared by all calls, and every
 * subscription goes into one CompositeDisposable that onCleared empties.
 */
package com.ralmemex.dep.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralmemex.dep.di.DaggerApiComponent
import com.ralmemex.dep.model.AllSearchResults
import com.ralmemex.dep.model.CommonSuccessResponse
import com.ralmemex.dep.model.CountryCityDetails
import com.ralmemex.dep.model.CountryDetailsData
import com.ralmemex.dep.model.CountryPropertyDetails
import com.ralmemex.dep.model.CountryPropertyDetailsData
import com.ralmemex.dep.model.FilterBrandUpdateData
import com.ralmemex.dep.model.FilterBrandUpdateDataDetails
import com.ralmemex.dep.model.FilterCityUpdateData
import com.ralmemex.dep.model.FilterCityUpdateDataDetails
import com.ralmemex.dep.model.FilterCountriesData
import com.ralmemex.dep.model.FilterCountriesDataDetails
import com.ralmemex.dep.model.FilterCountriesUpdateData
import com.ralmemex.dep.model.FilterCountriesUpdateDataDetails
import com.ralmemex.dep.model.GetPaypalTokenResponse
import com.ralmemex.dep.model.GetPaypalTokenResponseDetails
import com.ralmemex.dep.model.HotelBenefitsList
import com.ralmemex.dep.model.HotelsList
import com.ralmemex.dep.model.HotelsOffersList
import com.ralmemex.dep.model.HotelsWithSameBenefit
import com.ralmemex.dep.model.JoinNowResponse
import com.ralmemex.dep.model.MembershipCardDetailsResponse
import com.ralmemex.dep.model.MenuOrderData
import com.ralmemex.dep.model.NotificationsDetailsData
import com.ralmemex.dep.model.NotificationsList
import com.ralmemex.dep.model.OffersSlider
import com.ralmemex.dep.model.PageDetails
import com.ralmemex.dep.model.PlansByCityDetails
import com.ralmemex.dep.model.PlansByCityDetailsData
import com.ralmemex.dep.model.RestaurantsList
import com.ralmemex.dep.model.TranasctionHistory
import com.ralmemex.dep.model.UploadImageResponse
import com.ralmemex.dep.model.UserdataServices
import com.ralmemex.dep.model.VoucherGetTransferPINRes
import com.ralmemex.dep.model.VoucherGetTransferPINResData
import com.ralmemex.dep.model.VoucherTransferStep1Res

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import javax.inject.Inject

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Each method returns at once and its result arrives later through the LiveData fields, so screens
 * observe those fields rather than expecting a return value. Every write uses value=, which is
 * LiveData.setValue. Both the synchronous writes at the top of each method and the callbacks must
 * therefore run on the main thread, so callers have to invoke these methods from the main thread.
 */
class UserdataViewModel:ViewModel() {
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this
        // injection runs before disposable and the LiveData fields below are created. That works
        // because menuDataServices is lateinit and has no initializer that would overwrite the
        // injected value afterwards. Giving it an initializer would replace what Dagger set. Each
        // ViewModel instance builds its own component through create().
        DaggerApiComponent.create().inject(this)
    }
    /**
     * Filled by the inject call in the init block. It is the only source of the Singles subscribed
     * to in this class, and every request method reads it.
     */
    @Inject
    lateinit var menuDataServices: UserdataServices
    /**
     * Holds the Disposable returned by each subscribeWith call. It is private and emptied only in
     * onCleared, so a request stays subscribed until it finishes or the ViewModel is cleared.
     * Calling a method again adds a second subscription beside the first rather than replacing it.
     */
    private val disposable= CompositeDisposable()
    /**
     * One flag shared by all requests. A method sets it to true when it starts and its callback
     * sets it to false. With two requests in flight, the first to finish turns it off while the
     * other is still running. transferVoucherNotification never touches it.
     */
    var loading= MutableLiveData<Boolean>()
    /**
     * Set to true on every failure path and never set back to false anywhere in this class.
     * LiveData dispatches each setValue even when the value is unchanged, so observers receive
     * every new true. A false value never signals that a later request succeeded.
     */
    var error= MutableLiveData<Boolean>()
    /**
     * Receives the MenuOrderData from the long getMenuOrderDetails overload with no success check,
     * so a body with success false still lands here.
     */
    var data=MutableLiveData<MenuOrderData>()
    /**
     * Receives MenuOrderData from the short getMenuOrderDetails overload, and only when success is
     * not false.
     */
    var editMenuData=MutableLiveData<MenuOrderData>()
    /**
     * Text of the latest failure, always written before error is raised, so an observer of error
     * can already read it. Only voucherTransferStep1, getTransferPIN and getUserTransactionHistroy
     * clear it to an empty string at the start. The other methods leave the previous message in
     * place until a new failure overwrites it.
     */
    var errorMessage= MutableLiveData<String>()
    /**
     * Holds the whole TranasctionHistory body, published only when its success flag is exactly
     * true.
     */
    var userTransactionHistory=MutableLiveData<TranasctionHistory>()
    var hotelsWithSameBenefit=MutableLiveData<HotelsWithSameBenefit>()
    var membershipCardDetailsResponse=MutableLiveData<MembershipCardDetailsResponse>()
    var pageDetails=MutableLiveData<PageDetails>()
    var hotelsList=MutableLiveData<HotelsList>()
    var allSearchResults=MutableLiveData<AllSearchResults>()
    /**
     * Holds only the message string from a successful deleteNotifications response, not the
     * response itself. It holds null if that response carries no message.
     */
    var deletedMessageSuccess=MutableLiveData<String>()
    var restaurantsList=MutableLiveData<RestaurantsList>()
    var countrySettingsUpdated=MutableLiveData<CommonSuccessResponse>()
    var offersList=MutableLiveData<HotelsOffersList>()
    var benefitsLists=MutableLiveData<HotelBenefitsList>()
    /**
     * countryCityData, notificationListData, countryPropertyData and plansByCityDetails receive
     * only the data list of their response. offersSliderData, declared between them, is filled the
     * same way. The wrapper with success and message is not kept.
     */
    var countryCityData=MutableLiveData<ArrayList<CountryDetailsData>>()
    var offersSliderData=MutableLiveData<ArrayList<String>>()
    var notificationListData=MutableLiveData<ArrayList<NotificationsDetailsData>>()
    var countryPropertyData=MutableLiveData<ArrayList<CountryPropertyDetailsData>>()
    var plansByCityDetails=MutableLiveData<ArrayList<PlansByCityDetailsData>>()
    var joinNowResponseDetails=MutableLiveData<JoinNowResponse>()
    var paypalTokenResponseDetails=MutableLiveData<GetPaypalTokenResponseDetails>()
    /**
     * Holds the message string of a confirmed submitPaypallNonce response rather than the response
     * object.
     */
    var paypalPlaymentDone=MutableLiveData<String>()
    var uploadImageResponse=MutableLiveData<UploadImageResponse>()
    /**
     * The four filter fields receive the data field of their response. Their wrappers are
     * unwrapped in the callbacks, so observers never see the success or message of a successful
     * call.
     */
    var filterCountriesData=MutableLiveData<FilterCountriesDataDetails>()
    var filterCountriesUpdateData=MutableLiveData<FilterCountriesUpdateDataDetails>()
    var filterCityUpdateData=MutableLiveData<FilterCityUpdateDataDetails>()
    var filterBrandUpdateData=MutableLiveData<FilterBrandUpdateDataDetails>()
    var authorizePaymentSubmitted=MutableLiveData<CommonSuccessResponse>()
    var transferVoucherNotificationData=MutableLiveData<CommonSuccessResponse>()
    var voucherTransferStep1Res=MutableLiveData<VoucherTransferStep1Res>()
    /**
     * Typed as the data class, not the response, because getTransferPIN stores value.data rather
     * than the whole body.
     */
    var voucherGetTransferPINRes=MutableLiveData<VoucherGetTransferPINResData>()

    /**
     * Starts a voucher transfer. It clears errorMessage and raises loading, then stores the whole
     * VoucherTransferStep1Res without reading any success flag. A refusal in the body therefore
     * still reaches voucherTransferStep1Res, and the screen has to read the flag itself. Only
     * failures signalled by the Single take the onError path.
     */
    fun voucherTransferStep1(token: String, crmId: String, voucherID: String, pin: String, quantity: String, name: String, mobileNo: String) {
        // Set on the calling thread before the request starts, so it is always written before the
        // callback clears it.
        loading.value=true
        // Clearing first removes stale text from an earlier call before this one can report.
        // Observers of errorMessage also receive this empty string.
        errorMessage.value=""
        // subscribeOn(Schedulers.newThread()) creates a fresh thread for this subscription.
        // observeOn moves the callbacks back to the main thread, where LiveData.value= is allowed.
        // Without observeOn these setValue calls would throw because they would run on a
        // background thread.
        disposable.add(
            menuDataServices.voucherTransferStep1(token, crmId, voucherID, pin, quantity, name, mobileNo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VoucherTransferStep1Res>(){
                    override fun onSuccess(value: VoucherTransferStep1Res) {
                        // Written before loading goes false, so an observer reacting to
                        // loading=false can already read the new result.
                        voucherTransferStep1Res.value=value
                        loading.value=false
                    }

                    // Network, parse and server errors arrive here. The throwable message (or the
                    // throwable itself when it has none) becomes the user-facing error text.
                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }
    /**
     * Requests a transfer PIN for vToken. Unlike voucherTransferStep1, it checks the success flag:
     * only success exactly true publishes value.data to voucherGetTransferPINRes. Error text comes
     * from the errorMessages list rather than from a single message field.
     */
    fun getTransferPIN(token: String, crmId: String, vToken: String) {
        loading.value=true
        errorMessage.value=""
        disposable.add(
            menuDataServices.getTransferPIN(token, crmId, vToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VoucherGetTransferPINRes>(){
                    override fun onSuccess(value: VoucherGetTransferPINRes) {
                        // success is a nullable Boolean, so null falls to the else-if exactly as
                        // false does.
                        if (value.success==true){
                            voucherGetTransferPINRes.value=value.data
                        }else if (value.errorMessages!=null && value.errorMessages!!.get(0)!=""){
                            errorMessage.value=value.errorMessages!!.get(0)
                            error.value=true
                        }
                        // Runs after every success path, including the silent one above, so the
                        // spinner always stops once a response arrives.
                        loading.value=false
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Sends a notification for a voucher transfer. It is the only method that neither raises
     * loading nor clears errorMessage. Its callbacks write only transferVoucherNotificationData,
     * so running it beside another request leaves the shared spinner and error state alone.
     */
    fun transferVoucherNotification(languageId: String, sToken: String) {
        disposable.add(
            menuDataServices.transferVoucherNotification(languageId, sToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>(){
                    override fun onSuccess(value: CommonSuccessResponse) {
                        // Only a success of exactly true publishes. False or null leave
                        // transferVoucherNotificationData unchanged.
                        if (value.success==true){
                            transferVoucherNotificationData.value=value
                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                })
        )
    }

    /**
     * Loads menu data together with a profile payload. Every profile field defaults to an empty
     * string, so callers pass only what they have and the rest are sent empty. Kotlin picks this
     * overload when the second argument is an ArrayList<String>. A call such as
     * getMenuOrderDetails(t, u, l) with a String second argument resolves to the shorter overload
     * instead.
     */
    fun getMenuOrderDetails(
        token: String,
        menuDetails: ArrayList<String>,
        userID: String,
        languageId: String,
        membersType: String="",
        deviceToken: String="",
        email: String="",
        deviceType: String="",
        cardType: String="",
        cityName: String="",
        dateOfBirth: String="",
        dateOfWeddingAnniversary: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getMenuData(token,menuDetails,userID,languageId,membersType,deviceToken,email,deviceType,cardType,cityName,dateOfBirth,dateOfWeddingAnniversary)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MenuOrderData>(){
                    override fun onSuccess(value: MenuOrderData) {
                        // Because this overload skips the success check, a failed body ends the
                        // load quietly and arrives in data like a successful one.
                        data.value=value
                        loading.value=false
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads menu data with only token, user, language and member type. The result goes to
     * editMenuData, and a success of false becomes an error carrying the body's message.
     */
    fun getMenuOrderDetails(token:String,userID: String,languageId: String,membersType:String="") {
        loading.value=true
        disposable.add(
            menuDataServices.getMenuData(token,userID,languageId,membersType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MenuOrderData>(){
                    override fun onSuccess(value: MenuOrderData) {
                        // Only an explicit false counts as failure here, so a null success takes
                        // the else branch. For example, a body with success null is published to
                        // editMenuData. The list methods further down that test success==true
                        // would send the same body to the error branch.
                        if (value.success==false){
                            // A failed body must carry a message: the !! turns a null message into
                            // a NullPointerException inside this callback.
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            editMenuData.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Fetches the hotel list with optional filters. Every argument defaults to an empty string
     * except screen, which defaults to "0". A bare getHotelsList() therefore still sends screen 0,
     * with empty token, ids, keyword and coordinates. All ten arguments are Strings, so they must
     * be passed in the service's order position for position; a swap would still compile.
     */
    fun getHotelsList(
        token: String="",
        userId: String="",
        screen: String="0",
        hId: String="",
        countryId: String="",
        cityId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lat: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getHotesList(token,userId,screen,hId,countryId,cityId,languageId,keyword,long,lat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<HotelsList>(){
                    override fun onSuccess(value: HotelsList) {
                        // Same rule as the short menu overload: only success false is an error, so
                        // a null flag still publishes to hotelsList.
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            hotelsList.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Runs a combined search. The coordinates arrive as long and lot. pageNo defaults to empty, so
     * a call without paging sends an empty page number, and screen again defaults to "0".
     */
    fun getAllSearchResults(
        countryId: String="",
        cityId: String="",
        propertyId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lot: String="",
        pageNo: String="",
        screen: String="0"
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getAllSearchResults(countryId,cityId,propertyId,languageId,keyword,long,lot,pageNo,screen)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AllSearchResults>(){
                    override fun onSuccess(value: AllSearchResults) {
                        // Publishes the whole AllSearchResults, wrapper included, unless success
                        // is explicitly false.
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            allSearchResults.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads the country and city catalogue with no parameters. Only data, an
     * ArrayList<CountryDetailsData>, is published, so observers never see the response message on
     * success.
     */
    fun getCountryCityData() {
        loading.value=true
        disposable.add(
            menuDataServices.getCountryCityData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CountryCityDetails>(){
                    override fun onSuccess(value: CountryCityDetails) {
                        // Here the test is reversed compared with getHotelsList: only success
                        // exactly true publishes. With success true, value.data goes to
                        // countryCityData. With success false or null, the outer else copies
                        // message into errorMessage and raises error.
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                countryCityData.value=value.data
                                loading.value=false
                            }

                        }else{
                            // A null success lands here too. The body therefore has to carry a
                            // message whenever success is missing, not only when it is false.
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads the slider entries. On a success of exactly true, only the ArrayList<String> in data
     * reaches offersSliderData; any other flag reports the body message.
     */
    fun getOffersSlider() {
        loading.value=true
        disposable.add(
            menuDataServices.getOffersSlider()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<OffersSlider>(){
                    override fun onSuccess(value: OffersSlider) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                offersSliderData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads the user's notifications. The list in data goes to notificationListData only when
     * success is exactly true; otherwise the body's message becomes the error text.
     */
    fun getNotificationsData(token: String, userId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getNotificationsData(token,userId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<NotificationsList>(){
                    override fun onSuccess(value: NotificationsList) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                // value.data is stored as it is. An empty list is published as an
                                // empty list, and a null data field is published as null.
                                notificationListData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads the country options for filtering in one language. filterCountriesData receives the
     * unwrapped data when success is exactly true.
     */
    fun getFilterCountries(languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getFilterCountries(languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<FilterCountriesData>(){
                    override fun onSuccess(value: FilterCountriesData) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                filterCountriesData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads filter details for one country, passing countryId first and languageId second. The
     * unwrapped data lands in filterCountriesUpdateData under the same success-true rule.
     */
    fun getFilterCountriesById(countryId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getFilterCountriesById(countryId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<FilterCountriesUpdateData>() {
                    override fun onSuccess(value: FilterCountriesUpdateData) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                filterCountriesUpdateData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads filter details for one city, with cityId then languageId. The unwrapped data goes to
     * filterCityUpdateData only when success is exactly true.
     */
    fun getFilterCitiesById(cityId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getFilterCitiesById(cityId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<FilterCityUpdateData>(){
                    override fun onSuccess(value: FilterCityUpdateData) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                filterCityUpdateData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Submits a payment authorization for leadId with dataValue and languageId, in that order. A
     * success of exactly true publishes the whole CommonSuccessResponse to
     * authorizePaymentSubmitted. Any other flag reports the body's message.
     */
    fun sendAuthorizePayment(leadId: String, dataValue: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.sendAuthorizePayment(leadId,dataValue, languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>(){
                    override fun onSuccess(value: CommonSuccessResponse) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                authorizePaymentSubmitted.value=value
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads filter details narrowed by country, city and brand. The three ids go in that order
     * with languageId last, and the unwrapped data reaches filterBrandUpdateData.
     */
    fun getFilterBrandById(countryId: String, cityId: String, brandId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getFilterBrandById(countryId,cityId,brandId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<FilterBrandUpdateData>(){
                    override fun onSuccess(value: FilterBrandUpdateData) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                filterBrandUpdateData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Deletes the notifications whose ids are listed, in one request. A confirmed deletion
     * publishes only the server's message string to deletedMessageSuccess. notificationListData is
     * not changed here, so a screen showing that list must reload it, for example with
     * getNotificationsData.
     */
    fun deleteNotifications(token: String, crmId: String, ids: ArrayList<String>, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.deleteNotifications(token, crmId, ids,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>(){
                    override fun onSuccess(value: CommonSuccessResponse) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                deletedMessageSuccess.value=value.message
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Submits a join-now registration, passing preName before firstName and languageId last. The
     * full JoinNowResponse is published when success is exactly true; otherwise the message is
     * reported.
     */
    fun submitJoinNow(
        preName: String,
        firstName: String,
        lastName: String,
        phone: String,
        email: String,
        city: String,
        country: String,
        languageId: String
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.submitJoinNow(preName, firstName, lastName, phone, email, city, country, languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<JoinNowResponse>(){
                    override fun onSuccess(value: JoinNowResponse) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                joinNowResponseDetails.value=value
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Sends a PayPal nonce to the server along with the payer's names, payerId, amount, leadId and
     * clientMetadataId. A confirmed result publishes the response message to paypalPlaymentDone. A
     * false or null success publishes that message as the error text instead.
     */
    fun submitPaypallNonce(
        nonce: String,
        email: String,
        firstName: String,
        lastName: String,
        payerId: String,
        amount: String,
        leadId: String,
        clientMetadataId: String
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.submitPaypallNonce(nonce, email, firstName, lastName, payerId, amount, leadId, clientMetadataId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>(){
                    override fun onSuccess(value: CommonSuccessResponse) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                            }else{
                                paypalPlaymentDone.value=value.message
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Requests a PayPal token with no arguments. Only data is published, so
     * paypalTokenResponseDetails holds GetPaypalTokenResponseDetails rather than the wrapper.
     */
    fun getPaypalToken() {
        loading.value=true
        disposable.add(
            menuDataServices.getPaypalToken()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<GetPaypalTokenResponse>(){
                    override fun onSuccess(value: GetPaypalTokenResponse) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                paypalTokenResponseDetails.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads plans for one city in one language. The plan list in data goes to plansByCityDetails
     * when success is exactly true.
     */
    fun getPlansByCity(cityId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getPlansByCity(cityId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PlansByCityDetails>(){
                    override fun onSuccess(value: PlansByCityDetails) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                plansByCityDetails.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads country and property data with no parameters. countryPropertyData receives the list in
     * data under the success-true rule.
     */
    fun getCountryPropertyData() {
        loading.value=true
        disposable.add(
            menuDataServices.getCountryPropertyData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CountryPropertyDetails>(){
                    override fun onSuccess(value: CountryPropertyDetails) {
                        if (value.success==true){

                            if (value.success==false){
                                errorMessage.value=value.message!!
                                error.value=true
                                loading.value=false
                            }else{
                                countryPropertyData.value=value.data
                                loading.value=false
                            }

                        }else{
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Fetches offers with optional filters. As in getHotelsList, every argument defaults to an
     * empty string except screen, which defaults to "0". The twelve Strings go to the service in
     * the order shown.
     */
    fun getOffersList(
        token: String="",
        userId: String="",
        hId: String="",
        rId: String="",
        oId: String="",
        screen: String="0",
        countryId: String="",
        cityId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lat: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getOffersList(token,userId,hId,rId,oId,screen,countryId,cityId,languageId,keyword,long,lat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<HotelsOffersList>(){
                    override fun onSuccess(value: HotelsOffersList) {
                        // No success check, so an observer of offersList must read any failure
                        // flag in the body itself. Only errors signalled by the Single reach
                        // errorMessage.
                        offersList.value=value
                        loading.value=false
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads transaction history for crmId. It clears errorMessage before raising loading, then
     * publishes the whole response only when success is exactly true.
     */
    fun getUserTransactionHistroy(token: String, crmId: String) {
        errorMessage.value=""
        loading.value=true
        disposable.add(
            menuDataServices.getUserTransactionHistory(token, crmId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TranasctionHistory>(){
                    override fun onSuccess(value: TranasctionHistory) {
                        if (value.success==true){
                            userTransactionHistory.value=value
                        }else{
                            // No !! here, so a failure body without a message sets errorMessage to
                            // null and still raises error.
                            errorMessage.value=value.message
                            error.value=true
                        }
                        // A single loading reset after both branches, so every response lowers the
                        // spinner exactly once.
                        loading.value=false
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }
    /**
     * Loads member benefits, with every filter defaulting to an empty string. A success of exactly
     * true publishes the whole HotelBenefitsList to benefitsLists. Otherwise the message, which
     * may be null, becomes the error text.
     */
    fun getMemberBenefits(
        token:String="",
        userId: String="",
        countryId: String="",
        cityId: String="",
        propertyId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lat: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getHotelBenefits(token,userId,countryId,cityId,propertyId,languageId,keyword,long,lat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<HotelBenefitsList>(){
                    override fun onSuccess(value: HotelBenefitsList) {
                        if (value.success==true){
                            benefitsLists.value=value
                        }else{
                            errorMessage.value=value.message
                            error.value=true
                        }
                        loading.value=false
                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads restaurants with optional filters, all defaulting to empty strings. Only success false
     * is an error, so a null flag publishes to restaurantsList.
     */
    fun getResturantsList(
        token: String="",
        userId: String="",
        rId: String="",
        countryId: String="",
        cityId: String="",
        propertyId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lat: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getRestarentsList(token,userId,rId,countryId,cityId,propertyId,languageId,keyword,long,lat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<RestaurantsList>(){
                    override fun onSuccess(value: RestaurantsList) {
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            restaurantsList.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Saves the user's country setting. The response object itself goes to countrySettingsUpdated
     * unless success is explicitly false.
     */
    fun updateSettingsCountry(token: String, userId: String, country: String) {
        loading.value=true
        disposable.add(
            menuDataServices.updateSettingsCountry(token,userId,country)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CommonSuccessResponse>(){
                    override fun onSuccess(value: CommonSuccessResponse) {
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            countrySettingsUpdated.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Uploads a profile image as multipart. The image is a MultipartBody.Part; requestBody, userId
     * and languageId are RequestBody parts; token is a plain String. The caller builds these
     * parts, and this method forwards them to the service in this order.
     */
    fun uploadProfileImage(
        file: MultipartBody.Part,
        requestBody: RequestBody,
        userId: RequestBody,
        token: String,
        languageId: RequestBody
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.uploadProfileImage(file,requestBody,userId,token,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<UploadImageResponse>(){
                    override fun onSuccess(value: UploadImageResponse) {
                        // A success of false reports the body's message. Anything else, including
                        // a null flag, publishes the full response to uploadImageResponse.
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            uploadImageResponse.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads HotelsWithSameBenefit for property_sf_id, the only required argument. The rest default
     * to empty strings, including pageNo and the long/lot pair.
     */
    fun getHotelsWithSameBenefits(
        property_sf_id: String,
        countryId: String="",
        cityId: String="",
        propertyId: String="",
        languageId: String="",
        keyword: String="",
        long: String="",
        lot: String="",
        pageNo: String=""
    ) {
        loading.value=true
        disposable.add(
            menuDataServices.getHotelsWithSameBenefits(property_sf_id, countryId, cityId, propertyId, languageId, keyword, long, lot, pageNo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<HotelsWithSameBenefit>(){
                    override fun onSuccess(value: HotelsWithSameBenefit) {
                        // As in the other explicit-false checks, a null success publishes to
                        // hotelsWithSameBenefit.
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            hotelsWithSameBenefit.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads membership card details for cardType in one language. An explicit false success
     * becomes an error; anything else is published to membershipCardDetailsResponse.
     */
    fun getMembershipCardDetails(token: String, languageId: String, cardType: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getMembershipCardDetails(token,languageId,cardType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MembershipCardDetailsResponse>(){
                    override fun onSuccess(value: MembershipCardDetailsResponse) {
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            membershipCardDetailsResponse.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * Loads one page by pageId for the given user and language. The full PageDetails goes to
     * pageDetails unless success is explicitly false.
     */
    fun getPageDataDetails(token: String, userId: String, pageId: String, languageId: String) {
        loading.value=true
        disposable.add(
            menuDataServices.getPageDataDetails(token,userId,pageId,languageId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PageDetails>(){
                    override fun onSuccess(value: PageDetails) {
                        if (value.success==false){
                            errorMessage.value=value.message!!
                            error.value=true
                            loading.value=false
                        }else{
                            pageDetails.value=value
                            loading.value=false
                        }

                    }

                    override fun onError(e: Throwable) {
                        errorMessage.value=e.message ?: e.toString()
                        error.value=true
                        loading.value=false
                    }
                })
        )
    }

    /**
     * The framework calls this once, when the ViewModel's owner is gone for good, not on a
     * configuration change. Clearing the composite disposes each pending request, so none of their
     * callbacks writes to LiveData after this point.
     */
    override fun onCleared() {
        super.onCleared()
        // clear() disposes every request collected so far and empties the composite but leaves it
        // usable, unlike dispose(), after which further add calls would dispose their
        // subscriptions at once.
        disposable.clear()
    }

}
