/*
 * Runs the screen that accepts a transferred voucher. It shows the signed-in profile as read-only
 * fields, asks the server for the transfer PIN of the voucher token passed in the intent, and on
 * submit sends step 2 of the transfer as either the member or the non-member call. Results come
 * back through LiveData observers registered in observeViewModel. These observers fill securityPIN
 * and the mobile and language fields, and they turn success or errors into a success dialog or
 * toasts. showLoading and hideLoading share the `dialog` field, so at most one progress dialog is
 * open at a time.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralmemex.dep.R
import com.ralmemex.dep.model.AllSalutations
import com.ralmemex.dep.model.LangugeData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel

import kotlinx.android.synthetic.main.activity_transfer_voucher_member.*
import kotlinx.android.synthetic.main.forgotpin_confrimation_dialog.*

import java.util.Locale

class TransferVoucherMember : AppCompatActivity() {
    var crm_token: String = ""
    /**
     * Set from the transfer PIN response and sent as text on submit, so it is still empty if
     * submit runs before that response arrives.
     */
    var securityPIN: String = ""
    var mobileNo: String = ""
    /**
     * Voucher token from the "token" intent extra, used both for the PIN request and for the step
     * 2 call.
     */
    var vToken: String = ""
    lateinit var allSalutations: AllSalutations
    lateinit var allLanguageData: ArrayList<LangugeData>
    lateinit var appData: AppData
    lateinit var menudataViewModel: UserdataViewModel
    lateinit var loginViewModel: LoginViewModel
    /**
     * Non-null exactly while a progress dialog from showLoading is open.
     */
    var dialog: AlertDialog? = null
    /**
     * Set on the first pass through onCreate so the setup block runs once for this instance.
     */
    var alreadyAdded: Boolean = false

    /**
     * The title is picked here, not in onCreate, so it follows appData.isMember() each time the
     * screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        if (appData.isMember()) {
            toolbar_title.text = getString(R.string.member_form_accept_voucher)
        } else {
            toolbar_title.text = getString(R.string.title_accept_voucher_non)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_voucher_member)

        if (!alreadyAdded) {
            alreadyAdded = true
            menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            // Must exist before observeViewModel, the profile reads and the salutation lookup
            // below, all of which use it.
            appData = AppData(this)

            var profileDetails = appData.profileDetails
            txtFirstName.setText(profileDetails.firstName)
            txtLastName.setText(profileDetails.lastName)
            txtEmailId.setText(profileDetails.email)

            profileDetails.salutation?.let {
                txtSalutation.setText(it)
            }

            appData.getAllLanguagesData()

            // The fields only display profile and server values, so they are made non-focusable
            // and the user cannot edit them.
            txtFirstName.isFocusable = false
            txtLastName.isFocusable = false
            txtEmailId.isFocusable = false
            txtMobileNumber.isFocusable = false
            txtSalutation.isFocusable = false
            txtLanguage.isFocusable = false
            // Observers are registered here, before the PIN request below is sent.
            observeViewModel()

            // Cached salutations. The allSalutationsData observer replaces them if that data is
            // delivered.
            allSalutations = appData.getAllSaluations()
            // The `!!` throws when the activity is started without a "token" extra.
            vToken = intent.getStringExtra("token")!!
            menudataViewModel.getTransferPIN(appData.getAccessToken(), appData.getCRMID(), vToken)

            // Stays up until the PIN response or an error observer calls hideLoading.
            showLoading()

            toolbar_title.setOnClickListener {
                onBackPressed()
            }

            submitActBtn.setOnClickListener {
                showLoading()
                // Key of the salutation matching the profile's salutation, "1" if none matches
                var salutationId = "1"
                var index = 0

                // Array sized to the salutation map and filled in the map's iteration order.
                val salutations = arrayOfNulls<String>(allSalutations.result!!.size)

                if (allSalutations.result!!.size > 0) {
                    for ((k, v) in allSalutations.result!!.entries) {
                        salutations[index] = v
                        // With {"1":"Mr","2":"Mrs"} and profile salutation "Mrs", salutationId
                        // becomes "2". If several values match, the last one wins.
                        if (salutations[index] == profileDetails.salutation) {
                            salutationId = k
                        }
                        index++
                    }
                }

                // Members send their card number. Non-members send email and stored password
                // instead. Each "" + turns a value into a String, so a null is sent as the text
                // "null".
                if (appData.isMember()) {
                    loginViewModel.voucherTransferMembersStep2(appData.getAccessToken(), "" + appData.cardDetails.cardNo, vToken, "" + securityPIN, salutationId, "" + txtFirstName.text.toString(), "" + txtLastName.text.toString(), "" + appData.getLanguageId(), "" + appData.getCRMID())
                } else {
                    // The last two arguments are fixed literals passed unchanged on every
                    // non-member submit.
                    loginViewModel.voucherTransferNonMembersStep2(appData.getAccessToken(), "" + vToken, "" + securityPIN, salutationId, "" + txtFirstName.text.toString(), "" + txtLastName.text.toString(), "" + appData.getLanguageId(), "" + appData.profileDetails.email.toString(), "" + appData.getUserPassword(), "2000-08-08", "1")
                }
            }
        }
    }

    /**
     * Returns early when a dialog is already open, so repeated calls, such as submit while the PIN
     * is loading, do not stack dialogs.
     */
    fun showLoading() {
        if (dialog != null) {
            return
        }
        val view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        dialog = AlertDialog.Builder(this)
                .setView(view)
                .show()

        if (dialog != null) {
            // Not cancelable, so only hideLoading can close it.
            dialog!!.setCancelable(false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Does nothing when no dialog is open, so several observers may call it in turn.
     */
    fun hideLoading() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Uses its own local dialog, separate from the progress dialog field.
     */
    fun showSuccessDialog(msg: String) {
        val chanePinView = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
        val dialog = AlertDialog.Builder(this)
                .setView(chanePinView)
                .show()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.dialog_message.text = msg
        dialog.setCancelable(false)
        // Done returns to LoginActivity with CLEAR_TOP and finishes this screen, so back does not
        // reopen the accepted transfer.
        dialog.dialogDoneBtn.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Wraps the context with the stored app language before any resources load, so getString
     * returns text in that language. The `!!` throws on a null context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ContextWrapper.wrap(newBase!!, Locale(AppData(newBase).getLocalLang())))
    }

    fun observeViewModel() {
        loginViewModel.voucherRedemptionStep2aRes.observe(this, Observer { voucherRedemptionStep2aRes ->
            hideLoading()
            // Only an explicit true counts as success. A null success value falls through to the
            // error branches.
            if (voucherRedemptionStep2aRes.success == true) {
                // Sends the transfer notification with the language id and the PIN received
                // earlier.
                menudataViewModel.transferVoucherNotification(appData.getLanguageId()!!, securityPIN)
                var messg = getString(R.string.voucher_transferred_successfuly)
                showSuccessDialog(messg)
            } else {
                // The raw server text, when there is one, is checked before the status codes.
                if (voucherRedemptionStep2aRes.errorMessages?.getOrNull(0)?.toString() == "Transfer Request Already Used") {
                    Toast.makeText(this, getString(R.string.the_voucher_is_already), Toast.LENGTH_SHORT).show()
                } else if (voucherRedemptionStep2aRes.status != null && voucherRedemptionStep2aRes.status == 400) {
                    Toast.makeText(this, "Invalid parameter value(s)", Toast.LENGTH_SHORT).show()

                } else if (voucherRedemptionStep2aRes.status != null && voucherRedemptionStep2aRes.status == 404) {
                    Toast.makeText(this, getString(R.string.invalid_customer_or_transfer_request), Toast.LENGTH_SHORT).show()

                } else if (voucherRedemptionStep2aRes.status != null && voucherRedemptionStep2aRes.status == 403) {
                    Toast.makeText(this, getString(R.string.error_otp_expired), Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                }
            }

        })

        // The PIN and mobile number from this response are what submit sends later. The language
        // shown is the first entry whose id matches appData.getLanguageId(), and the field stays blank
        // if none matches.
        menudataViewModel.voucherGetTransferPINRes.observe(this, Observer { voucherGetTransferPINRes ->
            securityPIN = voucherGetTransferPINRes.transferPinDetail!!.pin_key.toString()
            mobileNo = voucherGetTransferPINRes.transferPinDetail!!.pin_mobile.toString()
            allLanguageData = voucherGetTransferPINRes.languageDetail!!
            var i = 0
            // The size check keeps the do-while from calling get(0) on an empty list.
            if (allLanguageData!!.size > 0) {
                do {
                    if (allLanguageData.get(i).sf_language_sf_id == appData.getLanguageId()) {
                        txtLanguage!!.setText(allLanguageData.get(i).sf_language_name.toString())
                        break
                    } else {
                        i++
                    }
                } while (i < allLanguageData!!.size)
            }
            txtMobileNumber.setText(mobileNo)
            // Closes the loading shown in onCreate once the PIN data is on screen.
            hideLoading()
        })
        loginViewModel.allSalutationsData.observe(this, Observer { salutations ->
            allSalutations = salutations
            appData.saveALlSaluationData(allSalutations)
            // Clears the view model's loading flag as well as the local dialog.
            loginViewModel.loading.value = false
            hideLoading()

        })

        loginViewModel.errorMessage.observe(this, Observer { errorMessage ->
            if (errorMessage != "") {
                when (errorMessage) {
                    "HTTP 401 Unauthorized", "HTTP 401 ", "Session expired or invalid" -> {
                        AppData(this).clearLoginDetails()
                        Toast.makeText(this, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                        startActivity(Intent(
                                this,
                                LoginActivity::class.java
                        ))
                        finish()
                    }
                    else -> {
                        // Other messages are told apart by connectivity: an offline device gets
                        // the network toast, otherwise the generic server error.
                        var status = Network_status().isOnline(this)
                        if (status) {
                            if (errorMessage != "")
                                Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                    this,
                                    getString(R.string.networknotavailable),
                                    Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                }
                hideLoading()
            }
        })


        // Unlike the login observer, this one hides the loading dialog even for an empty message.
        // While online, it toasts for any message other than the empty string.
        menudataViewModel.errorMessage.observe(this, Observer { errorMessage ->
            var status = Network_status().isOnline(this)
            if (status) {
                if (errorMessage != "" || errorMessage == null)
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                hideLoading()
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.networknotavailable),
                        Toast.LENGTH_SHORT
                ).show()
                hideLoading()
            }
        })


    }
}
