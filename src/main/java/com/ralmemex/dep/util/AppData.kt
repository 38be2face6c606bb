/*
 * Wraps one private SharedPreferences file as the app's local store for session, login, location,
 * language and filter state. The constructor opens the file and creates a single editor that the
 * setters reuse, putting values and committing them synchronously; saveString alone takes its own
 * editor and applies asynchronously. Objects and lists are turned into JSON with Gson on save and
 * parsed back on read, and the readers treat an empty string as "nothing stored", returning a
 * default, an empty list or a placeholder object. clearLoginDetails and the two filter-clearing
 * methods reset groups of keys together by overwriting them with empty strings or false rather
 * than removing them.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmemex.dep.model.AllPreferences
import com.ralmemex.dep.model.AllSalutations
import com.ralmemex.dep.model.CardDetails
import com.ralmemex.dep.model.CityList
import com.ralmemex.dep.model.CountryDetailsData
import com.ralmemex.dep.model.CountryList
import com.ralmemex.dep.model.HotelList
import com.ralmemex.dep.model.MenuOrderDataDetails
import com.ralmemex.dep.model.MenuOrderVoucherDetails
import com.ralmemex.dep.model.ProfileDetails
import com.ralmemex.dep.securities.AESEncrypt

/**
 * Constructing requires a non-null context: the init block asserts it with !!, so a null argument
 * throws NullPointerException at construction.
 */
class AppData(context: Context?) {

    /**
     * Readable from outside but only settable inside the class; init reads it once to open the
     * file, so changing it afterwards would not affect the already-open preferences.
     */
    var PRIVATE_MODE = Context.MODE_PRIVATE
        private set

    /**
     * The key strings below are the names under which values sit in the preferences file; renaming
     * one makes previously saved values unreachable, and readers then fall back to their defaults.
     */
    private val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
    private val IS_MEMBERSHIP_WELCOME_DISPLAYED = "IsMembershipWelcoomeDisplayed"
    private val ACCESS_TOKEN = "access_token"
    private val PREF_NAME = "gmsappdata"
    val mobileNumber = "mobileNumber"
    private val IS_LOGGED_IN = "isLoggedIn"
    private val LOGIN_USER_TYPE = "loginUserType"
    private val CRM_ID = "crm_id"
    private val MENU_DATA = "menu_data"
    private val CUSTOMER_NAME = "customer_name"
    private val TOTAL_SPENDS = "total_spends"
    private val TOTAL_SAVINGS = "total_savings"
    private val CARD_DETAILS = "card_details"
    private val ALL_SALUTATIONS_DATA = "all_salutations"
    private val ALL_PREF_DATA = "all_preferncesData"
    private val USER_PREF_DATA = "user_preferncesData"
    /**
     * Assigned in init from the constructor argument and kept for the object's lifetime.
     */
    var _context: Context
    private val VOUCHER_TYPES = "voucher_types"

    private val USER_PROFILE_DATA = "user_profile_data"

    private val DEVICE_TOKEN = "device_token"

    private val USERLOGIN = "user_login_details"

    private val USERPASSWORD = "user_login_pasword"

    private val LANGUAGE = "language"

    private val LOCALELANGUAGE = "LocaleLanguage"

    private val FILTERCOUNTRIES = "filtercounties"
    private val FILTERCITIES = "filtercities"

    private val FILTERHOTELS = "filterhotels"

    private val SELECTEDCOUNTRY = "selectedcounties"
    private val SELECTEDCITY = "selectedcities"
    private val SELECTEDHOTEL = "selectedhotels" //hotels
    private val SELECTEDCOUNTRYNAME = "selectedcountiesName"
    private val SETTINGCOUNTRYNAME = "settingscountiesName"
    private val SELECTEDCITYNAME = "selectedcitiesName"
    private val SELECTEDHOTELNAME = "selectedhotelsName"//hotels

    private val TOPSlIDERIMAGE = "TOPSLIDERIMAGES"

    private val ISFILTERSSAVED = "isfiltersaved"

    private val SELECTEDSETTINGSCOUNTRY = "selectedSettingsCountry"

