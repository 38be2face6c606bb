/*
 * Holds app-wide values in a companion object, so callers read them as Constants.X without making
 * an instance. The image folder URLs are compile-time strings built by joining the CMS base URL,
 * an images or uploads folder and a subfolder, so changing one piece changes every URL built from
 * it. The endpoint entries are relative paths, so they only become full addresses once some client
 * joins them to a base URL. A few members are mutable vars or lateinit, which makes them shared
 * state that any code in the process can read or replace at runtime.
 */
package com.ralmemex.dep.util

import java.util.HashSet

class Constants {
    companion object {
        /**
         * A mutable process-wide string with a non-empty default; every reader sees whatever was
         * last assigned, and nothing here sets it.
         */
        var tokenValue: String = "1233"
        /**
         * Starts at zero and is shared across the whole process; nothing in this object changes
         * it, so any change comes from callers.
         */
        var count:Int=0
        /**
         * Reading this before some caller assigns a set throws
         * UninitializedPropertyAccessException. It uses java.util.HashSet, which is imported
         * explicitly, rather than a Kotlin collection type.
         */
        lateinit var COOKIES: HashSet<String>
        const val CMS_BASE_URL = "https://portal.example/"
        const val SUB_SMS_BASE_URL = ""

        /**
         * Both folder segments end with a slash, and so does the base URL, so plain concatenation
         * below gives well-formed paths such as base + assets/uploads/ + property/.
         */
        const val CMS_BASE_UPLOAD_IMAGES = "assets/uploads/"
        const val CMS_BASE_IMAGES = "assets/images/"
        /**
         * A const val built only from other const vals is folded at compile time. For example, the
         * hotels URL below comes out as the base URL followed by assets/uploads/property/.
         */
        const val CMS_BASE_IMAGES_OFFERS_DASHBOARD =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "topslider/"
        const val CMS_BASE_IMAGES_HOTELS_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "property/"
        /**
         * Unlike its neighbours, the menu URL uses the images folder instead of the uploads
         * folder. DrawerAdapter appends each item's path to it.
         */
        const val CMS_BASE_IMAGES_MENU_URL =
            CMS_BASE_URL+ CMS_BASE_IMAGES+ "menu/"
        const val CMS_BASE_IMAGES_Notifications_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "notifications/"
        const val CMS_BASE_IMAGES_PLANS_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "plan/"
        const val CMS_BASE_IMAGES_CARD_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "card/"
        const val CMS_BASE_IMAGES_VOUCHER_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "voucher/"
        const val CMS_BASE_IMAGES_PAGE_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "page/"
        const val CMS_BASE_IMAGES_PROFILE_URL =CMS_BASE_URL+ CMS_BASE_UPLOAD_IMAGES+ "profile/"



        /**
         * Most endpoint paths start without a slash, so they rely on the base URL's trailing slash
         * when the two are joined.
         */
        const val OFFERS_SLIDER = "site/api/home/sliderList"
        const val TRANSFER_VOUCHER_NOTIFICATION = "site/api/notifications/transferVoucherNotification"
        const val UPDATE_SETTINGS_COUNTRY = "site/api/Home/addSetting"
        const val Menu_RESET_API_LINK = "site/api/data/resetMenu"
        const val Menu_Order_API_LINK = "site/api/Home/submitMenuOrder"
        const val LOGIN_API_LINK = "api/auth/login_v2"
        const val LOGOUT_API_LINK = "api/auth/logout"
        const val GET_KEYS = "api/auth/getKeys"
        const val DASHBOARD_SERACH_LINK = "site/api/Property/search"
        const val VERIFY_PIN = "api/auth/validatePIN_v2"
        /**
         * These payment and membership paths start with a slash, so the result of joining them to
         * a base URL depends on the joining code.
         */
        const val SUBMIT_PAYPAL_NONCE = "/site/api/membership/paypalNonce"
        const val GENERATE_PAYPAL_TOKEN = "/site/api/membership/genrateToken"
        const val ACTIVATE_MEMBERSHIP_STEP1 = "/site/api/membership/activateNewMembershipGetOTP"
        const val ACTIVATE_MEMBERSHIP_STEP2 = "/site/api/membership/activateNewMembershipStep2_v2"
        const val FORGOT_PASSWORD= "api/auth/forgetPasswordStep1"
        const val FORGOT_PASSWORD_SUBMIT = "api/auth/forgetPasswordStep2_v2"
        const val UPDATE_PROFILE = "site/api/data/updateLanguage"
        const val GET_NOTIFICATIONS_DATA = "site/api/data/notificationList"
        const val NOTIFICATIONS_DELETE = "site/api/Notifications/deleteNotification"
        const val GET_USER_PROFILE = "site/api/data/crmIdV1"
        const val GET_USER_PREGERENCES = "site/api/data/preferenceSummary"
        const val UPDATE_MOBILE_NUMBER_STEP1 = "site/api/data/changeMobileNoStep1"
        const val UPDATE_MOBILE_NUMBER_STEP2 = "site/api/data/changeMobileNoStep2"
        const val UPDATE_EMAIL_ADDRESS = "site/api/data/changeEmailAddress"
        const val UPDATE_RESET_PIN = "site/api/data/changeUserPin_v2"
        const val HOTELS_LIST = "site/api/Property/hotelList"
        const val RESTAURANTS_LIST = "site/api/Property/restaurantList"
        const val HOTELS_WITH_SAME_BENEFITS = "site/api/Property/hottelListHavingSameBenefit"
        const val HOTELS_OFFERS_LIST = "site/api/Property/offersList"
        const val HOTELS_BENEFITS_LIST = "site/api/Property/hotelBenefits"
        const val Membership_CARD_DETAILS = "site/api/Membership/cardDetail"
        const val GET_USER_TRANSACTION_HISTORY = "site/api/data/transactionHistory"
        /**
         * Unlike the entries around it, this value has no api path segments.
         */
        const val ON_NOTIFICATION_RECIEVED = "onNotificationRec"
        const val ALL_VOUCHERS_ACTIVE = "site/api/data/eVouchersActive"
        const val ALL_VOUCHERS_RECEVED = "site/api/data/evouchersReceived"
        const val ALL_VOUCHERS_TRANSFER = "site/api/data/eVouchersTransfer"
        const val ALL_VOUCHERS_REDEEM = "site/api/data/eVouchersRedeem"
        const val PAGE_DETAILS = "site/api/Page/pageDetail"

        const val GET_FILTER_COUNTRIES = "site/api/Property/filters"
        const val GET_FILTER_On_COUNTRY_CHANGED = "site/api/Property/onCountryChange"
        const val GET_FILTER_On_CITY_CHANGED = "site/api/Property/onCityChange"
        const val GET_FILTER_On_BRAND_CHANGED = "site/api/Property/onBrandChange"

        const val SUBMIT_JOIN_NOW = "site/api/membership/nonmembersLead"
        const val VOUCHER_TRANSFER_STEP1 = "site/api/membership/transferVoucherStep1_v2"
        const val VOUCHER_TRANSFER_MEMBERS_STEP2 = "site/api/data/transferPinMembers"
        const val VOUCHER_TRANSFER_NONMEMBERS_STEP2 = "site/api/data/transferPinNonMembers"
        const val VOUCHER_GET_TRANSFER_PIN = "site/api/data/getTransferPin"
        const val VOUCHER_REDEMPTION_STEP1 = "site/api/data/redemptionVoucher_v2"
        const val GET_USER_VOUCHER_DETAILS = "site/api/data/getUserVoucherDetails"
        const val GET_USER_VOUCHERS_STATEMENT = "site/api/data/getUserVoucherStatement"
        const val GET_USER_VOUCHER_TERMS = "site/api/data/getUserVoucherTerms"
        const val GET_COUNTRY_CITY_DATA = "site/api/membership/getCountryCityData"
        const val GET_COUNTRY_Property_DATA = "site/api/page/getCountryPropertyData"
        const val GET_PLANS_BY_CITY = "site/api/membership/planDetail"
        const val CHECK_FORCE_UPDATE = "site/api/data/getForceUpdate"
        const val GET_ALL_PREFERENCES = "site/api/data/preferences"
        const val GET_ALL_SALUTATIONS = "site/api/data/salutations"
        const val COUNTRY_NAME_LIST = "site/api/data/getCountries"
        const val UPDATE_PREFERENCES = "site/api/data/preferencesUpdate"
        const val LANGUAGES_NAME_LIST = "site/api/data/getLanguages"
        /**
         * A bare segment ending in a slash, with no site/api or api prefix, unlike the other
         * endpoints.
         */
        const val SUBMIT_AUTHORIZE_PAYMENT = "authorizenet/"
        const val UPLOAD_PROFILE_IMAGE = "site/api/home/uploadUserImage"






        /**
         * The channel id and the channel name hold the same string.
         */
        const val CHANNEL_ID = "GMS_APP_NOTIFICATIONS"
        const val CHANNEL_NAME = "GMS_APP_NOTIFICATIONS"
        const val CHANNEL_DESC = "GMS APP NOTIFICATION DetailsS"

        /**
         * The device type is a compile-time constant, while deviceVersion is a var that any code
         * can reassign at runtime.
         */
        const val DEVICE_TYPE="Android"
        var deviceVersion="2.3"
    }
}
