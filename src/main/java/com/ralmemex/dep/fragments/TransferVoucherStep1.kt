/*
 * Lets the user transfer some of a voucher's active units to a recipient identified by first name
 * and phone number, gated by a PIN of at least six characters. Setup runs once per view in
 * onStart, guarded by alreadyLoaded, which onCreateView resets. The transfer button validates the
 * form, sets keysStep1 and asks loginViewModel for keys; the keys observer combines them with the
 * PIN and calls checkValidPIN, and a successful check shows the confirmation dialog. Confirming
 * clears keysStep1 and fetches keys again, so the same observer now calls voucherTransferStep1. A
 * successful transfer replaces the screen with TransferVoucherCongratulation. The phone number,
 * PIN and first name captured on the tap are reused by every later step.
 */
package com.ralmemex.dep.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.ralmemex.dep.R
import com.ralmemex.dep.model.VoucherRedemptionStep1ResResult
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.securities.Encyrption
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.CommonUtils
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Expects to be built through newInstance and hosted by DashboardContainer, which several methods
 * cast the activity to for the top bar and loading indicator.
 */
class TransferVoucherStep1 : Fragment() {
    /**
     * Decoded from the "voucherID" argument in onCreate; because it is lateinit, reading it
     * without that argument throws.
     */
    lateinit var voucherData: VoucherStatementDataDetails
    private var listener: OnFragmentInteractionListener? = null
    /**
     * onStart runs every time the fragment becomes visible, so this flag keeps listeners,
     * observers and the image load from being set up twice for the same view.
     */
    var alreadyLoaded: Boolean = false
    var ccp: CountryCodePicker? = null
    lateinit var appData: AppData
    lateinit var menudataViewModel: UserdataViewModel
    lateinit var loginViewModel: LoginViewModel
    lateinit var mAlertDialog: AlertDialog
    /**
     * Picks the branch in the single loginKeysData observer: true means the next keys response
     * validates the PIN, false means it performs the transfer.
     */
    var keysStep1: Boolean = false
    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * answer.
     */
    val PERMISSIONS_REQUEST_READ_CONTACTS = 100
    /**
     * phoneNumber, pinNumber and txtFirstNameTxt are captured when the transfer button is tapped
     * and read again by the dialog and the keys observer.
     */
    var phoneNumber: String = ""
    var pinNumber: String = ""
    var txtFirstNameTxt: String = ""
    /**
     * Captured from the picker before the user changes anything, then handed back to it when a
     * picked contact's number does not validate.
     */
    var defaultCountryCode: String = ""
    /**
     * Set from the spinner just before the transfer request and passed on to the congratulation
     * screen.
     */
    var totalVouhcerCount = 0;