    private val ALLLANGUAGEDATA = "allLanguageData"

    private val IS_RESTARTED = "is_restarted";
    private val LANG = "lang";
    private val LAT = "lat";
    private val ISLocationOn = "isLocationOn"
    private val LOCATIONSTRING = "LOCATIONSTRING";

    private val DEVICE_ID = "DEVICE_ID";

    /**
     * The empty default makes a never-saved ID come back as an empty string.
     */
    fun getDeviceID(): String {
        return pref.getString(DEVICE_ID, "").toString()
    }

    fun saveDeviceID(token: String) {
        editor.putString(DEVICE_ID, token)
        editor.commit()
    }

    /**
     * Ends a session by overwriting credentials, cached account data, token, user type and CRM id,
     * and clears the welcome flag so canShowWelcomeMessage returns true again; filters are then
     * cleared in a second commit. Among the keys it leaves alone are device ID, device token,
     * language, locale, location data, the settings country and the first-launch flag, so these
     * survive logout.
     */
    fun clearLoginDetails() {
        editor.putString(USERLOGIN, "")
        editor.putString(USERPASSWORD, "")
        editor.putString(CUSTOMER_NAME, "")
        editor.putBoolean(IS_MEMBERSHIP_WELCOME_DISPLAYED, false)
        editor.putString(TOTAL_SPENDS, "")
        editor.putString(TOTAL_SAVINGS, "")
        editor.putString(CARD_DETAILS, "")
        editor.putString(MENU_DATA, "")
        editor.putString(VOUCHER_TYPES, "")
        editor.putString(ALL_PREF_DATA, "")
        editor.putString(ALL_SALUTATIONS_DATA, "")
        editor.putString(USER_PREF_DATA, "")
        editor.putBoolean(IS_LOGGED_IN, false)
        editor.putString(LOGIN_USER_TYPE, "")
        editor.putString(ACCESS_TOKEN, "")
        editor.putString(USER_PROFILE_DATA, "")
        editor.putString(CRM_ID, "")
        editor.commit()
        clearAllFilters()

    }

    /**
     * Only the menu list is emptied; voucher types and other cached data stay.
     */
    fun clearMenuData() {
        editor.putString(MENU_DATA, "")
        editor.commit()
    }

    fun setISStarted(bol: Boolean) {
        editor.putBoolean(IS_RESTARTED, bol)
        editor.commit()
    }

    fun getISStarted(): Boolean {
        return pref.getBoolean(IS_RESTARTED, false)
    }


    /**
     * Stored as a JSON array string that getFilterCountries parses back.
     */
    fun setFilterCountries(data: ArrayList<CountryList>) {
        val gson = Gson()
        editor.putString(FILTERCOUNTRIES, gson.toJson(data))
        editor.commit()
    }

    /**
     * Empties the cached country, city and hotel lists as well as the current selections and marks
     * filters unsaved; the settings country name under SETTINGCOUNTRYNAME is not touched.
     */
    fun clearAllFilters() {
        editor.putString(FILTERCOUNTRIES, "")
        editor.putString(FILTERCITIES, "")
        editor.putString(FILTERHOTELS, "")
        editor.putString(SELECTEDCOUNTRY, "")
        editor.putString(SELECTEDCITY, "")
        editor.putString(SELECTEDHOTEL, "")

        editor.putString(SELECTEDCOUNTRYNAME, "")
        editor.putString(SELECTEDCITYNAME, "")
        editor.putString(SELECTEDHOTELNAME, "")

        editor.putBoolean(ISFILTERSSAVED, false)
        editor.commit()
    }

