/*
 * Receives a voucher-transfer deep link and passes its "transferToken" query value to
 * AcceptVoucherDashboard. It strips "@" from the token and applies the link's "lang" value as the
 * starting language, but only when no language id is stored yet. It then starts the dashboard as
 * the root of a new task and closes itself.
 */
package com.ralmemex.dep.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.CommonUtils

class AcceptVoucherDashboardLandingPage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appLinkIntent: Intent = intent
        val appLinkData: Uri? = Uri.parse(appLinkIntent.data.toString())

        // A missing token gives an empty text; a missing language gives the text "null".
        val token = appLinkData?.getQueryParameter("transferToken").orEmpty()
        val langId = appLinkData?.getQueryParameter("lang").toString()

        val urlToken = token.replace("@", "")

        val context = this
        val appData = AppData(context)
        // An existing language choice is kept, and the link's language applies only on first use.
        if (appData.getLanguageId() == ""){
            CommonUtils().setStartingLanguage(appData, langId)
        }

        val intent = Intent(context, AcceptVoucherDashboard::class.java)
        intent.putExtra("token", urlToken)
        // Together with FLAG_ACTIVITY_NEW_TASK, this clears any existing task, so the dashboard
        // becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
