/*
 * Runs the screen where a user asks to reset a PIN by entering a card number, a mobile number, or
 * both. onCreate reads the voucher token, sets up the country code picker and the view model, and
 * then calls observeViewModel, which needs loginViewModel to be assigned first. initForgetPassword
 * checks the input and calls loginViewModel.forgotPIN. Results come back through three LiveData
 * observers: success opens ForgotPINSubmit, and failures show toasts. The dialog field is shared
 * by showLoading and hideLoading, and voucherToken is saved across recreation in
 * onSaveInstanceState.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.hbb20.CountryCodePicker
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.util.Locale

class ForgotPIN : AppCompatActivity() {
    lateinit var loginViewModel: LoginViewModel
    /**
     * Each new instance starts false, so the setup block below runs once per instance.
     */
    var alreadyAdded = false
    var ccp: CountryCodePicker? = null
    var cardNumberText = ""
    var mobileTxtStr = ""
    /**
     * Holds the progress dialog while it is showing and is null otherwise. showLoading and
     * hideLoading use it to make sure at most one dialog exists.
     */
    var dialog: AlertDialog? = null
    var voucherToken = ""

    /**
     * Wraps the base context in the locale stored by AppData before any resources load, so every
     * string on this screen follows the saved language.
     */
    override fun attachBaseContext(newBase: Context?) {
        val lan = AppData(newBase!!).getLocalLang()
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale(lan)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pin)
        try {
            // A missing "token" extra makes the !! throw, which the catch turns into an empty
            // voucher token.
            // A recreated screen keeps the token it had, as the extra is cleared below.
            voucherToken = savedInstanceState?.getString("token") ?: intent.getStringExtra("token")!!
            intent.putExtra("token","")
        } catch (e: Exception) {
            voucherToken = ""
        }
        if (!(alreadyAdded)) {
            alreadyAdded = true
            ccp = findViewById(R.id.countryCodePicker)
            // Links the picker to the mobile field, so getFullNumber and isValidFullNumber combine
            // the chosen country code with the digits typed there.
            ccp!!.registerCarrierNumberEditText(findViewById(R.id.mobileTxt))
            ccp!!.setNumberAutoFormattingEnabled(true)
            // A language id of "9" gives English picker labels; any other value gives Traditional
            // Chinese.
            if (AppData(this).getLanguageId() == "9") ccp!!.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH)
            else ccp!!.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL)

            ccp!!.setDialogEventsListener(object: CountryCodePicker.DialogEventsListener {
                override fun onCcpDialogOpen(dialog: Dialog?) {
                    // Replaces the picker dialog's title and search hint with this app's own
                    // strings, so they follow the wrapped locale.
                    var dialogTitle = dialog!!.findViewById<TextView>(R.id.textView_title)
                    dialogTitle.text = getString(R.string.label_choose_country)

                    var editText_search = dialog.findViewById<TextView>(R.id.editText_search)
                    editText_search.hint = getString(R.string.search_hint_txt)
                }

                override fun onCcpDialogCancel(dialog: DialogInterface?) {
                }

                override fun onCcpDialogDismiss(dialog: DialogInterface?) {
                }
            })

            ccp!!.setPhoneNumberValidityChangeListener { }

            val editText = findViewById<EditText>(R.id.mobileTxt)
            // Pressing Done on the keyboard clicks the submit button and then hides the keyboard.
            // Returning false still lets the default editor action run.
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<Button>(R.id.forgotPasswordBtn).performClick()
                    val imm: InputMethodManager =
                        v!!.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                false
            }
            // The view model comes from ViewModelProviders, so it outlives configuration changes.
            // It must be assigned before observeViewModel reads the lateinit field.
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            observeViewModel()
        }
    }

    fun showLoading(){
        // Returning early keeps repeated true loading values from stacking several dialogs.
        if (dialog != null)
            return
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        val builder = AlertDialog.Builder(this).setView(dialogView)
        dialog = builder.show()
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideLoading(){
        if (dialog != null){
            dialog!!.dismiss()
            dialog = null
        }
    }

    fun getToken(){
        loginViewModel.getToken()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
    fun observeViewModel(){
        loginViewModel.forgotPINMsg.observe(this, { dataMsg ->
            if (dataMsg.success == true){
                var token = dataMsg.token
                var crmId = dataMsg!!.crmid
                val intent = Intent(this, ForgotPINSubmit::class.java)
                intent.putExtra("crmId", crmId)
                intent.putExtra("apiToken", token)
                intent.putExtra("voucherToken", voucherToken)
                startActivity(intent)
                Toast.makeText(this, getString(R.string.verify_otp), Toast.LENGTH_SHORT).show()
            }else{
                // A missing or empty errorMessages gives the generic server error.
                if (!dataMsg.errorMessages.isNullOrEmpty()) {
                    var errorMsg = ""
                    // Status 404, or a first error message of "Customer not found", gives the
                    // customer-not-found text, and 429 gives too-many-requests. For example,
                    // status 500 with ["x"] falls through to the generic error.
                    errorMsg = if (dataMsg.status == 404 || dataMsg.errorMessages[0] == "Customer not found") {
                        getString(R.string.error_message_customer_not_found)
                    } else if (dataMsg.status == 429) {
                        getString(R.string.error_too_many_requests)
                    } else {
                        getString(R.string.common_server_error)
                    }
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                }

            }
        })

        loginViewModel.errorMessage.observe(this, {
            // When online, only a non-empty message shows the generic error and closes the loader.
            // When offline, the network message always shows, whatever the value is.
            if (Network_status().isOnline(this)){
                if (it != "") {
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }else{
                Toast.makeText(this, this.getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                hideLoading()
            }
        })

        loginViewModel.loading.observe(this, { isLoading ->
            if (isLoading == true) showLoading() else hideLoading()
        })
    }

    fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns. Both fields empty
     * gives the required message. A card of 1 to 7 characters is too short, and one over 20 is too
     * long. A card of 8 to 20 characters is accepted without checking the mobile number. With no
     * card, an invalid full number is rejected; for example, card "1234567" stops at too short.
     */
    fun initForgetPassword(view: View) {

        cardNumberText = findViewById<EditText>(R.id.cardTxt).text.toString()
        mobileTxtStr = findViewById<EditText>(R.id.mobileTxt).text.toString()

        if (cardNumberText.length == 0 && mobileTxtStr.length == 0) {
            val errMsg = getString(R.string.validation_mobile_number_and_card_number_required)
            showErrorMessage(errMsg)
            return
        }

        // The raw text is replaced with the picker's country code plus the number. This runs even
        // when the card number is the one in use.
        mobileTxtStr = ccp!!.getFullNumber()

        if (cardNumberText.length > 0 && cardNumberText.length < 8) {
            val errMsg = getString(R.string.validation_card_number_too_short)
            showErrorMessage(errMsg)
            return
        }

        if (cardNumberText.length > 0 && cardNumberText.length > 20) {
            val errMsg = getString(R.string.validation_card_number_too_long)
            showErrorMessage(errMsg)
            return
        }

        if (cardNumberText.length == 0 && ccp!!.isValidFullNumber() == false) {
            val errMsg = getString(R.string.validation_mobile_number_too_short)
            showErrorMessage(errMsg)
            return
        }

        loginViewModel.forgotPIN(cardNumberText, mobileTxtStr)
    }

    fun showBackScreen(view: View) {
        onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the token across recreation, because onCreate blanks the intent extra.
        outState.putString("token", voucherToken)
    }

    override fun onDestroy() {
        // Dismisses any progress dialog before the window goes away, so it is not left attached to
        // a destroyed activity.
        hideLoading()
        super.onDestroy()
    }

}