    /**
     * Unlike clearAllFilters, this keeps the cached country, city and hotel lists, so
     * getFilterCountries, getFilterCities and getFilterHotels still return them afterwards.
     */
    fun clearSelectedFilters() {
        editor.putString(SELECTEDCOUNTRY, "")
        editor.putString(SELECTEDCITY, "")
        editor.putString(SELECTEDHOTEL, "")
        editor.putString(SELECTEDCOUNTRYNAME, "")
        editor.putString(SELECTEDCITYNAME, "")
        editor.putString(SELECTEDHOTELNAME, "")
        editor.putBoolean(ISFILTERSSAVED, false)
        editor.commit()
    }
    /**
     * An empty string means the list was never stored or was cleared, and gives a new empty list.
     * Otherwise the JSON is parsed as a list of the declared element type.
     */
    fun getFilterCountries(): ArrayList<CountryList> {
        val gson = Gson()
        val data = pref.getString(FILTERCOUNTRIES, "")
        if (data != "") {
            // The anonymous TypeToken subclass keeps the generic element type available at runtime
            // despite erasure, which is what lets Gson build elements of that type.
            val countriesData: ArrayList<CountryList> =
                gson.fromJson(data, object : TypeToken<ArrayList<CountryList>>() {}.type)
            return countriesData
        }
        return ArrayList<CountryList>()
    }

    fun setFilterCities(data: ArrayList<CityList>) {
        val gson = Gson()
        editor.putString(FILTERCITIES, gson.toJson(data))
        editor.commit()
    }

    fun setAllLanguagesData(data: ArrayList<CountryDetailsData>) {
        val gson = Gson()
        editor.putString(ALLLANGUAGEDATA, gson.toJson(data))
        editor.commit()
    }

    fun getAllLanguagesData(): ArrayList<CountryDetailsData> {
        val gson = Gson()
        val data = pref.getString(ALLLANGUAGEDATA, "")
        if (data != "") {
            val citiesData: ArrayList<CountryDetailsData> =
                gson.fromJson(data, ArrayList::class.java) as ArrayList<CountryDetailsData>
            return citiesData
        }
        return ArrayList<CountryDetailsData>()
    }

    fun getFilterCities(): ArrayList<CityList> {
        val gson = Gson()
        val data = pref.getString(FILTERCITIES, "")
        if (data != "") {
            val citiesData: ArrayList<CityList> =
                gson.fromJson(data, object : TypeToken<ArrayList<CityList>>() {}.type)
            return citiesData
        }
        return ArrayList<CityList>()
    }

    fun setFilterHotels(data: ArrayList<HotelList>) {
        val gson = Gson()
        editor.putString(FILTERHOTELS, gson.toJson(data))
        editor.commit()
    }

    fun getFilterHotels(): ArrayList<HotelList> {
        val gson = Gson()
        val data = pref.getString(FILTERHOTELS, "")
        if (data != "") {
            val hotelsData: ArrayList<HotelList> =
                gson.fromJson(data, object : TypeToken<ArrayList<HotelList>>() {}.type)
            return hotelsData
        }
        return ArrayList<HotelList>()
    }

    /**
     * The image list is stored as a JSON array of strings; getTopSlider returns an empty list when
     * nothing is stored.
     */
    fun setTopSlider(data: ArrayList<String>) {
        val gson = Gson()
        editor.putString(TOPSlIDERIMAGE, gson.toJson(data))
        editor.commit()
    }

    fun getTopSlider(): ArrayList<String> {
        val gson = Gson()
        val data = pref.getString(TOPSlIDERIMAGE, "")
        if (data != "") {
            val imagesData: ArrayList<String> =
                gson.fromJson(data, ArrayList::class.java) as ArrayList<String>
            return imagesData
        }
        return ArrayList<String>()
    }

    /**
     * Both clearAllFilters and clearSelectedFilters reset this flag to false, and getFiltersSaved
     * reads an unset key as false.
     */
    fun setFiltersSaved(bol: Boolean) {
        editor.putBoolean(ISFILTERSSAVED, bol)
        editor.commit()
    }

    fun getFiltersSaved(): Boolean {
        return pref.getBoolean(ISFILTERSSAVED, false)
    }

    fun setLocalLang(lang: String) {
        editor.putString(LOCALELANGUAGE, lang)
        editor.commit()
    }

    /**
     * Passing a non-null default means a missing key still yields a string, so the !! does not
     * throw for a never-set locale.
     */
    fun getLocalLang(): String {
        return pref.getString(LOCALELANGUAGE, "bo")!!
    }

    fun setLocationString(str: String) {
        editor.putString(LOCATIONSTRING, str)
        editor.commit()
    }

