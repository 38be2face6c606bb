/*
 * Maps a short language code to a locale tag and language id stored in AppData, and maps an id
 * back to a Locale.
 */
package com.ralmemex.dep.util

import android.app.Activity
import java.util.Locale

class CommonUtils {

   /**
    * Codes other than the six listed fall back to English with id 9; after any choice the saved
    * menu data and all filters are cleared.
    */
   fun setStartingLanguage(appData: AppData, lang: String) {
        when (lang) {
            "ja" -> {
                appData.setLocalLang("ja")
                appData.setLanguageId("15")
            }
            "ch" -> {
                appData.setLocalLang("zh-rCN")
                appData.setLanguageId("7")
            }
            "co" -> {
                appData.setLocalLang("zh-rTW")
                appData.setLanguageId("6")
            }
            "ko" -> {
                appData.setLocalLang("ko")
                appData.setLanguageId("16")
            }
            "th" -> {
                appData.setLocalLang("th")
                appData.setLanguageId("18")
            }
            "vi" -> {
                appData.setLocalLang("vi")
                appData.setLanguageId("19")
            }
            else -> {
                appData.setLanguageId("9")
                appData.setLocalLang("en")
            }
        }
        appData.saveMenuData(null)
        appData.clearAllFilters()
    }
    fun getLocal(str: String): Locale {
        // Only id 6 yields Traditional Chinese; every other id, including 7, gives English.
        return if (str == "6")
            Locale.TRADITIONAL_CHINESE
        else
            Locale.ENGLISH
    }
    fun isDarkTheme(activity: Activity):Boolean
    {
        return false
    }
}
