/*
 * Handles an incoming voucher transfer token and routes the user based on login state. It prepares
 * a notification channel and makes sure a Firebase device token is stored, either reusing a saved
 * one or requesting it asynchronously. An empty token leaves the screen with both action buttons
 * hidden. A logged-in user is forwarded straight to TransferVoucherMember. Anyone else chooses
 * between LoginActivity and TransferVouchersNonMemberStep2, and each path passes the token along
 * and finishes this activity.
 */
package com.ralmemex.dep.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.Constants
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.ExtiDialog
import java.util.Locale

class AcceptVoucherDashboard : AppCompatActivity() {
    /**
     * The base context is wrapped with the locale of the stored language before super is called,
     * so every resource this activity loads resolves in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        val appData = AppData(newBase)
        val languageCode = appData.getLocalLang()
        val locale = Locale(languageCode)
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale))
    }

    var token = ""

    /**
     * Back presses open ExtiDialog instead of the default behaviour of closing the activity.
     */
    override fun onBackPressed() {
        ExtiDialog(this, this).show()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_voucher_dashboard)
        val appLinkIntent: Intent = intent
        val appLinkAction: String? = appLinkIntent.action
        val appLinkData: Uri? = Uri.parse("${appLinkIntent.data}")
        // Any "@" characters are stripped from the token before it is compared or passed on.
        token = intent.getStringExtra("token").toString().replace("@", "")

        // NotificationChannel only exists from Android 8.0, so the channel is created only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "GMS_APP_NOTIFICATIONS", "GMS_APP_NOTIFICATIONS",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "GMS APP NOTIFICATION DetailsS"
            val manager =
                getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }

        val context = this
        FirebaseApp.initializeApp(context)
        val appData = AppData(context)

        // With no access token stored, the device token is overwritten with the "Not Found"
        // marker, so the check below always falls through to requesting a fresh token from
        // Firebase.
        if (appData.getAccessToken() == ""){
            Constants.tokenValue = "Not Found"
            AppData(context).saveDeviceToken("Not Found")
        }

        // A saved token is reused only when it is neither empty nor the marker. Otherwise Firebase
        // is asked, and its answer arrives after onCreate continues, so Constants.tokenValue may
        // still hold an older value while the code below runs.
        if (appData.getDeviceToken() != "" && appData.getDeviceToken()!= "Not Found") {
            Constants.tokenValue = appData.getDeviceToken()
        } else {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task: Task<String?> ->
                    val token: String = if (!task.isSuccessful) {
                        "Not Found"
                    } else {
                        task.result!!
                    }
                    Constants.tokenValue = token
                    appData.saveDeviceToken(token)
                }.addOnFailureListener { it ->
                    val token: String = "Not Found"
                    Constants.tokenValue = token
                    appData.saveDeviceToken(token)
                }
        }

        // An empty token shows a not-authorized toast and hides both buttons, leaving no forward
        // action on this screen.
        if (token == ""){
            Toast.makeText(context, getString(R.string.not_authorized), Toast.LENGTH_SHORT).show()
            val createAccountBtn = findViewById<Button>(R.id.createAnAccount)
            val login = findViewById<Button>(R.id.memberLogin)
            login.visibility = View.GONE
            createAccountBtn.visibility = View.GONE
        } else {
            val appData = AppData(context)
            // A logged-in user skips the choice screen, and finish removes this screen from the
            // back stack.
            if (appData.checkLoggedIn()){
                val intent = Intent(context, TransferVoucherMember::class.java)
                intent.putExtra("token", token)
                startActivity(intent)
                finish()
            } else {
                val createAccountBtn = findViewById<Button>(R.id.createAnAccount)
                val login = findViewById<Button>(R.id.memberLogin)
                login.visibility = View.VISIBLE
                createAccountBtn.visibility = View.VISIBLE
                // Member Login
                login.setOnClickListener {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra("token", token)
                    startActivity(intent)
                    finish()
                }
                // Create an account
                createAccountBtn.setOnClickListener {
                    val intent = Intent(this, TransferVouchersNonMemberStep2::class.java)
                    intent.putExtra("token", token)
                    startActivity(intent)
                    finish()
                }
                // Back Button
                val backButton = findViewById<TextView>(R.id.toolbar_title)
                // Tapping the toolbar title reuses onBackPressed, so it opens the same dialog.
                backButton.setOnClickListener {
                    onBackPressed()
                }
            }
        }
    }
}