    fun getLocationString(): String {
        return pref.getString(LOCATIONSTRING, "")!!
    }

    /**
     * Empties both coordinates without changing the location-on flag; getLang and getLat then
     * return empty strings.
     */
    fun clearLangLat() {
        editor.putString(LANG, "");
        editor.putString(LAT, "");
        editor.commit();
    }

    /**
     * Argument order is lang then lat; passing them swapped stores each under the other's key, and
     * both are committed in one write.
     */
    fun setLangLat(lang: String, lat: String) {
        editor.putString(LANG, lang);
        editor.putString(LAT, lat);
        editor.commit();
    }

    fun setLocationOn(bol: Boolean) {
        editor.putBoolean(ISLocationOn, bol)
        editor.commit()
    }

    fun getLocationOn(): Boolean {
        return pref.getBoolean(ISLocationOn, false)
    }

    /**
     * The selection setters store the string given as-is; a separate value is kept under the
     * matching ...Name keys, and both sets are emptied by clearAllFilters and
     * clearSelectedFilters.
     */
    fun setFilterSelectedCountry(str: String) {
        editor.putString(SELECTEDCOUNTRY, str)
        editor.commit()
    }

    fun getFilterSelectedCountry(): String {
        return pref.getString(SELECTEDCOUNTRY, "")!!
    }

    fun setFilterSelectedCity(str: String) {
        editor.putString(SELECTEDCITY, str)
        editor.commit()
    }

    fun getFilterSelectedCity(): String {
        return pref.getString(SELECTEDCITY, "")!!
    }

    //hotles
    fun setFilterSelectedHotels(str: String) {
        editor.putString(SELECTEDHOTEL, str)
        editor.commit()
    }

    fun getFilterSelectedHotel(): String {
        return pref.getString(SELECTEDHOTEL, "")!!
    }

    //names
    fun setFilterSelectedCountryName(str: String) {
        editor.putString(SELECTEDCOUNTRYNAME, str)
        editor.commit()
    }

    fun getFilterSelectedCountryName(): String {
        return pref.getString(SELECTEDCOUNTRYNAME, "")!!
    }

    //setting Name
    fun setFilterSettingCountryName(str: String) {
        editor.putString(SETTINGCOUNTRYNAME, str)
        editor.commit()
    }

    fun getFilterSettingCountryName(): String {
        return pref.getString(SETTINGCOUNTRYNAME, "")!!
    }

    fun setFilterSelectedCityName(str: String) {
        editor.putString(SELECTEDCITYNAME, str)
        editor.commit()
    }

    fun getFilterSelectedCityName(): String {
        return pref.getString(SELECTEDCITYNAME, "")!!
    }

    //names hotels
    fun setFilterSelectedHotelsName(str: String) {
        editor.putString(SELECTEDHOTELNAME, str)
        editor.commit()
    }

    fun getFilterSelectedHotelName(): String {
        return pref.getString(SELECTEDHOTELNAME, "")!!
    }

    fun getLang(): String {
        return pref.getString(LANG, "")!!
    }

    fun getLat(): String {
        return pref.getString(LAT, "")!!
    }

    /**
     * The password is encrypted with AESEncrypt before it is written, so the stored value must be
     * read back through getUserPassword rather than getString.
     */
    fun saveUserDetails(userName: String, password: String) {
        val encrPass = AESEncrypt.encrypt(password)
        editor.putString(USERPASSWORD, encrPass)
        editor.commit()
    }

    /**
     * Until setLanguageId is called, this returns the fixed default rather than an empty string.
     */
    fun getLanguageId(): String {
        return pref.getString(LANGUAGE, "6")!!
    }

    fun setLanguageId(lId: String) {
        editor.putString(LANGUAGE, lId)
        editor.commit()
    }

    fun getSettingsCountry(): String {
        return pref.getString(SELECTEDSETTINGSCOUNTRY, "")!!
    }

    fun setSettingsCountry(lId: String) {
        editor.putString(SELECTEDSETTINGSCOUNTRY, lId)
        editor.commit()
    }

