/*
 * Runs the login screen. An already logged-in user is forwarded to DashboardContainer at once;
 * otherwise the form is shown and LoginViewModel drives a two-step request. login() validates the
 * input and asks for keys. The keys observer combines them with the password through Encyrption
 * and requests the login. The data observer then writes the profile, card, language and token into
 * AppData and navigates away. userName and password are written by login() and read later by these
 * observers, so they must be set before the asynchronous responses arrive.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.provider.Settings
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.ralmemex.dep.R
import com.ralmemex.dep.model.CardDetails
import com.ralmemex.dep.model.ProfileDetails
import com.ralmemex.dep.securities.Encyrption
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.Constants
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.ExtiDialog
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

class LoginActivity : AppCompatActivity() {

    lateinit var loginViewModel :LoginViewModel
    var crm_token = ""
    var tokenString = ""
    var deviceType = "Android"
    lateinit var appDAta :AppData
    /**
     * Holds the "token" intent extra, or "" when it is absent. A non-empty value sends a
     * successful login to TransferVoucherMember, is handed on to ForgotPIN, and lets Back close
     * the screen normally.
     */
    var token = ""
    var userName = ""
    var password = ""
    /**
     * The loading dialog currently shown, or null. showLoading and hideLoading use null as the
     * flag, so at most one loading dialog exists at a time.
     */
    var dialog : android.app.AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before the window and views are
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        try {
            // The !! turns a missing extra into an exception, which the catch maps to "". The
            // extra is then overwritten with "" so later reads of this intent no longer see the
            // value.
            token = intent.getStringExtra("token")!!
            intent.putExtra("token", "")
        } catch (ex: Exception) {
            token = ""
        }

        // The device ID is created only when none is stored, so it stays stable across launches.
        // If ANDROID_ID is empty, the fallback is the current timestamp plus two random numbers
        // from 100000..10000000000 joined by "_", e.g. "<timestamp>_523411_98812345".
        if (AppData(this).getDeviceID() == "") {
            var deviceUuId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            if (deviceUuId == "") {
                deviceUuId = Timestamp(System.currentTimeMillis()).toString() + "_" + (100000L..10000000000L).random() + "_" + (100000L..10000000000L).random()
            }

            AppData(this).saveDeviceID(deviceUuId)
        }

        appDAta = AppData(this)

        // When logged in, no layout is set: the activity goes straight to the dashboard and
        // finishes.
        if (appDAta.checkLoggedIn() == false) {
            // This completes asynchronously. A failed task or an empty result stores "Not Found".
            // A login started before it completes sends whatever device token AppData holds at
            // that moment.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                // Get new FCM registration token
                var token = if (task.isSuccessful) task.result.toString() else "Not Found"


                if (token == "") {
                    token = "Not Found"
                }

                Constants.tokenValue = token
                AppData(this).saveDeviceToken(token)
            })

            setContentView(R.layout.login_activity)

            // The view model must exist before observeViewModel registers observers on its
            // LiveData.
            loginViewModel = ViewModelProvider(this).get(LoginViewModel:: class.java)

            observeViewModel()

            appDAta.clearLoginDetails()
            val editText =  findViewById<TextInputEditText>(R.id.passwordTxt)

            // Pressing Done on the password field runs the same path as tapping the login button,
            // then hides the keyboard. Returning false leaves the editor's default handling in
            // place.
            editText.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<Button>(R.id.loginBtn).performClick()
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
                false
            }
        } else {
            startActivity(Intent(this, DashboardContainer::class.java))
            finish()
        }


    }
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }
    fun showErrorMessage(message :String) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The token is passed on so the transfer flow continues after the forgot-PIN screen.
     */
    fun showForgetPIN(view: View) {
        val intent = Intent(this, ForgotPIN::class.java)
        intent.putExtra("token", token)
        startActivity(intent)
    }
    /**
     * The username must be 8 to 20 characters inclusive and the password at least 4. The first
     * failing rule shows a toast and stops; a 7-character username, for example, reports too
     * short. Valid input does not log in here: getKeys starts the exchange that observeViewModel
     * continues.
     */
    fun login(view: View) {
        userName = findViewById<TextInputEditText>(R.id.cardTxt).text.toString()
        password = findViewById<TextInputEditText>(R.id.passwordTxt).text.toString()
        if (userName.length < 8){
            var message = getString(R.string.validation_card_number_or_mobile_number_too_short)
            showErrorMessage(message)
            return
        }
        else if (userName.length > 20){
            var message = getString(R.string.validation_card_number_or_mobile_number_too_long)
            showErrorMessage(message)
            return
        }
        else if (password.length < 4){
            var message = getString(R.string.validation_password_too_short)
            showErrorMessage(message)
            return
        }

        loginViewModel.getKeys()
    }

    /**
     * This activity is not finished, so Back from the dashboard returns to the login form.
     */
    fun continueAsGuestClicked(view: View) {
        var intent = Intent(this, DashboardContainer::class.java);
        startActivity(intent)
    }

    fun joinNowClicked(view: View) {
        var intent = Intent(this, DashboardContainer::class.java);
        // showContactUs tells the dashboard to open contact details for a new user.
        intent.putExtra("showContactUs",true)
        startActivity(intent)
    }
    /**
     * With no token, Back shows ExtiDialog instead of closing. With a token, default Back handling
     * returns to the previous screen.
     */
    override fun onBackPressed() {
        if(token == "")
        ExtiDialog(this, this).show()
        else
            super.onBackPressed()
    }

    /**
     * The base context is wrapped with the stored language before onCreate, so every resource this
     * activity loads uses the saved locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val localeToSwitchTo: Locale = Locale(AppData(newBase).getLocalLang())
        val localeUpdatedContext: ContextWrapper = ContextWrapper.wrap(newBase, localeToSwitchTo)
        super.attachBaseContext(localeUpdatedContext)
    }

    /**
     * The JVM default locale is updated first. On Android N and later, the locale list is set on
     * the base context's configuration. On older versions, a fresh Configuration is applied
     * through updateConfiguration.
     */
    fun setLocale(localeName: String) {
        val myLocale = Locale(localeName)
        Locale.setDefault(myLocale)
        val conf = Configuration()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val config = baseContext.resources.configuration
            config.setLocales(LocaleList(myLocale))
            createConfigurationContext(config).resources
        } else {
            conf.setLocale(myLocale)
            baseContext.resources.updateConfiguration(
                conf, baseContext.resources.displayMetrics
            )
        }
    }

    /**
     * Returning early keeps repeated loading=true events from stacking dialogs. The dialog is
     * non-cancelable so it cannot be dismissed mid-request, and its transparent window lets the
     * layout draw its own shape.
     */
    fun showLoading() {
        if (dialog != null) return

        val dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)

        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogView)

        //show dialog
        dialog = dialogBuilder.show()
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideLoading() {
        if (dialog != null) {
            dialog!!.dismiss()
            // Clearing the reference lets the next showLoading build a new dialog.
            dialog = null
        }
    }

    /**
     * This uses its own local dialog, separate from the loading dialog field. The message is
     * rendered as HTML. The cross button only dismisses. Done dismisses and, when link is
     * non-empty, opens it through an ACTION_VIEW intent.
     */
    fun showLockScreenDialog(msg: String,link:String) {

        val dialogView = LayoutInflater.from(this).inflate(R.layout.device_lock_dialog, null)

        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogView)

        //show dialog
        val dialog = dialogBuilder.show()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.dialog_message)
            .setText(Html.fromHtml(msg))
        //on cancel button click
        dialog.findViewById<Button>(R.id.crossBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener {

            dialog.dismiss()
            if(link != "") {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(link)
                startActivity(i)
            }

        }
    }

    fun observeViewModel(){
        loginViewModel.loginKeysData.observe(this, Observer { it ->
            if (it.success == true){

                // The keys response (value1, value2) and the typed password go through
                // Encyrption().trytest. Its output is sent as the credential, together with the
                // stored device token, device ID and language ID.
                val encyrption = Encyrption().trytest(it.value1,password,it.value2)

                loginViewModel.getLogin(userName,encyrption, AppData(this).getDeviceToken(),AppData(this).getDeviceID(),AppData(this).getLanguageId())
            }else{
                Toast.makeText(this,getString(R.string.common_server_error),Toast.LENGTH_SHORT).show()
            }
        })
        // A null value is ignored, so clearing the LiveData shows nothing.
        loginViewModel.lockscreenError.observe(this, Observer { lockLinkData ->
            if (lockLinkData != null) {
                showLockScreenDialog(lockLinkData.message,lockLinkData.link)
            }
        })

        loginViewModel.data.observe(this, Observer { it ->
            val appData = AppData(this)
            appData.saveUserDetails(userName, password)


            // The !! on result, and later on token, throws if the response lacks them. setLoggedIn
            // is called again in the member branch with the same ID.
            appData.setLoggedIn(true, it.result!!.id.toString())
            appData.setCustomerName(it.result.displayName.toString())
            var cardNumber = ""
            // Copies every brandCard entry whose value is not "cardNo" into an order-keeping map
            // and takes the first key. For example, {"A1":"cardNo","B2":"x"} gives "B2". first()
            // needs at least one entry to remain after filtering.
            if ((it.result.brandCard != null && it.result.brandCard.size > 0)) {
                val brandCard = it.result.brandCard
                val outMap = LinkedHashMap<String, String?>()
                for ((k, v) in brandCard) if (v != "cardNo") outMap[k] = v

                cardNumber = outMap.keys.first()
            }

            appData.saveString(appData.mobileNumber, it.result.mobileNo.toString())

            // The first key of the language map is used, and "9" when the map is null or empty.
            val languageId = if ((it.result.language != null && it.result.language.size != 0)) it.result.language.keys.first().toString() else "9"

            val userEmail = it.result.email ?: ""
            val city =
                if ((it.result.address != null && it.result.address.city != ""))
                    it.result.address.city.toString()
                else ""

            var anniversary = it.result.weddingDate?.toString() ?: ""
            var dob = ""
            // The day is zero-padded to two digits. If a month is present, it is padded too and
            // the result becomes "2000-MM-DD": day 5 and month 3 give "2000-03-05". Without a
            // month, dob stays the bare padded day.
            if (it.result.BirthDay != null) {

                val day = it.result.BirthDay.toString()

                dob = if (day.length == 1) "0$day" else day
            }

            if (it.result.BirthMonth != null) {

                val month = it.result.BirthMonth.toString()

                val paddedMonth =
                    if (month.length == 1) "0$month" else month
                dob = "2000-$paddedMonth-$dob"
            }

            val displayName = it.result.displayName ?: ""

            val displayUserName = it.result.displayName ?: displayName

            val first = it.result.firstName ?: ""
            val middle = it.result.middleName ?: ""
            val last = it.result.lastName ?: ""
            val no = it.result.mobileNo ?: ""

            // Each map contributes its first entry's value. toString() on a null value yields
            // "null", which is blanked for marital status and salutation but kept for gender.
            val gender1 = if (it.result.gender != null && it.result.gender.size != 0) it.result.gender[it.result.gender.keys.first()].toString() else ""
            val marritalStatus1 = if (it.result.maritalStatus != null && it.result.maritalStatus.size != 0) it.result.maritalStatus[it.result.maritalStatus.keys.first()].toString() else ""
            val marritalStatus = if (marritalStatus1 == "null") "" else marritalStatus1
            val salutions1 = if (it.result.salutation != null && it.result.salutation.size != 0) it.result.salutation[it.result.salutation.keys.first()].toString() else ""
            val salutions = if (salutions1 == "null") "" else salutions1

            appData.saveProfileDetails(
                ProfileDetails(
                    displayUserName,
                    "",
                    marritalStatus,
                    gender1,
                    dob,
                    anniversary,
                    userEmail,
                    no,
                    city,
                    first,
                    middle,
                    last,
                    salutions
                )
            )
            val accessToken = it.result.token!!
            appData.setAccessToken(accessToken)

            // Only language ID "6" maps to locale "bo". Every other ID is normalized to "9" and
            // "en". Both appDAta and appData are AppData built from this activity.
            if (languageId == "6") {
                appDAta.setLocalLang("bo")
                appData.setLanguageId(languageId)
            } else {
                appData.setLanguageId("9")
                appDAta.setLocalLang("en")
            }

            val isMember: Boolean = it.result.membership != null

            // Only a response with membership is stored as a "member" with card details; otherwise
            // the user type is "nonMember".
            if (it.result.membership != null) {
                appData.setLoggedIn(true, it.result.id.toString())
                appData.setUserType("member")
                val memberCardId = it.result.membership.cardNo.toString()
                val expiry = it.result.membership.expiryDate.toString()
                // Inverting value to key and taking the first key yields the map's first value,
                // e.g. {"k":"Gold"} gives "Gold". The result is "" when the map is null or empty.
                val memberType = if ((it.result.membership.memberShipName != null && it.result.membership.memberShipName.size > 0)) if (it.result.membership.memberShipName.values.size != 0) it.result.membership.memberShipName.entries.associate { it.value to it.key }.keys.first() else "" else ""
                // The expiry must parse as yyyy-MM-dd, otherwise parse throws. It is reformatted
                // as ddMMyyyy for the CVV field and dd/MM/yy for display.
                val expiryCVV = SimpleDateFormat("ddMMyyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(expiry))
                val expiryDate = SimpleDateFormat("dd/MM/yy").format(SimpleDateFormat("yyyy-MM-dd").parse(expiry))

                if ((it.result.transactions != null)) {
                    // Only the first currency value is used, with a trailing space added. ltd and
                    // ltv fall back to "0" when blank, so a currency "USD" and ltd 120 store "USD
                    // 120".
                    val transCurrency: Map<String, String> = (it.result.transactions.currency!!)
                    var currency = ""
                    if ((transCurrency.values.size != 0)) {
                        for ((currencyType, currencyName) in transCurrency) {
                            currency = "$currencyName "
                            break
                        }
                    }
                    val ltd = if (it.result.transactions.ltd.toString() != "") it.result.transactions.ltd.toString() else "0"
                    val ltv = if (it.result.transactions.ltv.toString() != "") it.result.transactions.ltv.toString() else "0"
                    appData.setTotalSavings("$currency$ltd")
                    appData.setTotalSpends("$currency$ltv")
                }

                // cardNumber comes from brandCard, while memberCardId comes from
                // membership.cardNo.
                appData.saveCardDetails(
                    CardDetails(
                        cardNumber,
                        memberType.toString(),
                        memberCardId,
                        expiryDate,
                        "",
                        expiryCVV,
                        ""
                    )
                )
            } else {
                appData.setUserType("nonMember")
            }
            // A pending token sends the user on to TransferVoucherMember; otherwise to the
            // dashboard. finish() then removes the login screen from the back stack.
            if (token != "") {
                val intent = Intent(this, TransferVoucherMember::class.java)
                intent.putExtra("token", token)
                startActivity(intent)
            } else {
                val intent = Intent(this, DashboardContainer::class.java)
                this.startActivity(intent)
            }
            finish()
        })

        // Empty messages are ignored. Three known server messages are matched case-insensitively
        // to localized toasts. The dashed message, and any other message while online, show the
        // generic server error. Offline, the network message is shown instead.
        loginViewModel.errorMessage.observe(this, Observer { it ->
            if (it != "") {
                if (it.equals("Not Authorized", ignoreCase = true)) {
                    Toast.makeText(this, getString(R.string.invalid_login_details),
                        Toast.LENGTH_SHORT).show();
                }
                else if (it.equals("Maximum amount of tries reached", ignoreCase = true)) {
                    Toast.makeText(
                        this,
                        getString(R.string.error_message_maximum_amount_of_tries_reached),
                        Toast.LENGTH_SHORT
                    ).show();
                }
                else if (it.equals("Inactive Member", ignoreCase = true)) {
                    Toast.makeText(this, getString(R.string.accout_inactive),
                        Toast.LENGTH_LONG).show();
                }
                else if(it == "------"){
                    Toast.makeText(this, getString(R.string.common_server_error),
                        Toast.LENGTH_SHORT).show();
                }
                else {
                    if (Network_status().isOnline(this)) {
                        if (it != "")
                            Toast.makeText(this, getString(R.string.common_server_error),
                                Toast.LENGTH_SHORT)
                                .show()
                    } else Toast.makeText(this, getString(R.string.networknotavailable),
                        Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        // The error flag toggles the inline error view and, when true, also closes the loading
        // dialog.
        loginViewModel.error.observe(this, Observer { it ->
            findViewById<TextView>(R.id.error_message).visibility = if (it) View.VISIBLE else View.GONE
            if (it)
                hideLoading()
        })

        // The loading LiveData alone decides whether the loading dialog is shown.
        loginViewModel.loading.observe(this, Observer { it ->
            if (it == true) {
                showLoading()
            } else {
                hideLoading()
            }
        })
    }

}
