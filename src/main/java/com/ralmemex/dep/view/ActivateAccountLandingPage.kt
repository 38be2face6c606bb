/*
 * Receives an account-activation deep link and reads its "token", "cardNo" and "lang" query
 * values, stripping "@" from the token. It always overwrites the stored language from the link and
 * then clears the saved menu data and filters. Finally it opens ActivateAccount as the root of a
 * new task, passing the token and card number, and closes itself.
 */
package com.ralmemex.dep.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralmemex.dep.util.AppData

class ActivateAccountLandingPage : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appLinkIntent: Intent = intent
        val appLinkData: Uri? = Uri.parse(appLinkIntent.data.toString())

        val token = appLinkData?.getQueryParameter("token").orEmpty()
        val cardNo = appLinkData?.getQueryParameter("cardNo").orEmpty()
        val langId = appLinkData?.getQueryParameter("lang").toString()

        val urlToken = token.replace("@", "")

        //app switch data
        val context = this
        val appData = AppData(context)
        // Only "en" selects English with id "9". Any other value, including the text "null" from a
        // missing parameter, selects "bo" with id "6".
        if (langId == "en") {
            appData.setLocalLang("en")
            appData.setLanguageId("9")
        } else {
            appData.setLanguageId("6")
            appData.setLocalLang("bo")
        }

        //Clear Cache
        appData.saveMenuData(null)
        appData.clearAllFilters()

        val intent = Intent(context, ActivateAccount::class.java)
        intent.putExtra("token", urlToken)
        intent.putExtra("cardNo", cardNo)
        // The existing task is cleared, so back navigation cannot return to screens that were
        // opened under the previous language.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