    /**
     * Reverses the encryption done in saveUserDetails; the !! throws NullPointerException if
     * AESEncrypt.decrypt returns null.
     */
    fun getUserPassword(): String {
        val encPass = pref.getString(USERPASSWORD, "")!!
        return AESEncrypt.decrypt(encPass)!!
    }

    /**
     * Stores the token with the HTTP bearer-scheme prefix so getAccessToken returns a ready header
     * value: setAccessToken("abc") later reads back as "Bearer abc".
     */
    fun setAccessToken(token: String) {
        editor.putString(ACCESS_TOKEN, "Bearer $token")
        editor.commit()
    }

    fun saveDeviceToken(token: String) {
        editor.putString(DEVICE_TOKEN, token)
        editor.commit()
    }

    fun setCustomerName(nameStr: String) {
        editor.putString(CUSTOMER_NAME, nameStr)
        editor.commit()
    }

    fun setTotalSpends(value: String) {
        editor.putString(TOTAL_SPENDS, value)

        editor.commit()
    }

    fun setTotalSavings(value: String) {
        editor.putString(TOTAL_SAVINGS, value)
        editor.commit()
    }

    /**
     * Stored as JSON; cardDetails reads it back or returns an all-empty placeholder.
     */
    fun saveCardDetails(data: CardDetails) {
        val gson = Gson()
        editor.putString(CARD_DETAILS, gson.toJson(data))
        editor.commit()
    }

    fun saveProfileDetails(data: ProfileDetails) {
        val gson = Gson()
        editor.putString(USER_PROFILE_DATA, gson.toJson(data))
        editor.commit()
    }

    fun saveVoucherTypes(data: java.util.ArrayList<MenuOrderVoucherDetails>) {
        val gson = Gson()
        editor.putString(VOUCHER_TYPES, gson.toJson(data))
        editor.commit()
    }

    /**
     * Returns a new empty list when nothing was saved or after clearLoginDetails emptied the key.
     */
    fun getVoucherTypes(): java.util.ArrayList<MenuOrderVoucherDetails> {
        val gson = Gson()
        val value = pref.getString(VOUCHER_TYPES, "")
        if (value != "") {
            return gson.fromJson(
                pref.getString(VOUCHER_TYPES, ""),
                ArrayList::class.java
            ) as java.util.ArrayList<MenuOrderVoucherDetails>
        }
        return java.util.ArrayList<MenuOrderVoucherDetails>()
    }

    fun saveALlPreferenceData(data: AllPreferences) {
        val gson = Gson()
        editor.putString(ALL_PREF_DATA, gson.toJson(data))
        editor.commit()
    }

    fun saveALlSaluationData(data: AllSalutations) {
        val gson = Gson()
        editor.putString(ALL_SALUTATIONS_DATA, gson.toJson(data))
        editor.commit()

    }

    /**
     * With nothing stored, returns a placeholder whose map holds a single entry from "" to "", so
     * callers get a non-null map with one element rather than an empty one.
     */
    fun getAllSaluations(): AllSalutations {
        val gson = Gson()
        val value = pref.getString(ALL_SALUTATIONS_DATA, "")
        if (value != "")
            return gson.fromJson(
                pref.getString(ALL_SALUTATIONS_DATA, ""),
                AllSalutations::class.java
            )
        val mapGender = HashMap<String, String>()
        mapGender[""] = ""
        return AllSalutations(-5, false, mapGender)
    }

    /**
     * Parsed from JSON on every access, so each read yields a new object; with nothing stored it
     * returns a ProfileDetails built from 13 empty strings.
     */
    val profileDetails: ProfileDetails get() {
        val gson = Gson()
        val value = pref.getString(USER_PROFILE_DATA, "")
        if (value != "")
            return gson.fromJson(
                pref.getString(USER_PROFILE_DATA, ""),
                ProfileDetails::class.java
            )
        return ProfileDetails("", "", "", "", "", "",
            "", "", "", "", "", "", "")
    }

    /**
     * Same pattern as profileDetails: a new CardDetails parsed on each read, or one built from 7
     * empty strings when nothing is stored.
     */
    val cardDetails: CardDetails get() {
        val gson = Gson()
        val value = pref.getString(CARD_DETAILS, "")
        if (value != "")
            return gson.fromJson(
                pref.getString(CARD_DETAILS, ""),
                CardDetails::class.java
            )
        return CardDetails("", "", "", "", "", "", "")
    }