    /**
     * Image name from the "imageName" argument; it is null when that key is absent.
     */
    private var imagePath:String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read only when present; the JSON is turned back into the voucher object
        // that newInstance serialised.
        arguments?.let {
            voucherData =
                Gson().fromJson(it.getString("voucherID"), VoucherStatementDataDetails::class.java)
            imagePath=it.getString("imageName")
        }
    }


    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_transfer_voucher),false)
        FragmentFirebaseAnlytics().addScreenTime(this@TransferVoucherStep1::class.simpleName.toString(),requireContext())
    }


    override fun onStart() {
        super.onStart()

        // Lives outside the alreadyLoaded guard, so it is set again on every start;
        // setOnClickListener replaces the previous listener rather than adding a second one.
        view!!.findViewById<AppCompatImageView>(R.id.ivShowHidePsw).setOnClickListener {

            // Masked state is detected by comparing with the shared PasswordTransformationMethod
            // instance; when masked the PIN is revealed and the icon switches, otherwise it is
            // masked again.
            if (view!!.findViewById<EditText>(R.id.txtPropertyPin).transformationMethod ==
                PasswordTransformationMethod.getInstance()) {
                view!!.findViewById<AppCompatImageView>(R.id.ivShowHidePsw).setImageResource(R.drawable.hide)
                view!!.findViewById<EditText>(R.id.txtPropertyPin).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
               view!!.findViewById<AppCompatImageView>(R.id.ivShowHidePsw).setImageResource(R.drawable.show)
                view!!.findViewById<EditText>(R.id.txtPropertyPin).transformationMethod = PasswordTransformationMethod.getInstance()
            }


        }

        if (!alreadyLoaded) {
            ccp = view!!.findViewById(R.id.countryCodePicker)
            // Registering the phone field lets the picker parse it, which is what fullNumber and
            // isValidFullNumber read later.
            ccp!!.registerCarrierNumberEditText(view!!.findViewById(R.id.txtPhone))
            ccp!!.setNumberAutoFormattingEnabled(true)
            // Language id "9" selects English for the picker; any other id selects Traditional
            // Chinese. The same "9" test chooses wording and date formats across this fragment.
            if (AppData(context).getLanguageId() == "9") {
                ccp!!.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH)
            } else {
                ccp!!.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL)
            }
            defaultCountryCode = ccp!!.defaultCountryCode

            // Quantity choices run from 1 to the active count, so active "3" gives "1", "2", "3".
            // With a null or non-positive count no adapter is set.
            val cusArrList: ArrayList<String> = arrayListOf()
            if (voucherData.active != null) {
                if (voucherData.active!!.toInt() > 0) {
                    for (i in 1 until voucherData.active!!.toInt() + 1) {
                        cusArrList.add(i.toString())
                    }
                    this.setUpAdapter(cusArrList, view!!.findViewById(R.id.txtQuantity))
                }
            }
            ccp!!.setPhoneNumberValidityChangeListener { isValidNumber ->
            }

            // Each time the picker's country dialog opens, its title and search hint are replaced
            // with this app's strings.
            ccp!!.setDialogEventsListener(object : CountryCodePicker.DialogEventsListener {
                override fun onCcpDialogOpen(dialog: Dialog?) {

                    (dialog!!.findViewById(R.id.textView_title) as TextView).text =
                        getString(R.string.label_choose_country)
                    (dialog.findViewById(R.id.editText_search) as TextView).hint =
                        getString(R.string.search_hint_txt)
                }

                override fun onCcpDialogDismiss(dialogInterface: DialogInterface?) {
                }

                override fun onCcpDialogCancel(dialogInterface: DialogInterface?) {
                }

            })


            // Set before observers are attached, so a second onStart on the same view skips this
            // whole block.
            alreadyLoaded = true
            appData = AppData(context)

            // Scoped to this fragment, so the transfer result and loading state are not shared
            // with other screens.
            menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
            // Must come after both view models exist: loginViewModel is created in onCreateView
            // and menudataViewModel on the line above.
            observeViewModel()
            // fillDetails reads appData, so it has to run after appData is assigned above.
            fillDetails(voucherData)

            // The image is loaded into a custom target; the safe call and try block keep a late
            // result from failing once the view is gone.
            if(imagePath!=""){
                var imageUrl = "https://vouchers.example/assets/uploads/voucher/$imagePath"
                    Glide.with(requireContext())
                        .load(imageUrl)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                try {
                                    view?.findViewById<ImageView>(R.id.image)?.setImageDrawable(resource)
                                }catch (ex:Exception){ }
                            }
                        })

            }

            // A tap on the right-hand drawable of the phone field opens the contact picker
            view!!.findViewById<EditText>(R.id.txtPhone).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                        // right-hand icon. A release counts as a tap on it when x is at least
                        // right minus icon width minus 30, e.g. right 1000 and width 48 gives x ≥
                        // 922.
                        var drawableWidth: Int = view!!.findViewById<EditText>(R.id.txtPhone).getCompoundDrawables()[2].bounds.width()
                        if (event.x >= view!!.findViewById<EditText>(R.id.txtPhone).getRight() - drawableWidth - 30) {
                            showContactLIst()
                            // Consuming the event stops the tap from also moving the cursor or
                            // opening the keyboard.
                            return@setOnTouchListener true

                        }
                    }
                // Any other touch is left to the field so normal editing keeps working.
                return@setOnTouchListener false

                }


            // Checks run in order and only the first failure shows a toast; keys are requested
            // only when every check passes.
            view!!.findViewById<Button>(R.id.transferVoucherBtn).setOnClickListener {
                // The picker's full number holds the country code and the carrier number; the
                // dialog adds the plus sign when it shows it.
                phoneNumber = ccp!!.fullNumber
                pinNumber = view!!.findViewById<EditText>(R.id.txtPropertyPin).text.toString()
                txtFirstNameTxt = view!!.findViewById<TextInputEditText>(R.id.txtFirstName).text.toString()
                // All spaces are removed, so "Ann Marie" becomes "AnnMarie" and a name made only
                // of spaces counts as empty.
                txtFirstNameTxt = txtFirstNameTxt.replace(" ", "")


                if (txtFirstNameTxt == "") {
                    Toast.makeText(this.context, getString(R.string.validation_invalid_first_name), Toast.LENGTH_SHORT).show()
                }
                else if (view!!.findViewById<EditText>(R.id.txtPhone).text.toString() == "") {
                    Toast.makeText(this.context, getString(R.string.mobile_number_empty), Toast.LENGTH_SHORT).show()
                } else if (!ccp!!.isValidFullNumber) {
                    Toast.makeText(this.context, getString(R.string.validation_mobile_number), Toast.LENGTH_SHORT).show()
                } else if (pinNumber == "") {
                    Toast.makeText(this.context, getString(R.string.enterPin), Toast.LENGTH_SHORT).show()
                } else if (pinNumber.length < 6) {
                    Toast.makeText(this.context, getString(R.string.validation_invalid_pin_no), Toast.LENGTH_SHORT).show()
                } else {
                    // Routes the coming keys response to the PIN check rather than the transfer.
                    keysStep1 = true
                    loginViewModel.getKeys()
                }
            }

            view!!.findViewById<EditText>(R.id.txtPropertyPin).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the PIN keyboard runs the same validation as the button; returning
                    // false below lets the default action also run.
                    view!!.findViewById<Button>(R.id.transferVoucherBtn).performClick()
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                false
            }
        }
    }

    /**
     * The dropdown colours rows by state: the selected row is yellow with white text, odd
     * positions use Light2GreyColor and even ones LightGreyColor. For example, position 0, when
     * not selected, is drawn on LightGreyColor.
     */
    private fun setUpAdapter(cusArrList: ArrayList<String>, txtView: Spinner) {

        val adapter = object : ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, cusArrList) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                    // Reads the spinner's selection each time a row is drawn, so the highlight
                    // follows the current choice.
                    if (txtView.selectedItemPosition == position) {
                        view.setBackgroundResource(R.color.color_yellow)
                        view.setTextColor(ContextCompat.getColor(context, R.color.white_text_color))
                    } else if (position % 2 == 1) {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
                        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        view.setBackgroundResource(R.color.LightGreyColor)
                    }
                    return view
                }
            }
        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        txtView.adapter = adapter

    }


    /**
     * Reached only after a successful PIN check; the recipient shown is the stored first name
     * (spaces already removed), a space, then the last name field as typed, e.g. "Ann Lee".
     */
    fun showCDialog() {
        var recipientName = ""
        val lastNme = view!!.findViewById<TextInputEditText>(R.id.txtLastName).text

        recipientName = txtFirstNameTxt + " "



        recipientName += "" + lastNme

        val view = LayoutInflater.from(context).inflate(R.layout.voucher_confrimation_dialog, null)
        val builder = AlertDialog.Builder(context).setView(view)
        // show() creates and displays the dialog, so the findViewById calls below can find its
        // views.
        mAlertDialog = builder.show()
        // A transparent window background lets the dialog layout's own shape show through.
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The current date is formatted with the R.string.test pattern for language "9", otherwise
        // with the Taiwan pattern and locale.
        val simpleDateFormat = if (AppData(context).getLanguageId() == "9") {
            SimpleDateFormat(getString(R.string.test))
        } else {
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }
        val currentDate = simpleDateFormat.format(Date())
        mAlertDialog.findViewById<TextView>(R.id.voucher_info_txt)!!.text = getString(R.string.transfer_voucher_redemption_is_a_non_reversible_process)

        // The quantity picked in the spinner chooses the wording: exactly 1 uses the singular
        // voucher string, any other number the plural.
        val txtQantityVar = this.view!!.findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString()
        val quantity: Int = txtQantityVar.toInt()
        if (quantity == 1) {
            mAlertDialog.findViewById<TextView>(R.id.clickOKBtn)!!.text = getString(R.string.transfer_voucher_ok_message)+getString(R.string.space) +quantity+getString(R.string.space)+getString(R.string.voucher)
        } else {
            mAlertDialog.findViewById<TextView>(R.id.clickOKBtn)!!.text = getString(R.string.transfer_voucher_ok_message)+getString(R.string.space) +quantity+getString(R.string.space)+getString(R.string.vouchers)
        }

        // Shows the voucher's full active count, not the quantity being transferred.
        mAlertDialog.findViewById<TextView>(R.id.voucher_balance)!!.text = " " + voucherData.active
        mAlertDialog.findViewById<TextView>(R.id.dialog_vocuherDate)!!.text = " " + currentDate
        mAlertDialog.findViewById<TextView>(R.id.redeemDate)!!.text = getString(R.string.transfer_voucher_transfer_date)

        // Not cancelable, so only the two buttons below can close it.
        mAlertDialog.setCancelable(false)

        val locName = voucherData.descriptionLocal
        val displayName = if (appData.getLanguageId() == "9") {
            voucherData.description
        } else {
            locName
        }


        // Joins the quoted voucher name, the recipient and "+" plus the captured full number into
        // one sentence.
        mAlertDialog.findViewById<TextView>(R.id.diablog_voucherName)!!.text = "\"" + displayName + "\" " + getString(R.string.transfer_voucher_confrimation_details_1)+" " +recipientName+ " " + getString(R.string.transfer_voucher_confrimation_details_2) + " +" + phoneNumber


        mAlertDialog.findViewById<Button>(R.id.dialogCancelBtn)!!.setOnClickListener {
            mAlertDialog.dismiss()
        }
        // Confirming clears keysStep1 and fetches fresh keys, so the keys observer now sends the
        // transfer instead of re-checking the PIN; the host loader is shown while it runs.
        mAlertDialog.findViewById<Button>(R.id.dialogLoginBtn)!!.setOnClickListener {

            keysStep1 = false
            loginViewModel.getKeys()
            mAlertDialog.dismiss()
            (activity as DashboardContainer).showLoading()
        }
    }


    /**
     * The voucher name follows the language rule; the expiry is read as yyyy-MM-dd and shown in
     * the language's pattern, while a null or literal "null" expiry shows "-".
     */
    fun fillDetails(voucherData: VoucherStatementDataDetails) {
        if (appData.getLanguageId() == "9") {
            view!!.findViewById<TextView>(R.id.voucherName)!!.text = voucherData.description
        } else {
            view!!.findViewById<TextView>(R.id.voucherName)!!.text = voucherData.descriptionLocal
        }

        val simpleDateFormat = if (AppData(context).getLanguageId() == "9") {
            SimpleDateFormat(getString(R.string.test))
        } else {
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        view!!.findViewById<TextView>(R.id.expiryDate).text = if (voucherData.expiryDate == null || voucherData.expiryDate == "null") {
            "-"
        } else {
            simpleDateFormat.format(sdf.parse(voucherData.expiryDate!!)).toString()
        }

        view!!.findViewById<TextView>(R.id.voucherCount).text = voucherData.active.toString()

    }

    /**
     * On Android 6 and later the contacts permission is requested at run time, and the picker
     * opens from onRequestPermissionsResult once it is granted; older versions open it directly.
     */
    fun showContactLIst() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf<String>(android.Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
        } else {
            getContactList()
        }
    }

    private fun getContactList() {

        // The phone content type limits the picker to phone entries, which is why onActivityResult
        // reads the Phone NUMBER and CONTACT_ID columns from the returned row.
        val intent: Intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)

        // The result arrives in onActivityResult, which checks only the result code.
        startActivityForResult(intent, 1)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // A denial shows a toast and does not ask again.
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                getContactList()
            } else {
                Toast.makeText(context, getString(R.string.common_contact_permission_required), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Reads the first row of the picked contact and fills the phone and name fields from it; a
     * cancelled pick leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val contactData = data!!.data
            val contentResolver: ContentResolver = requireActivity().applicationContext.contentResolver
            val cursor = contentResolver.query(contactData!!, null, null, null, null)
            if (cursor!!.moveToFirst()) {

                var phoneNum: String = ""
                val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                var hasPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                // HAS_PHONE_NUMBER "1" means the number column is read; otherwise the number stays
                // empty.
                if (hasPhoneNumber.equals("1", ignoreCase = true)) {
                    phoneNum = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    hasPhoneNumber = "true"
                } else {
                    hasPhoneNumber = "false"
                    phoneNum = ""
                }
                if (phoneNum == "" && hasPhoneNumber.toBoolean()) {
                    val pCur = contentResolver!!.query(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id,
                        null,
                        null
                    )
                    if (pCur?.count!! > 1) {
                        while (pCur!!.moveToNext()) {
                            phoneNum = pCur.getString(
                                pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)

                            )
                        }
                        pCur.close()
                    }
                }

                // The display name is split on single spaces: "Ann Lee Smith" gives first name
                // "Ann" and last name "Lee", the rest is dropped, and a one-word name clears the
                // last name.
                val nameList = name.split(" ")
                // Setting the full number lets the picker choose the country from it; if the
                // result is not valid, the country is reset and the raw number is put into the
                // field instead.
                ccp!!.fullNumber = phoneNum
                val checkValidNumber = ccp!!.isValidFullNumber
                if (!checkValidNumber) {
                    ccp!!.setCountryForNameCode(defaultCountryCode)
                    view!!.findViewById<EditText>(R.id.txtPhone).setText(phoneNum)
                }
                view!!.findViewById<TextInputEditText>(R.id.txtFirstName).setText(nameList.get(0))
                if (nameList.size > 1) {
                    view!!.findViewById<TextInputEditText>(R.id.txtLastName).setText(nameList.get(1))
                } else {
                    view!!.findViewById<TextInputEditText>(R.id.txtLastName).setText("")
                }
            }
            cursor.close()
        }

    }


    /**
     * Called with a successful transfer result; reference number and timestamp are required. The
     * timestamp is parsed as "yyyy-MM-dd H:mm:ss" and formatted twice: the date in the language's
     * pattern and the time as "hh:mm a" in the locale CommonUtils returns, so hour 14 minute 5
     * becomes 02:05 with that locale's afternoon marker.
     */
    fun showConfrimation(res: VoucherRedemptionStep1ResResult) {

        val refNo = res.ref!!

        val timestamp = res.timestamp!!
        var dateFormat = "-"
        val simpleDateFormat = if (AppData(context).getLanguageId() == "9") {
            SimpleDateFormat(getString(R.string.test))
        } else {
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd H:mm:ss")
        var resultdate = simpleDateFormat.format(sdf.parse(timestamp))

        val date = if (resultdate == null) dateFormat else resultdate.toString()
        val locale = CommonUtils().getLocal(AppData(context).getLanguageId())
        var time: String = SimpleDateFormat("hh:mm a", locale).format(sdf.parse(timestamp)) ?: "-"
        time=if(time==null) dateFormat else time.toString()

        val locName = voucherData.descriptionLocal
        // The result's location is passed as the transfer reason, or empty when absent.
        val transferReasone = res.location ?: ""

        var displayName: String?
        displayName = if (appData.getLanguageId() == "9") {
            voucherData.description
        } else {
            locName
        }

        val manager: FragmentManager = requireFragmentManager()
        val transaction: FragmentTransaction = manager.beginTransaction()

        // Popping with null and INCLUSIVE clears the whole back stack, so the congratulation
        // screen becomes the only entry and Back does not reopen this form.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The card number from AppData is required here and is passed on together with the
        // quantity stored when the transfer was sent.
        transaction.replace(R.id.main_content, TransferVoucherCongratulation.newInstance(displayName.toString(), refNo,transferReasone, date, time, appData.cardDetails.cardNo!!,totalVouhcerCount))
        transaction.addToBackStack(null)
        transaction.commit()


    }


    /**
     * Called once per view from the guarded setup in onStart; every observer is bound to the
     * fragment's lifecycle.
     */
    fun observeViewModel() {

        // A successful PIN check opens the confirmation dialog; any other answer shows the
        // incorrect-PIN toast.
        loginViewModel.validatePinData.observe(this, Observer { res ->
            if (res.success == true) {
                showCDialog()
            } else {
                Toast.makeText(this.context, getString(R.string.validate_incorrect_pin), Toast.LENGTH_SHORT).show()
            }
        })


        // One observer serves both steps, so keysStep1 must be set before each getKeys call to
        // choose between the PIN check and the transfer.
        loginViewModel.loginKeysData.observe(this, Observer { res ->
            if (keysStep1) {
                if (res.success == true) {
                    // Encyrption().trytest is given the two key values around the typed PIN, and
                    // its result, not the typed PIN, is what the server receives.
                    val pin = Encyrption().trytest(res.value1,pinNumber,res.value2)
                    loginViewModel.checkValidPIN(AppData(context).getCRMID(), pin,AppData(context).getAccessToken())
                } else {
                    Toast.makeText(this.context, getString(R.string.common_server_error), Toast.LENGTH_LONG).show()
                }
            } else {
                if (res.success == true) {
                    val pin = Encyrption().trytest(res.value1,pinNumber,res.value2)
                    val appData = AppData(context)
                    // The quantity is read from the spinner when the keys arrive and stored for
                    // the congratulation screen.
                    totalVouhcerCount = view!!.findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString().toInt()
                    menudataViewModel.voucherTransferStep1(appData.getAccessToken(), appData.getCRMID(), voucherData.id!!,
                        pin, view!!.findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString(), txtFirstNameTxt, phoneNumber)


                } else {
                    Toast.makeText(this.context, getString(R.string.common_server_error), Toast.LENGTH_LONG).show()
                }
            }
        })


        val dashboardContainer = activity as DashboardContainer
        // Success turns the loader off and moves on; on failure the one known "not transferable"
        // message gets its own text, other messages get the generic error, and a null or empty
        // message shows nothing.
        menudataViewModel.voucherTransferStep1Res.observe(this, Observer { res ->
            if (res.success == true) {
                menudataViewModel.loading.value = false
                showConfrimation(res.data!!)
            } else {
                if (res.message != null && res.message != "") {
                    val popUpMsg: String = if (res.message == "eVoucher not transferable") {
                        getString(R.string.validation_voucher_not_transferable)
                    } else {
                        getString(R.string.common_server_error)
                    }
                    Toast.makeText(this.context, popUpMsg, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Online, any non-empty error shows the generic server error; offline, the network message
        // is shown whatever the error text is.
        menudataViewModel.errorMessage.observe(this, Observer { errorMessage ->
            val networkStatus = Network_status()
            if (networkStatus.isOnline(context as DashboardContainer)) {
                if (errorMessage != "") Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            }
        })

        // Both view models drive the same host loader, so whichever reports last decides whether
        // it is visible.
        menudataViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true) dashboardContainer.showLoading() else dashboardContainer.hideLoading()
        })

        loginViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true) dashboardContainer.showLoading() else dashboardContainer.hideLoading()
        })
    }


    /**
     * Resets alreadyLoaded so that onStart wires up the new view, and creates loginViewModel here
     * because that setup uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        alreadyLoaded = false

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        return inflater.inflate(R.layout.fragment_transfer_voucher_step1, container, false)
    }

    /**
     * Forwards the URI to the listener, doing nothing when none is set.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the detached host is not kept.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Serialises the voucher to JSON under "voucherID" and stores the image name under
     * "imageName", the two keys onCreate reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: VoucherStatementDataDetails, param2: String) =
            TransferVoucherStep1().apply {
                arguments = Bundle().apply {
                    putString("voucherID", Gson().toJson(param1))
                    putString("imageName", param2)
                }
            }
    }
}


/**
 * These keys are private to this file, so this file's names stay separate from the ones above.
 */
private const val ARG_PARAM1 = "voucherID"
private const val ARG_PARAM2 = "imageName"
