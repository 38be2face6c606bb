/*
 * Presents a join-now sign-up form with salutation and country spinners, name, city and email
 * fields, and a phone number entered through a country code picker, and submits them through
 * UserdataViewModel. On creation it reads cached salutations from AppData and asks LoginViewModel
 * for the country list. When the countries arrive, the observer either fetches salutations or
 * builds the salutation spinner from the cache, and then builds the country spinner. submitForm
 * checks the fields in a fixed order and only then calls submitJoinNow; a successful response
 * opens a dialog that leads back to LoginActivity. Loading flags from both view models drive one
 * shared progress dialog held in the dialog field.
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
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.hbb20.CountryCodePicker
import com.ralmemex.dep.R
import com.ralmemex.dep.model.AllSalutations
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel

import java.util.Locale

class JoinNowForm : AppCompatActivity() {
    /**
     * Set on the first onCreate so the setup block below runs a single time per activity instance.
     */
    var alreadyAdded = false
    /**
     * Country code picker bound to the mobile number field in onCreate; submitForm reads the full
     * number and its validity from it.
     */
    var ccp: CountryCodePicker? = null
    lateinit var menudataViewModel: UserdataViewModel
    lateinit var loginViewModel: LoginViewModel
    /**
     * The single progress dialog shared by both view models' loading observers; null means none is
     * showing.
     */
    var dialog: AlertDialog? = null
    var nextScreenSubmited = false
    var crm_token = ""
    /**
     * Rebuilt by setUpCountries as an empty first entry followed by the country map's keys in
     * iteration order.
     */
    var countryIdData: ArrayList<String>?=null
    /**
     * Compared case-insensitively with country names in setUpCountries.
     */
    var locelCountry = ""
    var selectedSalutionStr="Mr."
    var mAlertDialog: AlertDialog? = null
    /**
     * Starts as the copy cached in AppData and is replaced, and written back to AppData, when the
     * salutation list is fetched.
     */
    lateinit var allSalutations: AllSalutations
    lateinit var appData: AppData

    override fun attachBaseContext(newBase: Context?) {
        // The locale is read through a fresh AppData over the incoming context because the
        // activity has no base context of its own yet; both !! throw if the context or the stored
        // language is null.
        val appData: AppData =AppData(newBase!!)
        var lang = appData.getLocalLang()!!
        val context: Context? = ContextWrapper.wrap(newBase, Locale(lang))
        // Handing the wrapped context to super makes every getString in this activity resolve in
        // the stored language.
        super.attachBaseContext(context)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_now_form)
        if (!alreadyAdded) {
            alreadyAdded = true
            appData =AppData(this)
            ccp=findViewById(R.id.countryCodePicker)
            // Once registered, the picker formats and validates the digits typed into
            // txtMobileNumber.
            ccp!!.registerCarrierNumberEditText(findViewById(R.id.txtMobileNumber))
            ccp!!.setNumberAutoFormattingEnabled(true)
            // Language id "9" selects English country names in the picker; every other id selects
            // traditional Chinese.
            if(AppData(this).getLanguageId().equals("9")){
                ccp!!.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH)
            }else{
                ccp!!.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL)
            }

            ccp!!.setDialogEventsListener(object : CountryCodePicker.DialogEventsListener {
                override fun onCcpDialogOpen(dialog: Dialog?) {
                    // The picker dialog's title and search hint are replaced with this app's
                    // localized strings each time it opens.
                    dialog!!.findViewById<TextView>(R.id.textView_title).text=(getString(R.string.label_choose_country))
                    dialog!!.findViewById<TextView>(R.id.editText_search).hint=(getString(R.string.search_hint_txt))
                }

                override fun onCcpDialogDismiss(dialogInterface: DialogInterface?) {

                }

                override fun onCcpDialogCancel(dialogInterface: DialogInterface?) {

                }

            })
            findViewById<Button>(R.id.submitBtn).setOnClickListener {
                submitForm()
            }
            // Pressing Done on the last field submits the form and then hides the keyboard;
            // returning false leaves the IME's default handling in place.
            findViewById<EditText>(R.id.txtCityName).setOnEditorActionListener { v, actionId, event ->
                if (actionId === EditorInfo.IME_ACTION_DONE) {
                    findViewById<Button>(R.id.submitBtn).performClick()
                    val imm: InputMethodManager = v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
                false
            }

            menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            // Cached salutations must be loaded before observeViewModel runs, because the
            // countries observer reads their status.
            allSalutations=appData.getAllSaluations()
            // Starts the chain: the country result triggers the salutation step in
            // observeViewModel.
            loginViewModel.getAllCountries()

            findViewById<ImageView>(R.id.show_menu_1).setOnClickListener {
                onBackPressed()
            }
            observeViewModel()

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Builds the country spinner from the result map. Slot 0 of the display array holds an empty
     * placeholder and the map values fill slots 1..n, so a map of 3 countries gives an array of 4.
     */
    fun setUpCountries(allCountries: AllSalutations){
        val nationality = arrayOfNulls<String>(allCountries.result!!.size + 1)
        val iterator: Iterator<*> = allCountries.result!!.entries.iterator()
        countryIdData= ArrayList()
        countryIdData!!.add("")
        nationality[0]=""
        var i = 0
        if (allCountries.result!!.size > 0) {
            // This inner counter shadows the outer i, so the outer i is still 0 when the search
            // below starts.
            var i = 0
            while (iterator.hasNext()) {
                val entry: MutableMap.MutableEntry<*, *> = iterator.next() as MutableMap.MutableEntry<*, *>
                val key = entry.key
                nationality[++i] = entry.value as String?
                countryIdData!!.add(key as String)

            }
        }
        // Sorts the display names by String's natural ordering; countryIdData is not reordered
        // with them.
        nationality.sort()
        // Look for the entry matching the local country
        do {
            // Walks from index 0 and stops at the first name equal to locelCountry ignoring case,
            // or at the last index; with 4 entries and no match, i ends at 3.
            val j = i + 1
            if (nationality[i]!!.toLowerCase().equals(locelCountry.toLowerCase())) {
                break
            } else {
                if (j >= nationality.size) {
                    break
                } else {
                    i = j
                }
            }
        } while (true)

        val statusAdapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nationality) {
            override fun getDropDownView(
                pos: Int,
                cnvtView: View?,
                prnt: ViewGroup
            ): View? {
                if (pos == 0) { // Hide the empty placeholder entry
                    // A zero-height, gone view keeps the placeholder out of the open list, while
                    // the closed spinner, whose getView is not overridden, still shows it as the
                    // initial empty choice.
                    val tv = TextView(context)
                    tv.visibility = View.GONE
                    tv.height = 0
                    tv.visibility = View.GONE
                    return tv
                } else {
                    // Passing null instead of cnvtView makes the adapter inflate a new row each
                    // time, so colours set for one position never carry over to a recycled row.
                    val view: TextView = super.getDropDownView(pos, null, prnt) as TextView
                    // The selected row is highlighted yellow with white text. Other rows
                    // alternate: odd positions such as 1 and 3 get Light2GreyColor, and even ones
                    // such as 2 and 4 get LightGreyColor.
                    if(findViewById<Spinner>(R.id.countryList).selectedItemPosition==pos){
                        view.setBackgroundResource(R.color.color_yellow)
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white_text_color
                            )
                        )
                    }else{
                        if((pos).rem(2) == 1){
                            view.setBackgroundResource(R.color.Light2GreyColor)
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                        }else{
                            view.setBackgroundResource(R.color.LightGreyColor)
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                        }

                    }

                    return view
                }
            }

        }
        statusAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        findViewById<Spinner>(R.id.countryList).adapter = statusAdapter
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Same layout as the country spinner but unsorted: an empty slot 0, then the salutation values
     * in map iteration order, so submitForm sees "" until a real salutation is picked.
     */
    fun setUpSaluations() {
        val salutations = arrayOfNulls<String>(allSalutations!!.result!!.size + 1)
        val iterator: Iterator<*> = allSalutations!!.result!!.entries.iterator()
        salutations[0]=""

        if (allSalutations!!.result!!.size > 0) {
            var i = 0
            while (iterator.hasNext()) {
                val entry: MutableMap.MutableEntry<*, *> =
                    iterator.next() as MutableMap.MutableEntry<*, *>
                val key = entry.key
                val value = entry.value
                salutations[++i] = value as String?
            }
        }

        val statusAdapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, salutations) {
            override fun getCount(): Int {
                return super.getCount()
            }

            override fun getDropDownView(
                pos: Int,
                cnvtView: View?,
                prnt: ViewGroup
            ): View {
                if (pos == 0) { // Hide the empty placeholder entry
                    val tv = TextView(context)
                    tv.visibility = View.GONE
                    tv.height = 0
                    tv.visibility = View.GONE
                    return tv
                } else {
                    val view: TextView = super.getDropDownView(pos, null, prnt) as TextView

                    // Same highlight and alternating row colours as the country dropdown, keyed to
                    // the salutation spinner's selection.
                    if(findViewById<Spinner>(R.id.txtSaluation).selectedItemPosition==pos){
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white_text_color
                            )
                        )
                        view.setBackgroundResource(R.color.color_yellow)
                    }else{
                        if((pos).rem(2) == 1){
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                            view.setBackgroundResource(R.color.Light2GreyColor)
                        }else{
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                            view.setBackgroundResource(R.color.LightGreyColor)
                        }

                    }

                    return view
                }
            }

        }
        statusAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        findViewById<Spinner>(R.id.txtSaluation).adapter = statusAdapter
    }

    fun observeViewModel(){
        // Runs each time a country list arrives. A cached salutation status of -5 triggers a
        // fetch, and loading stays on until allSalutationsData answers; otherwise the cached list
        // is shown and loading ends here. The country spinner is rebuilt in both cases.
        loginViewModel.allCountriesData.observe(this, Observer { allCountries ->
            if(allSalutations!!.status==-5){
                loginViewModel.getAllSalutations()
            }else{
                setUpSaluations()
                loginViewModel.loading.setValue(false)
            }
            setUpCountries(allCountries)
        })
        menudataViewModel.joinNowResponseDetails.observe(this,androidx.lifecycle.Observer { joinNowResponse ->
            if(joinNowResponse.success==true){
                showSuccessDialog(joinNowResponse.message!!)
            }

        })


        // Stores the fetched salutations, persists them through AppData for later launches, builds
        // the spinner and ends loading.
        loginViewModel.allSalutationsData.observe(this, Observer {allSaluations->
            allSalutations=allSaluations
            appData.saveALlSaluationData(allSalutations)
            setUpSaluations()
            loginViewModel.loading.setValue(false)
        })

        // Empty messages are ignored. The three 401-style texts get a fixed English toast; any
        // other message shows a server error when the device is online and a network warning when
        // it is offline.
        loginViewModel.errorMessage.observe(this, Observer { errorMessage->
            if(errorMessage!=""){
                if(errorMessage.equals("HTTP 401 ")||(errorMessage.equals("Session expired or invalid"))||(errorMessage.equals("HTTP 401 Unauthorized"))
                ) {
                    Toast.makeText(this,
                        "Error in getting response from server, please try again later",
                        Toast.LENGTH_SHORT).show()

                }else{
                    if(Network_status().isOnline(this)) {
                        if(!errorMessage.equals("")){
                            Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })

        loginViewModel.loading.observe(this, Observer { load->
            if(load==true){
                showLoading()
            }else{
                hideLoading()
            }
        })
        // Unlike the login observer, this shows the network warning whenever the device is
        // offline, even for an empty message.
        menudataViewModel.errorMessage.observe(this, Observer { errorMessage->
            if(Network_status().isOnline(this)) {
                if(!errorMessage.equals("")){
                    Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            }
        })

        // Both loading observers share showLoading and hideLoading, so a false from either view
        // model dismisses the dialog even while the other is still loading.
        menudataViewModel.loading.observe(this, Observer { load->
            if(load==true){
                showLoading()
            }else{
                hideLoading()
            }
        })
    }


    fun showLoading() {
        // Returning early while a dialog exists keeps a second progress dialog from stacking when
        // both view models report loading.
        if (dialog != null) {
            return
        }
        val b = AlertDialog.Builder(this)
        val progressView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        b.setView(progressView)
        dialog = b.show()
        // Because the dialog is not cancelable, the back key cannot dismiss it while a request
        // runs.
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideLoading() {
        if (dialog != null) {
            dialog!!.dismiss()
            // Clearing the field lets the next showLoading create a new dialog.
            dialog = null
        }
    }



    fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    }

    /**
     * Shows the server's success message in a non-cancelable dialog whose only button leads on to
     * LoginActivity.
     */
    fun showSuccessDialog(msg:String){
        val b = AlertDialog.Builder(this)
        val progressView = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
        b.setView(progressView)
        var mAlertDialog = b!!.show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog!!.findViewById<TextView>(R.id.dialog_message).text = msg
        mAlertDialog.setCancelable(false)
        mAlertDialog!!.findViewById<Button>(R.id.dialogDoneBtn).text =
            getString(R.string.btn_ok)
        mAlertDialog!!.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener {
            mAlertDialog.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
            // closes this form so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent)
            finish()
        }
    }
    /**
     * Reads every field, then checks them in order: salutation, first name, last name, email
     * present, email format, city, country, mobile present, mobile valid. The first failure shows
     * its own toast and returns, so at most one message appears per tap.
     */
    fun submitForm(){

        val selectedSalutStr = findViewById<Spinner>(R.id.txtSaluation).selectedItem.toString()
        val firstName=findViewById<EditText>(R.id.txtFirstName).text.toString()
        val lastName=findViewById<EditText>(R.id.txtLastName).text.toString()
        val selectedCountry=findViewById<Spinner>(R.id.countryList).selectedItem
        val cityName=findViewById<EditText>(R.id.txtCityName).text.toString()
        val email=findViewById<EditText>(R.id.txtEmailId).text.toString()
       // The picker builds this from the country code with a plus sign followed by the typed
       // digits.
       val mobileNumber=ccp!!.getFullNumberWithPlus()
        if(selectedSalutStr==""){
            val errorMessage = getString(R.string.validation_invalid_salution)
            showErrorMessage(errorMessage)
            return
        }else if(firstName==""){
            val errorMessage = getString(R.string.validation_invalid_first_name)
            showErrorMessage(errorMessage)
            return
        }else if(lastName==""){
            val errorMessage = getString(R.string.validation_invalid_last_name)
            showErrorMessage(errorMessage)
            return
        }else if(email==""){
            val errorMessage = getString(R.string.validation_empty_email)
            showErrorMessage(errorMessage)
            return
        }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            val errorMessage = getString(R.string.validation_email_valid)
            showErrorMessage(errorMessage)
            return
        }else if(cityName==""){
            val errorMessage = getString(R.string.city_name_is_empty)
            showErrorMessage(errorMessage)
            return
        }else if(selectedCountry==""){
            val errorMessage = getString(R.string.error_message_country_selection)
            showErrorMessage(errorMessage)
            return
        }
        else if(mobileNumber==""){
            val errorMessage = getString(R.string.validation_mobile_empty)
            showErrorMessage(errorMessage)
            return
        }
        else if(!ccp!!.isValidFullNumber){
            val errorMessage = getString(R.string.validation_mobile_number)
            showErrorMessage(errorMessage)
            return
        }else{
            // The country is sent as the selected display name, not as an id from countryIdData,
            // together with the language id from AppData.
            menudataViewModel.submitJoinNow(
                selectedSalutStr,
                firstName,
                lastName,
                mobileNumber,
                email,
                cityName,
                selectedCountry.toString(),
                appData!!.getLanguageId()
            )

        }
    }
}