    /**
     * toString would turn a null result into the text "null", but with the empty default a missing
     * key gives "".
     */
    val customerName: String get() = pref.getString(CUSTOMER_NAME, "").toString()

    val totalSpend: String get() {
        return pref.getString(TOTAL_SPENDS, "").toString()
    }

    val totalSavings: String get() {
        return pref.getString(TOTAL_SAVINGS, "").toString()
    }


    /**
     * A null list stores an empty string, which menuData reads back as an empty list.
     */
    fun saveMenuData(data: ArrayList<MenuOrderDataDetails>?) {
        if (data != null) {
            val gson = Gson()
            editor.putString(MENU_DATA, gson.toJson(data))
            editor.commit()
        } else {
            editor.putString(MENU_DATA, "")
        }
    }

    /**
     * An empty stored value, left by saveMenuData(null), clearMenuData or clearLoginDetails, gives
     * a new empty list.
     */
    val menuData: ArrayList<MenuOrderDataDetails> get() {
        val gson = Gson()
        val response = pref.getString(MENU_DATA, "")
        return if (response != "")
            gson.fromJson(
                pref.getString(MENU_DATA, ""),
                ArrayList::class.java
            ) as ArrayList<MenuOrderDataDetails>
        else
            ArrayList()
    }

    /**
     * The login flag and CRM id are committed together; clearLoginDetails resets both.
     */
    fun setLoggedIn(isLoggedIn: Boolean, crmId: String) {
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn)
        editor.putString(CRM_ID, crmId)
        editor.commit()
    }

    fun setWelcomeMessage(value: Boolean) {
        editor.putBoolean(IS_MEMBERSHIP_WELCOME_DISPLAYED, value)
        editor.commit()
    }

    /**
     * The stored flag records that the welcome was shown, so the result is inverted:
     * setWelcomeMessage(true) makes this return false, and a missing key returns true.
     */
    fun canShowWelcomeMessage(): Boolean {
        return !pref.getBoolean(IS_MEMBERSHIP_WELCOME_DISPLAYED, false)
    }

    fun checkLoggedIn(): Boolean {
        return pref.getBoolean(IS_LOGGED_IN, false)
    }

    fun setUserType(userType: String) {
        editor.putString(LOGIN_USER_TYPE, userType)
        editor.commit()
    }

    /**
     * Both are assigned in init; the one editor is shared by the setters, so values put by one
     * method are written by whichever commit runs next.
     */
    private var pref: SharedPreferences
    private var editor: SharedPreferences.Editor

    /**
     * Exact, case-sensitive matches; an empty or any other user type makes both isMember and
     * isNonMember return false.
     */
    fun isMember(): Boolean = pref.getString(LOGIN_USER_TYPE, "").toString() == "member"
    fun isNonMember(): Boolean = pref.getString(LOGIN_USER_TYPE, "").toString() == "nonMember"

    fun getCRMID(): String = pref.getString(CRM_ID, "").toString()

    fun getAccessToken(): String = pref.getString(ACCESS_TOKEN, "").toString()

    fun getDeviceToken(): String = pref.getString(DEVICE_TOKEN, "").toString()

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        editor.commit()
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstTimeLaunch(false)
     * is committed.
     */
    fun isFirstTimeLaunch(): Boolean {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)
    }

    /**
     * pref has to be opened before editor is created, because the editor comes from pref.edit().
     */
    init {
        this._context = context!!
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    /**
     * Uses its own editor with apply, which writes to disk asynchronously, unlike the shared
     * editor's synchronous commit in the other setters.
     */
    fun saveString(key: String, value: String) {
        val editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    // Method to retrieve a String from SharedPreferences
    @JvmOverloads
    fun getString(key: String, defaultVal: String? = null): String? {
        // @JvmOverloads gives Java callers a one-argument form as well; with the null default, a
        // missing key returns null.
        return pref.getString(key, defaultVal)
    }
}
