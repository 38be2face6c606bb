/*
 * Collects a non-member's details for a voucher transfer and submits them through LoginViewModel.
 * onCreate reads the "token" extra, registers the observers and asks UserdataViewModel for
 * transfer PIN data. When that data arrives, its observer stores securityPIN and the mobile number
 * and builds the language spinner. It then builds the salutation spinner from cached AppData, or
 * fetches the salutations first when the cached status is -5. onSubmitClicked validates the form
 * and sends it, turning spinner positions into ids through txtSaluationIds and txtLanguageIds. The
 * result observer either shows a success dialog that returns to LoginActivity or shows an error
 * toast, and one shared progress dialog is shown and hidden across these steps.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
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

import kotlinx.android.synthetic.main.activity_transfer_vouchers_non_member_step2.*

import java.util.Locale

class TransferVouchersNonMemberStep2 : AppCompatActivity() {

    /**
     * Guards the setup in onCreate; each new instance starts false, so it only stops a second run
     * within the same instance.
     */
    var alreadyAdded: Boolean = false
    var token:String=""
    /**
     * Filled from transferPinDetail.pin_key; it is sent both with the submit request and with
     * transferVoucherNotification after success.
     */
    var securityPIN:String=""
    var mobileNo:String=""
    var crm_token:String=""
    lateinit var menudataViewModel: UserdataViewModel
    /**
     * The single progress dialog, non-null only while it is shown; showLoading and hideLoading
     * both check and reset it.
     */
    var dialog: AlertDialog?=null
    lateinit var loginViewModel: LoginViewModel
    lateinit var allSalutations: AllSalutations
    lateinit var allLanguageData: ArrayList<LangugeData>
    /**
     * Runs parallel to the salutation spinner entries: index 0 is the empty placeholder id, and
     * each later index holds the map key for the label at that position.
     */
    lateinit var txtSaluationIds: ArrayList<String>
    /**
     * Runs parallel to the language spinner with no placeholder, so a spinner position is used
     * directly as an index here.
     */
    lateinit var txtLanguageIds: ArrayList<String>
    lateinit var appData: AppData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_vouchers_non_member_step2)
        if (!alreadyAdded)
        {
            alreadyAdded = true
            // The !! throws NullPointerException if the activity was started without a "token"
            // extra.
            token = intent.getStringExtra("token")!!
            menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            appData = AppData(this)
            allSalutations = appData.getAllSaluations()
            // Observers are registered before getTransferPIN is called, so its result is received
            // by the observer set up here.
            observeViewModel()
            menudataViewModel.getTransferPIN(appData.getAccessToken(),"",token)
            // The progress dialog stays up until one of the observers calls hideLoading.
            showLoading()
            toolbar_title.setOnClickListener {
                onBackPressed()
            }
            // On the keyboard's Done action, this clicks the submit button and hides the keyboard;
            // returning false leaves the event to the default handling as well.
            txtConfirmNewPIN.setOnEditorActionListener { v, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    submitActBtn.performClick()
                    val imm = v.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                }
                return@setOnEditorActionListener false
            }
        }
    }
    fun showErrorMessage(str:String) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * Wraps the base context in the locale from the stored language code before the activity
     * attaches, so getString and layouts resolve in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        val appData = AppData(newBase)
        val langCode = appData.getLocalLang()
        val locale = Locale(langCode)
        val context = ContextWrapper.wrap(newBase, locale)
        super.attachBaseContext(context)
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its toast and returns
     * without sending anything.
     */
    fun onSubmitClicked(view: View)
    {

        // ArrayAdapter reports an item's position as its id, so these are spinner positions;
        // salutation position 0 is the empty placeholder and is rejected below.
        val salutationIndex = txtSaluation.selectedItemId.toInt()
        val languageIndex = txtLanguages.selectedItemId.toInt()
        val firstName = txtFirstName.text.toString()
        val lastName = txtLastName.text.toString()
        val emailID = txtEmailId.text.toString()
        val pinStr = txtNewPIN.text.toString()
        if(salutationIndex == 0)
        {
            showErrorMessage(getString(R.string.validation_invalid_salution))
            return
        }
        if(firstName == "")
        {
            showErrorMessage(getString(R.string.validation_invalid_first_name))
            return
        }
        if(lastName == "")
        {
            showErrorMessage(getString(R.string.validation_invalid_last_name))
            return
        }
        if(emailID == "")
        {
            showErrorMessage(getString(R.string.validation_empty_email))
            return
        }

        if(!Patterns.EMAIL_ADDRESS.matcher(emailID).matches())
        {
            showErrorMessage(getString(R.string.validation_email_valid))
            return
        }
        // Only the length is checked here: the PIN must have exactly six characters.
        if(pinStr.length != 6)
        {
            showErrorMessage(getString(R.string.validate_incorrect_pin))
            return
        }
        if(pinStr != txtConfirmNewPIN.text.toString())
        {
            showErrorMessage(getString(R.string.validation_confirm_pin))
            return
        }
        showLoading()
        // salutationIndex already includes the placeholder offset, so position 2 maps to
        // txtSaluationIds[2], the key of the second salutation; the language position indexes
        // txtLanguageIds directly.
        loginViewModel.voucherTransferNonMembersStep2(crm_token,token,securityPIN,
            txtSaluationIds.get(salutationIndex),firstName,lastName,txtLanguageIds.get(languageIndex),emailID,pinStr,"2000-08-08","1")

    }

    /**
     * Shows a non-cancelable dialog; its Done button opens LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
     */
    fun showSuccessDialog(msg:String)
    {
        val builder = AlertDialog.Builder(this)
        val mView = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
        builder.setView(mView)
        val dialog = builder.show()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
        val dialog_message = dialog.findViewById<TextView>(R.id.dialog_message)!!
        dialog_message.text =msg
        dialog.setCancelable(false)
        val dialogDoneBtn = dialog.findViewById<Button>(R.id.dialogDoneBtn)!!
        dialogDoneBtn.setOnClickListener {
            dialog.dismiss()
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(loginIntent)
            finish()
        }
    }

    /**
     * Builds the labels with a leading empty placeholder, keeping txtSaluationIds in step; for
     * example, result {a=Mr, b=Ms} gives labels ["", Mr, Ms] and ids ["", a, b].
     */
    fun setUpSaluations()
    {
        txtSaluationIds = ArrayList()
        txtSaluationIds.add("")
        // The !! throws if the cached or fetched salutations have no result map.
        val salutations = allSalutations.result!!.mapValues { it.value }
        var arrayItem = Array(salutations.size+1) { "" }
        arrayItem[0] = ""
        var selectedPos = 0
        if(salutations.size > 0)
        {
            var index = 0
            for((key,salutation) in salutations)
            {
                index += 1
                arrayItem[index] = salutation
                txtSaluationIds.add(key)
                // A label that is an empty string sets selectedPos to index-1; for example, an
                // empty label at index 2 selects position 1. Otherwise selectedPos stays 0, the
                // placeholder.
                if(salutation == "")
                    selectedPos = index-1
            }
        }
        val adapter =  object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayItem)
        {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view : TextView
                // Position 0 gets a zero-height GONE view, so the placeholder never appears in the
                // open list.
                if(position == 0)
                {
                    // the empty placeholder entry is hidden from the drop down list
                    val tv = TextView(context)
                    tv.visibility = View.GONE
                    tv.height = 0
                    view = tv
                    view.visibility =View.GONE
                }else
                {
                    // Passing null instead of convertView means a view made for the hidden
                    // placeholder is never reused for a real entry.
                    view = super.getDropDownView(position, null, parent) as TextView

                    if(txtSaluation.selectedItemPosition == position) {
                        // highlight the selected item
                        view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                        view.setBackgroundResource(R.color.color_yellow)
                    }else {
                        // Rows that are not selected alternate between two grey backgrounds: odd
                        // positions use Light2GreyColor and even positions use LightGreyColor.
                        if (position % 2 == 1) {
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                            view.setBackgroundResource(R.color.Light2GreyColor)
                        } else {
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                            view.setBackgroundResource(R.color.LightGreyColor)
                        }
                    }
                }
                return view
            }
        }
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        txtSaluation.adapter = adapter
        txtSaluation.setSelection(selectedPos)
    }

    /**
     * Builds the language spinner with no placeholder, and position i maps to txtLanguageIds[i].
     * selectedPos ends at the last entry whose name is empty, or 0 if there is none.
     */
    fun setUpLanguages()
    {
        this.txtLanguageIds = ArrayList<String>()
        var arrayItem = Array(allLanguageData.size) { "" }

        var selectedPos = 0
        if(allLanguageData.size > 0)
        {
            var index = 0
            for(data in allLanguageData)
            {
                // Destructuring takes the first two components of LangugeData in declaration
                // order, as code then name.
                val (language_code , language_name) = data
                arrayItem[index] = language_name
                this.txtLanguageIds.add(language_code)
                if(language_name == "")
                    selectedPos = index
                index += 1
            }
        }
        val adapter =  object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayItem)
        {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view =  super.getDropDownView(position, convertView, parent) as TextView

                if(txtLanguages.selectedItemPosition == position) {
                    // highlight the selected item
                    view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                    view.setBackgroundResource(R.color.color_yellow)
                }else {
                    if (position % 2 == 1) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.LightGreyColor)
                    }
                }

                return view
            }
        }
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        txtLanguages.adapter = adapter
        txtLanguages.setSelection(selectedPos)
    }

    fun observeViewModel() {

        // On success, this sends the transfer notification and shows the success dialog. On
        // failure, it first compares the first error message text, then checks status 400, 404 and
        // 403, and falls back to a generic server error.
        loginViewModel.voucherRedemptionStep2aRes.observe(this, Observer {

                hideLoading()
                if(it.success == true) {
                 menudataViewModel.transferVoucherNotification(appData.getLanguageId(),securityPIN)
                    showSuccessDialog(getString(R.string.voucher_transferred_successfuly))
                }else {
                   if (it.errorMessages?.getOrNull(0)?.toString() == "Transfer Request Already Used") {
                       Toast.makeText(this, "The Voucher is already transfered", Toast.LENGTH_SHORT).show()
                   }
                   else if (it.status == 400) {
                        Toast.makeText(this, "Invalid parameter value(s)", Toast.LENGTH_SHORT).show()

                    } else if (it.status == 404) {
                        Toast.makeText(this, "Invalid customer or transfer request", Toast.LENGTH_SHORT).show()

                    }
                   else if (it.status == 403) {
                       Toast.makeText(this, getString(R.string.error_otp_expired), Toast.LENGTH_SHORT).show()

                   }
                   else {
                        Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                }

        })

        menudataViewModel.voucherGetTransferPINRes.observe(this, Observer {

            // The !! on transferPinDetail and languageDetail throws if the response lacks either
            // part.
            securityPIN = it.transferPinDetail!!.pin_key.toString()
            mobileNo = it.transferPinDetail!!.pin_mobile.toString()
            allLanguageData = it.languageDetail!!
            setUpLanguages()
            txtMobileNumber.setText(mobileNo)
            // A cached salutation status of -5 triggers a network fetch, and the
            // allSalutationsData observer below finishes the setup; any other status builds the
            // spinner from the cache right away.
            if(allSalutations.status == -5)
            {
                loginViewModel.getAllSalutations()
            }
            else
            {
                hideLoading()
                setUpSaluations()
                hideLoading()
            }
        })
        loginViewModel.allSalutationsData.observe(this, Observer {
            allSalutations = it
            // Stores the fetched salutations in AppData, so a later screen can read them from the
            // cache.
            appData.saveALlSaluationData(allSalutations)
            loginViewModel.loading.value = false
            setUpSaluations()
            hideLoading()


        })


        // Empty messages are ignored. When the device is online, a non-empty message shows the
        // generic server error; when it is offline, the network-unavailable text is shown instead.
        loginViewModel.errorMessage.observe(this, Observer {
            if(it == "")
            {
                return@Observer
            }
            if(Network_status().isOnline(this))
            {
                if(it != "") {
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                hideLoading()
            }

        })

        // Unlike the login errors, this shows the view model's message text itself.
        menudataViewModel.errorMessage.observe(this, Observer {
            if(it != "") {
                Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                hideLoading()
            }
        })

    }

    /**
     * Returns early while a dialog is showing, so repeated calls never stack dialogs. The dialog
     * cannot be cancelled by the user.
     */
    fun showLoading() {
        if(dialog != null)
            return
        val builder = AlertDialog.Builder(this)
        val mView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        builder.setView(mView)
        dialog = builder.show()
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Clears the field after dismissing, so later calls do nothing and the next showLoading
     * creates a new dialog.
     */
    fun hideLoading() {
        if(dialog != null)
        {
            dialog!!.dismiss()
            dialog = null
        }
    }
}
