/*
 * Runs account activation. The screen takes a token and card number from the launching intent and
 * sends activation step one, whose success shows a one-time-password-sent toast. It then collects
 * six single-character OTP boxes plus a new six-digit PIN and its confirmation. A submit first
 * validates on the device and then asks the view model for keys; the keys observer encrypts the
 * PIN with them and sends step two with the OTP kept in sb. The observers drive one progress
 * dialog and the toasts, and they open a blocking dialog that returns to LoginActivity on success
 * or when the account is already active. The inner watcher and key listener move focus between the
 * OTP boxes, and updateTextFields restyles the boxes as they fill.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ralmemex.dep.R
import com.ralmemex.dep.securities.Encyrption
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.Constants
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel
import java.util.Locale

/**
 * Form state lives here. loginViewModel and editTexts are set only in the onCreate branch where
 * the user is not logged in and both token and cardNo are non-empty, so the observers, listeners
 * and submit paths that use them exist only in that branch.
 */
class ActivateAccount : AppCompatActivity() {

    /**
     * Set true just before setup in onCreate, so the wiring below runs at most once for this
     * instance.
     */
    var alreadyAdded = false
    /**
     * Copied from the launching intent and sent with both activation steps.
     */
    var token:String = ""
    var cardNo:String = ""
    /**
     * The six OTP boxes in the order text1 to text6; each watcher and key listener uses its index
     * in this list.
     */
    lateinit var editTexts: ArrayList<EditText>
    /**
     * The OTP joined from the six boxes. It is rebuilt on every submit and read later by the keys
     * observer.
     */
    lateinit var sb: StringBuilder
    /**
     * The single progress dialog, or null when none is showing; showLoading and hideLoading both
     * rely on this.
     */
    var dialog: AlertDialog? = null
    lateinit var loginViewModel: LoginViewModel
    /**
     * Wraps the base context in the stored language's locale before the activity attaches, so
     * every string resource this screen loads resolves in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = AppData(newBase)
        val lang = prefs.getLocalLang()
        val locale = Locale(lang)
        val context: Context = ContextWrapper.wrap(newBase, locale)
        super.attachBaseContext(context)
    }
    /**
     * Back goes to LoginActivity with SINGLE_TOP, which reuses an instance already on top instead
     * of stacking a new one, and then this screen finishes.
     */
    override fun onBackPressed() {
        val intent= Intent(this@ActivateAccount,LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Every outcome dialog goes through here. isWarning hides the icon and uses wTitil as the
     * heading. An empty btnTitle falls back to btn_ok. The dialog cannot be cancelled, so its Done
     * button is the only way out, and it always leads to LoginActivity.
     */
    fun showSuccessDialog(msg: String, isWarning: Boolean = false, wTitil: String = "", btnTitle: String = "") {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
        val builder = AlertDialog.Builder(this).setView(dialogView)
        val dialog = builder.show()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (isWarning) {
            dialog.findViewById<ImageView>(R.id.iconImage).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.thanksTxt).text = wTitil
        }
        if(btnTitle!="")
        {
            dialog.findViewById<Button>(R.id.dialogDoneBtn).text = btnTitle
        }else{
            dialog.findViewById<Button>(R.id.dialogDoneBtn).text =getString(R.string.btn_ok)
        }
        dialog.findViewById<TextView>(R.id.dialog_message).text = msg
        dialog.setCancelable(false)
        dialog.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this@ActivateAccount, LoginActivity::class.java)
            // CLEAR_TOP closes whatever sits above an existing LoginActivity, so the user lands
            // back on login rather than on this form.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }
    /**
     * Sends activation step one with the card number, token and stored language id. It is called
     * once after setup and again each time the createAnAccount button is pressed.
     */
    fun loadOtp(){
        loginViewModel.actiavteMemberShipStep1(cardNo, token, AppData(this).getLanguageId())
    }
    /**
     * All observers use this activity as the lifecycle owner, so they stop delivering once the
     * screen is destroyed.
     */
    fun observeViewModel() {
        loginViewModel.loginKeysData.observe(this, Observer { response ->
            // Keys handed again to a recreated screen belong to a submit of the old one.
            if (!this::sb.isInitialized) return@Observer
            // On success the new PIN is encrypted using value1 and value2 from the keys response.
            // Step two then receives cardNo, token, the OTP in sb and the encrypted PIN.
            if (response.success == true) {
                val encryptedpin =
                    Encyrption().trytest(response.value1, findViewById<EditText>(R.id.newPin).text.toString(), response.value2)
                // Reuses sb from validateAndSubmit of this screen; getKeys is only called from
                // there, after sb has been rebuilt.
                loginViewModel.actiavteMemberShipStep2(cardNo, token, sb.toString(),encryptedpin, AppData(this).getLanguageId())

            } else {
                Toast.makeText(this@ActivateAccount, getString(R.string.common_server_error), Toast.LENGTH_LONG).show()
            }
        })
        // The step-one reply either confirms that the OTP was sent or explains why it could not be
        // sent.
        loginViewModel.activateMembershipStep1.observe(this, Observer { response ->
            if (response.success == true) {
                Toast.makeText(
                    this@ActivateAccount,
                    getString(R.string.one_time_password_sent),
                    Toast.LENGTH_SHORT
                ).show()
                hideLoading()
            } else if (response.message != "") {
                // This compares the raw server message, not its translation, against a fixed text.
                // A match shows the already-activated warning dialog, which sends the user back to
                // login.
                if(response.message.equals("Already Activated"))
                {
                    val msg = getString(R.string.already_activated_txt)
                    val wTitle = getString(R.string.already_activated_title)
                    showSuccessDialog(msg, true, wTitle)
                }
                else {
                    // The text shown is chosen in this order: the translation, then the raw
                    // message, then the generic server error. For example, an empty translation
                    // with the message "Invalid card" shows "Invalid card".
                    val messageToShow =
                        if (response.message_translation != null && response.message_translation != "")
                            response.message_translation
                        else if (response.message != null && response.message != "")
                            response.message
                        else
                            getString(R.string.common_server_error)

                    Toast.makeText(this@ActivateAccount, messageToShow, Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        })
        // A successful step two opens the success dialog, whose button returns to login. A failure
        // picks its toast text with the same fallback order as step one.
        loginViewModel.activateMembershipStep2.observe(this, Observer { response ->
            if (response.success == true) {
                val msg = getString(R.string.common_pin_change_successfull)
               showSuccessDialog(msg)
            } else {

                val messageToShow =
                    if (response.message_translation != null && response.message_translation != "")
                        response.message_translation
                    else if (response.message != null && response.message != "")
                        response.message
                    else
                        getString(R.string.common_server_error)

                Toast.makeText(this@ActivateAccount, messageToShow, Toast.LENGTH_LONG).show()
            }
        })
        // An empty error message is ignored. Otherwise the connectivity check decides between a
        // server-error toast and a network-unavailable toast, and any progress dialog is closed.
        loginViewModel.errorMessage.observe(this@ActivateAccount, Observer { message ->
            if (message != "") {
                if (Network_status().isOnline(this)) {
                    if (message != "") {
                        Toast.makeText(this@ActivateAccount, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@ActivateAccount, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                }
                hideLoading()
            }
        })
        // Any value other than true, including null, hides the progress dialog.
        loginViewModel.loading.observe(this@ActivateAccount, Observer { isLoading ->
            if (isLoading == true) {
                showLoading()
            } else {
                hideLoading()
            }
        })
    }
    fun showErrorMessage(message:String){
        Toast.makeText(this@ActivateAccount, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * The checks run in order: six OTP characters, then a PIN length of six, then the confirmation
     * matching the PIN. Only when all three pass does it call getKeys. For example, boxes holding
     * "12345" with one box empty give a length of 5, so the invalid-OTP toast appears and nothing
     * is sent.
     */
    fun validateAndSubmit(){
        sb = StringBuilder()
         sb.append(findViewById<EditText>(R.id.text1).getText())
         sb.append(findViewById<EditText>(R.id.text2).getText())
         sb.append(findViewById<EditText>(R.id.text3).getText())
         sb.append(findViewById<EditText>(R.id.text4).getText())
         sb.append(findViewById<EditText>(R.id.text5).getText())
         sb.append(findViewById<EditText>(R.id.text6).getText())
        // The watcher keeps each box to at most one character, so the length reaches six only when
        // every box is filled.
        if (sb.toString().length != 6)
        {
            showErrorMessage(getString(R.string.validation_invalid_otp))
        }
        else if(findViewById<EditText>(R.id.newPin).text.length!=6)
        {
            showErrorMessage(getString(R.string.validation_invalid_pin_no))
        }
        else if(findViewById<EditText>(R.id.confrimPin).text.toString()!=findViewById<EditText>(R.id.newPin).text.toString())
        {
            showErrorMessage(getString(R.string.validation_confirm_pin))
        }else{
            // The reply arrives in the loginKeysData observer, which continues with step two.
            loginViewModel.getKeys()
        }
    }
    fun showLoading() {
        // Because an existing dialog is kept, repeated loading signals never stack a second
        // dialog.
        if (dialog != null) return // Avoid duplicate showing

        val dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        val builder = AlertDialog.Builder(this).setView(dialogView)
        dialog = builder.show()
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Clearing the reference lets the next showLoading build a fresh dialog.
     */
    fun hideLoading() {
        dialog?.dismiss()
        dialog = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_account)

        // The check compares against the shared PasswordTransformationMethod instance. While
        // masked, a tap switches to HideReturnsTransformationMethod so the digits show, and a
        // second tap masks them again.
        findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setOnClickListener {
            if ((findViewById<EditText>(R.id.newPin).transformationMethod == PasswordTransformationMethod.getInstance())) {
                findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setImageResource(R.drawable.hide)
                findViewById<EditText>(R.id.newPin).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            } else {
                findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setImageResource(R.drawable.show)
                findViewById<EditText>(R.id.newPin).setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        }
        findViewById<AppCompatImageView>(R.id.ivShowHidecnfrmPinPsw).setOnClickListener {
            if ((findViewById<EditText>(R.id.confrimPin).transformationMethod == PasswordTransformationMethod.getInstance())) {
                findViewById<AppCompatImageView>(R.id.ivShowHidecnfrmPinPsw).setImageResource(R.drawable.hide)
                findViewById<EditText>(R.id.confrimPin).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            } else {
                findViewById<AppCompatImageView>(R.id.ivShowHidecnfrmPinPsw).setImageResource(R.drawable.show)
                findViewById<EditText>(R.id.confrimPin).setTransformationMethod(PasswordTransformationMethod.getInstance())

            }
        }

        if (!alreadyAdded) {
            // A user who is already logged in sees only a warning dialog, and none of the form is
            // wired, so its buttons do nothing.
            if (AppData(this@ActivateAccount).checkLoggedIn() == true)
            {
                val msg = getString(R.string.already_loggedin_msg)
                val wTitle = getString(R.string.already_logged_in_title)
                val btnTitle = getString(R.string.btn_ok)
                showSuccessDialog(msg, true, wTitle, btnTitle)
            }else{
                alreadyAdded = true
                // A missing extra reads as empty, which the checks below refuse.
                token = intent.getStringExtra("token").orEmpty()
                cardNo = intent.getStringExtra("cardNo").orEmpty()
                // Notification channels exist from API 26, so older versions skip this block.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val name: CharSequence = "GMS_APP_NOTIFICATIONS";
                    val description = "GMS APP NOTIFICATION DetailsS";
                    val important: Int = NotificationManager.IMPORTANCE_DEFAULT;
                    val channel = NotificationChannel("GMS_APP_NOTIFICATIONS", name, important);
                    channel.setDescription(description);
                    // Register the channel with the system. You can't change the importance
                    // or other notification behaviors after this.
                    val notificationManager = getSystemService<NotificationManager>(NotificationManager::class.java);
                    notificationManager.createNotificationChannel(channel);

                }
                FirebaseApp.initializeApp(this@ActivateAccount)
                val appData = AppData(this@ActivateAccount)
                // With no stored access token, the device token is stored as the "Not Found"
                // placeholder.
                if (appData.getAccessToken() == "") {
                    Constants.tokenValue = "Not Found";
                    AppData(this@ActivateAccount).saveDeviceToken("Not Found");
                }

                var tokenString = "";
                editTexts = ArrayList()
                editTexts.add(findViewById(R.id.text1))
                editTexts.add(findViewById(R.id.text2))
                editTexts.add(findViewById(R.id.text3))
                editTexts.add(findViewById(R.id.text4))
                editTexts.add(findViewById(R.id.text5))
                editTexts.add(findViewById(R.id.text6))



                // Each box gets a watcher and a key listener bound to its position, so index 0
                // knows it is first and index 5 knows it is last.
                for (i in editTexts.indices) {
                    editTexts[i].addTextChangedListener(PinTextWatcher(i))
                    editTexts[i].setOnKeyListener(PinOnKeyListener(i))

                }

                // A stored device token is reused unless it is empty or the placeholder. Otherwise
                // Firebase is asked for one asynchronously, and the outcome is written to
                // Constants.tokenValue and to storage.
                if (appData.getDeviceToken() != "" && appData.getDeviceToken() != "Not Found") {
                    Constants.tokenValue = appData.getDeviceToken()
                } else {

                    // A completion that is not successful also records the placeholder, so the
                    // stored value is never left empty after this request.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                tokenString = task.result.toString()
                            } else {
                                tokenString = "Not Found"
                            }
                            Constants.tokenValue = tokenString
                            appData.saveDeviceToken(tokenString)
                        }.addOnFailureListener { e ->
                            tokenString = "Not Found"
                            Constants.tokenValue = tokenString
                            appData.saveDeviceToken(tokenString)

                        }

                }



                // With a missing token or card number, a not-authorized toast appears and both
                // buttons are hidden. No view model is created, so nothing can be sent.
                if(token == ""){
                    Toast.makeText(this@ActivateAccount, getString(R.string.not_authorized), Toast.LENGTH_LONG).show()
                    findViewById<Button>(R.id.memberLogin).visibility =View.GONE
                    findViewById<Button>(R.id.createAnAccount).visibility =View.GONE
                }else if(cardNo == ""){
                    Toast.makeText(this@ActivateAccount, getString(R.string.not_authorized), Toast.LENGTH_LONG).show()
                    findViewById<Button>(R.id.memberLogin).visibility =View.GONE
                    findViewById<Button>(R.id.createAnAccount).visibility =View.GONE
                }else{
                    // ViewModelProvider scopes the model to this activity, and observeViewModel
                    // must run before loadOtp so the step-one reply is observed.
                    loginViewModel =  ViewModelProvider(this).get(LoginViewModel::class.java)
                    observeViewModel()
                    // Pressing Done on the confirmation field submits the form and hides the
                    // keyboard. Returning false lets the field carry out its default handling as
                    // well.
                    findViewById<EditText>(R.id.confrimPin).setOnEditorActionListener(object :
                        TextView.OnEditorActionListener {
                        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                validateAndSubmit()
                                var  imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0)

                            }
                            return false
                        }
                    })
                    loadOtp()
                    findViewById<Button>(R.id.memberLogin).setOnClickListener{
                        validateAndSubmit()
                    }
                    findViewById<Button>(R.id.createAnAccount).setOnClickListener{
                        // The second button sends step one again, which requests another OTP for
                        // the same card and token.
                        loadOtp()
                    }
                    findViewById<TextView>(R.id.toolbar_title).setOnClickListener{
                        onBackPressed()
                    }
                }
            }
        }
    }
    /**
     * Keeps each OTP box to a single character and moves focus forward or back. With six boxes,
     * index 0 is marked first and index 5 is marked last. editTexts must already hold every box
     * when this is built, because the init block reads its size.
     */
    inner class PinTextWatcher(private val currentIndex: Int) : TextWatcher {
        private var isFirst = false
        private var isLast = false
        private var newTypedString = ""

        init {
            newTypedString = ""
            if (currentIndex == 0) {
                this.isFirst = true
            } else if (currentIndex == editTexts.size - 1) {
                this.isLast = true
            }
        }


        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Only the newly inserted characters are captured, with anything up to a space trimmed
            // off. For example, pasting "123456" into box 0 gives "123456" here.
            newTypedString = s.subSequence(start, start + count).toString().trim { it <= ' ' }
        }

        override fun afterTextChanged(s: Editable) {
            // A paste of several characters is cut to its first one.
            var text = newTypedString

            /* Detect paste event and set first char */
            if (text.length > 1) text = text[0].toString()


            // The listener is removed during setText so that this replacement does not call the
            // watcher again recursively.
            editTexts[currentIndex].removeTextChangedListener(this) // Remove listener
            // The whole box is replaced by the new character, so typing over a filled box
            // overwrites it. For example, "3" followed by a typed "7" leaves "7". A deletion
            // inserts nothing, so the box becomes empty.
            editTexts[currentIndex].setText(text)
            editTexts[currentIndex].setSelection(text.length) // Set cursor to end
            editTexts[currentIndex].addTextChangedListener(this) // Re-add listener


            // A single character moves focus to the next box and an empty box moves it to the
            // previous one. The first and last boxes stop at the ends.
            if (text.length == 1) moveToNext() else if (text.length == 0) moveToPrevious()
            updateTextFields()
        }

        private fun moveToNext() {
            if (!isLast) editTexts[currentIndex + 1].requestFocus()
            isAllEditTextsFilled
        }

        private fun moveToPrevious() {
            if (!isFirst) editTexts[currentIndex - 1].requestFocus()
        }

        /**
         * True only when no box is blank after trimming.
         */
        private val isAllEditTextsFilled: Boolean
            get() {
                for (editText in editTexts) if (editText.text.toString().trim { it <= ' ' }
                        .isEmpty()) return false
                return true
            }

        /**
         * Hides the soft keyboard using whichever view currently has focus, if any view does.
         */
        private fun hideKeyboard() {
            if (currentFocus != null) {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0
                )
            }
        }
    }

    /**
     * Deleting from a box that is already empty changes no text, so the watcher never runs. This
     * listener moves focus back instead, and returning false leaves the key to the field's default
     * handling.
     */
    inner class PinOnKeyListener(private val currentIndex: Int) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL && event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (editTexts[currentIndex].text.toString().isEmpty()) {
                    // An empty box moves focus back on delete, unless it is the first one
                    if (currentIndex != 0) editTexts[currentIndex - 1].requestFocus()
                }
            }
            return false
        }
    }
    /**
     * Gives empty boxes the white background and filled boxes the yellow one. Each box's padding
     * is read first and restored afterwards, because setting a background resource can replace the
     * padding with the drawable's own.
     */
    fun updateTextFields() {
        val editTextArrayList = ArrayList<EditText>()
        editTextArrayList.add(findViewById(R.id.text1))
        editTextArrayList.add(findViewById(R.id.text2))
        editTextArrayList.add(findViewById(R.id.text3))
        editTextArrayList.add(findViewById(R.id.text4))
        editTextArrayList.add(findViewById(R.id.text5))
        editTextArrayList.add(findViewById(R.id.text6))
        for (i in editTextArrayList.indices) {
            val pb = editTextArrayList[i].paddingBottom
            val pT = editTextArrayList[i].paddingTop
            val pR = editTextArrayList[i].paddingRight
            val pL = editTextArrayList[i].paddingLeft
            if (editTextArrayList[i].text.toString() == "") {
                editTextArrayList[i].setBackgroundResource(R.drawable.rounded_corner_ultra_white_with_shadow)
            } else editTextArrayList[i].setBackgroundResource(R.drawable.rounded_corner_ultra_yellow_with_shadow)
            editTextArrayList[i].setPadding(pL, pT, pR, pb)
        }


    }
}
