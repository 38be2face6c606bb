/*
 * Runs the PIN-reset screen: the user types a six-character code into six one-character boxes,
 * then enters a new PIN twice. validateAndSubmit checks the input and asks LoginViewModel for
 * keys. The loginKeysData observer passes those keys and the new PIN through Encyrption().trytest,
 * then calls forgotPINSubmit with crmId, apiToken and the code. The forgotPINSubmitMsg observer
 * either opens a success dialog that leads to LoginActivity or shows a toast chosen by status. The
 * keys observer reads sb, which only validateAndSubmit fills, so a submit must come before any
 * keys result.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralmemex.dep.R
import com.ralmemex.dep.securities.Encyrption
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.util.Locale

class ForgotPINSubmit : AppCompatActivity() {
    /**
     * Holds the progress dialog while it is shown. When it is non-null, showLoading does nothing,
     * and hideLoading dismisses it and sets it back to null.
     */
    var dialog: AlertDialog? = null
    var crmId = ""
    var apiToken = ""
    /**
     * Stays empty when the "voucherToken" extra is absent. The success dialog passes it to
     * LoginActivity as the "token" extra.
     */
    var voucherToken = ""
    /**
     * Becomes true once the setup block in onCreate has run for this instance.
     */
    var alreadyAdded = false
    lateinit var loginViewModel: LoginViewModel
    lateinit var editTexts: ArrayList<EditText>
    /**
     * Holds the code built by the latest validateAndSubmit. The loginKeysData observer reads it
     * later.
     */
    lateinit var sb: StringBuilder

    /**
     * Wraps the base context in the language stored in AppData, so resources on this screen
     * resolve in that locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            ContextWrapper.wrap(
                newBase,
                Locale(AppData(newBase).getLocalLang())
            )
        )
    }

    /**
     * The early return stops repeated loading=true events from stacking dialogs. The dialog cannot
     * be cancelled, so the user cannot dismiss it while a request runs. The transparent window
     * background leaves only the progress_dialog layout visible.
     */
    fun showLoading() {
        if (dialog != null) {
            return
        }
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.progress_dialog, null)
        builder.setView(view)
        dialog = builder.show()!!
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideLoading() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pinsubmit)
        // Tests whether newPin currently uses the shared password transformation instance. If it
        // does, the field switches to HideReturnsTransformationMethod, which shows the digits, and
        // the icon changes to hide. Otherwise the field is masked again and the icon changes to
        // show.
        findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setOnClickListener {
            if (findViewById<EditText>(R.id.newPin).transformationMethod.equals(
                    PasswordTransformationMethod.getInstance()
                )
            ) {
                findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setImageResource(R.drawable.hide)
                //Show Password
                findViewById<EditText>(R.id.newPin).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<AppCompatImageView>(R.id.ivShowHideNewPinPsw).setImageResource(R.drawable.show)
                //Hide Password
                findViewById<EditText>(R.id.newPin).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        // Does the same show or hide toggle for the confirmation field and its own icon.
        findViewById<AppCompatImageView>(R.id.ivShowHideConfirmPinPsw).setOnClickListener {
            if (findViewById<EditText>(R.id.confrimPin).transformationMethod.equals(
                    PasswordTransformationMethod.getInstance()
                )
            ) {
                findViewById<AppCompatImageView>(R.id.ivShowHideConfirmPinPsw).setImageResource(R.drawable.hide)
                //Show Password
                findViewById<EditText>(R.id.confrimPin).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<AppCompatImageView>(R.id.ivShowHideConfirmPinPsw).setImageResource(R.drawable.show)
                //Hide Password
                findViewById<EditText>(R.id.confrimPin).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }


        if (alreadyAdded == false) {
            // A click on the resendButton view returns to the previous screen through
            // onBackPressed.
            val imgBtn = findViewById<Button>(R.id.resendButton)
            imgBtn.setOnClickListener {
                onBackPressed()
            }


            alreadyAdded = true
            // crmId and apiToken are required extras. If either is missing, the !! throws and
            // onCreate fails.
            crmId = intent.getStringExtra("crmId")!!
            apiToken = intent.getStringExtra("apiToken")!!


            // voucherToken is optional. When it is absent, the !! throws NullPointerException, and
            // the catch sets it to "".
            try {
                voucherToken = intent.getStringExtra("voucherToken")!!
            } catch (e: Exception) {
                voucherToken = ""
            }


            // The position in this list is the box index the listeners capture. text1 is index 0
            // and text6 is index 5, and focus moves to n+1 or n-1 by these indexes.
            editTexts = ArrayList<EditText>()
            editTexts.add(findViewById<EditText>(R.id.text1))
            editTexts.add(findViewById<EditText>(R.id.text2))
            editTexts.add(findViewById<EditText>(R.id.text3))
            editTexts.add(findViewById<EditText>(R.id.text4))
            editTexts.add(findViewById<EditText>(R.id.text5))
            editTexts.add(findViewById<EditText>(R.id.text6))

            val length = editTexts.size
            if (length > 0) {
                for (n in 0 until length) {
                    editTexts[n].addTextChangedListener(PinTextWatcher(n))
                    editTexts[n].setOnKeyListener(PinOnKeyListener(n))
                }
            }

            findViewById<Button>(R.id.submitPinBtn).setOnClickListener {
                validateAndSubmit()
            }

            // The observers are registered right after the view model is obtained, so the results
            // of getKeys and forgotPINSubmit reach this screen.
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            observeViewModel()


            // Pressing Done on the confirmation field submits and hides the keyboard. Returning
            // false leaves the action unconsumed, so the default editor handling still runs.
            findViewById<EditText>(R.id.confrimPin).setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit()
                    val inputManager =
                        view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
                false
            })
        }


    }


    /**
     * Looks up the six boxes again and gives each one a background. Empty boxes get the white
     * drawable and filled boxes get the yellow one. Each box's padding is read before the change
     * and set again afterwards, because setBackgroundResource can replace padding with the
     * drawable's own.
     */
    fun updateTextFields() {
        val mEditTexts = java.util.ArrayList<EditText>()
        mEditTexts.add(findViewById<EditText>(R.id.text1))
        mEditTexts.add(findViewById<EditText>(R.id.text2))
        mEditTexts.add(findViewById<EditText>(R.id.text3))
        mEditTexts.add(findViewById<EditText>(R.id.text4))
        mEditTexts.add(findViewById<EditText>(R.id.text5))
        mEditTexts.add(findViewById<EditText>(R.id.text6))


        val length = mEditTexts.size
        if (length > 0) {
            for (n in 0 until length) {
                val p_bottom = mEditTexts[n].paddingBottom
                val p_top = mEditTexts[n].paddingTop
                val p_right = mEditTexts[n].paddingRight
                val p_left = mEditTexts[n].paddingLeft
                if (mEditTexts[n].text.toString() == "") {
                    mEditTexts[n].setBackgroundResource(R.drawable.rounded_corner_ultra_white_with_shadow)
                } else {
                    mEditTexts[n].setBackgroundResource(R.drawable.rounded_corner_ultra_yellow_with_shadow)
                }
                mEditTexts[n].setPadding(
                    p_left,
                    p_top,
                    p_right,
                    p_bottom
                )
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun showBackScreen(view: View) {
        onBackPressed()
    }

    /**
     * The success dialog cannot be cancelled, so the Done button is the only way out. Done
     * dismisses it, opens LoginActivity with voucherToken as "token", and finishes this screen.
     */
    fun showSuccessDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view: View =
            inflater.inflate(R.layout.forgotpin_confrimation_dialog, null)
        builder.setView(view)
        val dialog = builder.show()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.dialog_message).setText(msg)
        dialog.findViewById<Button>(R.id.dialogDoneBtn).setText(getString(R.string.title_sign_in))

        dialog!!.setCancelable(false);
        dialog.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener(View.OnClickListener() {
            dialog.dismiss()


            var intent = Intent(this, LoginActivity::class.java)
            // If LoginActivity is already in the task, CLEAR_TOP removes the activities above it
            // rather than stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("token", voucherToken)
            startActivity(intent)
            finish()


        })


    }


    /**
     * Joins the six boxes into sb. The watcher keeps each box to at most one character, so a
     * length of 6 means every box is filled: five filled boxes give length 5 and the invalid-code
     * message. The checks run in order: code, new PIN length of 6, then a match with the
     * confirmation. Only the first failure is shown.
     */
    fun validateAndSubmit() {
        sb = StringBuilder()


        sb.append(findViewById<EditText>(R.id.text1).text)
        sb.append(findViewById<EditText>(R.id.text2).text)
        sb.append(findViewById<EditText>(R.id.text3).text)
        sb.append(findViewById<EditText>(R.id.text4).text)
        sb.append(findViewById<EditText>(R.id.text5).text)
        sb.append(findViewById<EditText>(R.id.text6).text)


        if (sb.length != 6) {
            val message = getString(R.string.validation_invalid_otp)
            showErrorMessage(message)
        } else if (findViewById<EditText>(R.id.newPin).text.length != 6) {
            val message = getString(R.string.validation_invalid_pin_no)
            showErrorMessage(message)
        } else if (findViewById<EditText>(R.id.confrimPin).text.toString() != findViewById<EditText>(
                R.id.newPin
            ).text.toString()
        ) {
            val message = getString(R.string.validation_confirm_pin)
            showErrorMessage(message)
        } else {
            // Only starts the key request. The PIN itself is submitted in the loginKeysData
            // observer.
            loginViewModel.getKeys()
        }

    }

    fun observeViewModel() {
        loginViewModel.loginKeysData.observe(this, Observer {

            if (it.success == true) {
                // value1, the new PIN and value2 go to trytest, and its result is sent as the PIN
                // together with the code held in sb.
                val encryptedPin = Encyrption().trytest(
                    it.value1,
                    findViewById<EditText>(R.id.newPin).text.toString(),  //PIN
                    it.value2
                )
                loginViewModel.forgotPINSubmit(crmId, apiToken, sb.toString(), encryptedPin)


            } else {
                val message = getString(R.string.common_server_error)
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

            }


        })
        loginViewModel.forgotPINSubmitMsg.observe(this) {
            if (it.success == true) {
                val message = getString(R.string.common_pin_change_successfull)
                showSuccessDialog(message)
            } else {
                var message = ""
                // The status code only picks the message when the response carries error messages;
                // with a missing or empty list every status falls back to the generic server error.
                if (!it.errorMessages.isNullOrEmpty()) {

                    if (it.status == 404) {
                        message = getString(R.string.error_message_customer_not_found)
                    } else if (it.status == 429) {
                        message = getString(R.string.error_too_many_requests)
                    } else if (it.status == 403) {
                        message = getString(R.string.error_invalid_otp)
                    } else {
                        message = getString(R.string.common_server_error)

                    }

                } else {
                    message = getString(R.string.common_server_error)
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
        // When the device is online, a non-empty message shows the generic server error and closes
        // the loading dialog, while "" is ignored. When it is offline, the network message is
        // shown whatever the value is.
        loginViewModel.errorMessage.observe(this) {

            var net = Network_status()
            if (net.isOnline(this)) {
                if (it != "") {
                    val message = getString(R.string.common_server_error)
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            } else {
                val message = getString(R.string.networknotavailable)
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                hideLoading()
            }


        }
        // The loading flag drives the single progress dialog: true shows it and anything else
        // hides it.
        loginViewModel.loading.observe(this) {
            if (it == true) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    fun showErrorMessage(message: String) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    }


    fun getToken() {


    }


    // Listen for changes in EditTexts
    inner class PinTextWatcher(private val currentIndex: Int) : TextWatcher {
        /**
         * Holds the characters inserted by the latest change, with whitespace and control
         * characters trimmed.
         */
        private var newTypedString = ""

        private var isFirst = false
        private var isLast = false

        /**
         * The else-if means index 0 is only ever marked first. With six boxes, index 5 is marked
         * last.
         */
        init {
            newTypedString = ""
            if (currentIndex == 0) this.isFirst =
                true else if (currentIndex == editTexts.size - 1) this.isLast =
                true
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Takes the inserted range from start to start + count. A deletion has count 0, so the
            // result is "".
            newTypedString = s.subSequence(start, start + count).toString().trim { it <= ' ' }
        }

        override fun afterTextChanged(s: Editable) {
            // For example, pasting "123456" into any box leaves only "1" there, and the other
            // digits are not spread to the other boxes.
            if (newTypedString.length > 1) { //If user paste full OTP into first text view
                newTypedString = newTypedString[0].toString() //Keep only the first character in this text view
            }

            // The listener is removed around setText so that this rewrite does not call
            // afterTextChanged again. The cursor is then placed at the end.
            editTexts[currentIndex].removeTextChangedListener(this)
            // Replaces the whole box with the new character. Typing "2" into a box holding "1"
            // leaves "2", so a box never holds two characters.
            editTexts[currentIndex].setText(newTypedString)
            editTexts[currentIndex].setSelection(newTypedString.length)
            editTexts[currentIndex].addTextChangedListener(this)

            // One character moves focus forward, unless this is the last box. Emptying the box
            // moves focus back, unless this is the first box.
            if (newTypedString.length == 1)
                moveToNext()
            else if (newTypedString.length == 0)
                moveToPrevious()
            updateTextFields()
        }

        private fun moveToNext() {
            if (!isLast)
                editTexts[currentIndex + 1].requestFocus()

            isAllEditTextsFilled

        }

        private fun moveToPrevious() {
            if (!isFirst) {
                editTexts[currentIndex - 1].requestFocus()
            }
        }

        /**
         * True only when no box is blank after trimming.
         */
        private val isAllEditTextsFilled: Boolean
            get() {
                for (editText in editTexts) if (editText.text.toString().trim { it <= ' ' }.length == 0) return false
                return true
            }

        /**
         * Hide Keyboard
         */
        private fun hideKeyboard() {
            // Hides the soft keyboard for the window of the focused view, and does nothing when no
            // view has focus.
            if (this@ForgotPINSubmit.currentFocus != null) {
                val inputMethodManager =
                    this@ForgotPINSubmit.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    this@ForgotPINSubmit.currentFocus!!.windowToken, 0
                )
            }
        }
    }

    // Move focus back on delete in an empty field
    inner class PinOnKeyListener(private val currentIndex: Int) :
        View.OnKeyListener {
        /**
         * Deleting in a box that is already empty changes no text, so PinTextWatcher never fires.
         * This listener moves focus back one box instead, except at index 0. It reacts only to
         * ACTION_DOWN, so each press moves one step. It returns false so the key still gets its
         * default handling.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

            if (keyCode == KeyEvent.KEYCODE_DEL && event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (editTexts[currentIndex].text.toString().length == 0 && currentIndex != 0) editTexts[currentIndex - 1].requestFocus()
            }
            return false
        }
    }
}
