/*
 * Runs the first step of redeeming a voucher. The voucher arrives as JSON in the arguments, and
 * onStart fills the quantity spinner, the details and the image once per fragment. The redeem
 * button checks the member PIN and property PIN fields. Redemption makes two key requests through
 * LoginViewModel. The first getKeys reply (keysStep1 true) encodes the PIN for checkValidPIN, and
 * its success opens a confirmation dialog. The dialog's confirm button calls getKeys again with
 * keysStep1 false, and that reply sends voucherRedemptionStep1. Success replaces the back stack
 * with RedeemVocucherCongratulation; failures become toasts, and session errors lead to
 * LoginActivity.
 */
package com.ralmemex.dep.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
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

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.LoginAPIData
import com.ralmemex.dep.model.LoginKeysData
import com.ralmemex.dep.model.VoucherRedemptionStep1Res
import com.ralmemex.dep.model.VoucherRedemptionStep1ResResult
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.securities.Encyrption
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.CommonUtils
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RedeemVoucherStep1 : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    private var imagePath: String? = null
    /**
     * Set on the first onStart and never cleared in this class, so the one-time setup there runs
     * once per fragment instance rather than once per view.
     */
    var alreadyLoaded = false
    lateinit var voucherData: VoucherStatementDataDetails
    lateinit var mAlertDialog: AlertDialog
    /**
     * Tells the shared loginKeysData observer which request a key reply belongs to: true means PIN
     * validation, false means the redemption request.
     */
    var keysStep1: Boolean = false
    /**
     * Quantity read from the spinner when the redemption request is sent; it is passed to the
     * congratulation screen, which picks singular or plural wording from it.
     */
    var vouhcerCount: Int = 0
    /**
     * pinNumber and propertyNumber keep the values read on the redeem click, because the key
     * replies that need them arrive later through the observer.
     */
    var pinNumber = ""
    var propertyNumber = ""
    lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // voucherData is lateinit and set only here from the JSON written by newInstance, so
            // onStart needs the fragment to have been created with arguments.
            voucherData = Gson().fromJson<VoucherStatementDataDetails>(it.getString("voucherID"), VoucherStatementDataDetails::class.java)
            imagePath = it.getString("imageName")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment and created before onStart, where observeViewModel subscribes to
        // it.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        return inflater.inflate(R.layout.fragment_redeem_voucher_step1, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_redeem_voucher), false)
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(), requireContext())
    }

    override fun onStart() {
        super.onStart()
        // If the member PIN is masked, shows it as plain text with the hide icon; otherwise masks
        // it again with the show icon. These listeners are set again on every start, replacing the
        // earlier ones.
        requireView().findViewById<AppCompatImageView>(R.id.ivShowHideMemberPsw).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etPassword).transformationMethod == PasswordTransformationMethod.getInstance()) {
                requireView().findViewById<AppCompatImageView>(R.id.ivShowHideMemberPsw).setImageResource(R.drawable.hide)
                requireView().findViewById<EditText>(R.id.etPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivShowHideMemberPsw).setImageResource(R.drawable.show)
                requireView().findViewById<EditText>(R.id.etPassword).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // Same show/hide toggle for the property PIN field and its icon.
        requireView().findViewById<AppCompatImageView>(R.id.ivShowHideOutletPsw).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.ePropertyPin).transformationMethod == PasswordTransformationMethod.getInstance()) {
                requireView().findViewById<AppCompatImageView>(R.id.ivShowHideOutletPsw).setImageResource(R.drawable.hide)
                requireView().findViewById<EditText>(R.id.ePropertyPin).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivShowHideOutletPsw).setImageResource(R.drawable.show)
                requireView().findViewById<EditText>(R.id.ePropertyPin).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }


        if (!alreadyLoaded) {
            alreadyLoaded = true
            var cusArrList: ArrayList<String> = ArrayList()

            // Spinner choices run from 1 to active; for active 3 they are "1", "2", "3". When
            // active is null or not above 0, no adapter is set.
            if (voucherData.active!=null){
                if (voucherData.active!!.toInt() > 0) {
                    for (i in 1 .. voucherData.active!!.toInt()) {
                        cusArrList.add(i.toString())
                    }

                    setUpAdapter(cusArrList, requireView().findViewById<Spinner>(R.id.txtQuantity))
                }
            }

            // Placed inside the one-time block so each LiveData gets one observer, with this
            // fragment as lifecycle owner.
            observeViewModel()

            val appData = AppData(context)
            appData.getAccessToken()
            appData.getCRMID()

            fillDetails(voucherData)
            // Only an empty image name skips the load; the name is appended to a fixed upload path
            // and loaded with fit-centre scaling.
            if (imagePath != "") {
                var image = "https://media.example/assets/uploads/voucher/" + imagePath

                Glide
                    .with(requireContext())
                    .load(image)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // The load can finish after the view is gone; requireView then throws,
                            // and the exception is ignored.
                            try {
                                requireView().findViewById<ImageView>(R.id.image)
                                    .setImageDrawable(resource)
                            } catch (e: Exception) {

                            }

                        }
                    })
            }

            // The Done key on the property PIN triggers the same checks as the redeem button, then
            // hides the keyboard; returning false keeps the default editor handling.
            requireView().findViewById<EditText>(R.id.ePropertyPin)
                .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        requireView().findViewById<Button>(R.id.redeemVoucherBtn).performClick()
                        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                    false
                })

            requireView().findViewById<Button>(R.id.redeemVoucherBtn).setOnClickListener {
                // Checks run in order and stop at the first failure: member PIN present, member
                // PIN at least 6 characters, property PIN present, property PIN at least 6
                // characters. Only when all pass does the first key request start.
                pinNumber = requireView().findViewById<EditText>(R.id.etPassword).text.toString()
                propertyNumber = requireView().findViewById<EditText>(R.id.ePropertyPin).text.toString()
                if (pinNumber.isEmpty())
                    Toast.makeText(context, getString(R.string.enterPin), Toast.LENGTH_SHORT).show()
                else if (pinNumber.length < 6)
                    Toast.makeText(context, getString(R.string.validation_invalid_pin_no), Toast.LENGTH_SHORT).show()
                else if (propertyNumber.isEmpty())
                    Toast.makeText(context, getString(R.string.redeem_voucher_enter_property_outlet_pin_require), Toast.LENGTH_SHORT).show()
                else if (propertyNumber.length < 6)
                    Toast.makeText(context, getString(R.string.validation_invalid_property_id), Toast.LENGTH_SHORT).show()
                else {
                    keysStep1 = true
                    loginViewModel.getKeys()
                }
            }
        }
    }

    private fun setUpAdapter(cusArrList: ArrayList<String>, txtView: Spinner) {
        // The drop-down shows the selected row in yellow with white text and stripes the rest by
        // position. Even positions get LightGreyColor and odd ones Light2GreyColor, both with the
        // primary dark text colour. With position 1 selected, rows 0 to 3 are light grey, yellow,
        // light grey and Light2Grey.
        val adapter = object : ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            cusArrList
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView

                if (txtView.selectedItemPosition == position) {
                    view.setBackgroundResource(R.color.color_yellow)
                    view.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white_text_color
                        )
                    )
                } else {
                    if (position % 2 == 1) {
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorPrimaryDark
                            )
                        )
                        view.setBackgroundResource(R.color.Light2GreyColor)
                    } else {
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

        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_custom)
        txtView.setAdapter(adapter)
    }

    /**
     * Opens a dialog that cannot be cancelled and shows the chosen quantity, voucher name, active
     * balance and current date. Cancel only closes it; the confirm button starts the second key
     * request. The dialog is kept in mAlertDialog so that showConfrimation can dismiss it later.
     */
    private fun showCDialog() {
        val layoutInflater = LayoutInflater.from(context)
        val mView: View = layoutInflater.inflate(R.layout.voucher_confrimation_dialog, null)
        val alertDialogBuilder = AlertDialog.Builder(context).setView(mView)
        mAlertDialog = alertDialogBuilder.show()

        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val voucherCount = requireView().findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString().toInt()
        // Quantity 1 uses the singular voucher string and any other value the plural, for example
        // <ok message> 2 <vouchers>.
        if (voucherCount == 1)
            mAlertDialog.findViewById<TextView>(R.id.clickOKBtn).text = getString(R.string.redeem_voucher_ok_message) + getString(R.string.space) + voucherCount + getString(R.string.space) + getString(R.string.voucher)
        else
            mAlertDialog.findViewById<TextView>(R.id.clickOKBtn).text = getString(R.string.redeem_voucher_ok_message) + getString(R.string.space) + voucherCount + getString(R.string.space) + getString(R.string.vouchers)

        // Language "9" uses description and the pattern from R.string.test in the default locale;
        // other languages use descriptionLocal and the date_time_taiwan_partren pattern in
        // Locale.TAIWAN. fillDetails and showConfrimation make the same choice.
        val sdf: SimpleDateFormat = if (AppData(context).getLanguageId().equals("9")) {
            mAlertDialog.findViewById<TextView>(R.id.diablog_voucherName).text = "\"" + voucherData.description + "\""
            SimpleDateFormat(getString(R.string.test))
        } else {
            mAlertDialog.findViewById<TextView>(R.id.diablog_voucherName).text = "\"" + voucherData.descriptionLocal + "\""
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }
        val redemptionDate: String = sdf.format(Date())
        mAlertDialog.findViewById<TextView>(R.id.voucher_balance).text = " " + voucherData.active
        mAlertDialog.findViewById<TextView>(R.id.dialog_vocuherDate).text = " " + redemptionDate

        mAlertDialog.setCancelable(false)

        mAlertDialog.findViewById<Button>(R.id.dialogCancelBtn).setOnClickListener {
            mAlertDialog.dismiss()
        }

        mAlertDialog.findViewById<Button>(R.id.dialogLoginBtn).setOnClickListener {
            // Clearing keysStep1 before getKeys routes the next key reply to the redemption branch
            // of the observer instead of PIN validation.
            keysStep1 = false
            loginViewModel.getKeys()
            mAlertDialog.dismiss()
        }
    }

    /**
     * Sets the voucher name for the current language and shows the active count.
     */
    fun fillDetails(voucherData: VoucherStatementDataDetails) {
        var dateFormat: SimpleDateFormat = if (AppData(context).getLanguageId().equals("9")) {
            requireView().findViewById<TextView>(R.id.voucherName).text = voucherData.description
            SimpleDateFormat(getString(R.string.test))
        } else {
            requireView().findViewById<TextView>(R.id.voucherName).text = voucherData.descriptionLocal
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }

        // The expiry is parsed as yyyy-MM-dd and reformatted with the language pattern; a null
        // value or the literal text "null" shows "-", and text in any other format makes parse
        // throw.
        val expiryDate = if (voucherData.expiryDate != null && voucherData.expiryDate != "null") dateFormat.format(SimpleDateFormat("yyyy-MM-dd").parse(voucherData.expiryDate.toString())).toString() else "-"
        requireView().findViewById<TextView>(R.id.expiryDate).text = expiryDate
        requireView().findViewById<TextView>(R.id.voucherCount).text = voucherData.active.toString()

    }

    /**
     * Called after a successful redemption reply; ref and timestamp must be non-null.
     */
    fun showConfrimation(res: VoucherRedemptionStep1ResResult) {
        mAlertDialog.dismiss()

        val refrence = res.ref!!
        var date = res.timestamp!!

        val sdf: SimpleDateFormat = if (AppData(context).getLanguageId().equals("9")) {
            SimpleDateFormat(getString(R.string.test))
        } else {
            SimpleDateFormat(getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
        }
        // The timestamp is parsed as yyyy-MM-dd H:mm:ss. The date is formatted with the language
        // pattern, and the time in 12-hour form for the locale from CommonUtils.getLocal; a time
        // of 14:05:00 becomes 02:05 PM in an English locale.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd H:mm:ss")
        val date1 = inputFormat.parse(date)

        val outputFormat = sdf.format(date1)
        val redemptionDate = if (outputFormat != null) outputFormat.toString() else "-"

        val currentLocale = CommonUtils().getLocal(AppData(context).getLanguageId())
        val dateFormat = SimpleDateFormat("hh:mm a", currentLocale)
        val localTime = dateFormat.format(date1)
        val redemptionTime = if (localTime != null) localTime.toString() else "-"

        val manager = requireFragmentManager()
        val ft = manager.beginTransaction()
        // The back stack is emptied before the prepared replace is committed, so the
        // congratulation screen becomes the only entry and Back does not return to this step.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        var localDesc = voucherData.descriptionLocal.toString()
        // Language "9" passes description as the display name; all others pass descriptionLocal.
        if (AppData(context).getLanguageId().equals("9")) {
            localDesc = voucherData.description.toString()
        }
        ft.replace(R.id.main_content, RedeemVocucherCongratulation.newInstance(localDesc, refrence, res.location.toString(), redemptionDate, redemptionTime, vouhcerCount))
        ft.addToBackStack(null)
        ft.commit()
    }


    fun observeViewModel() {
        // One observer serves both key requests and branches on keysStep1; any reply that is not a
        // success shows the generic server error.
        loginViewModel.loginKeysData.observe(this, androidx.lifecycle.Observer<LoginKeysData> { res ->
            if (keysStep1) {
                if (res.success == true) {
                    // First request: the PIN is encoded with the two returned values and checked
                    // against the stored CRM id and access token.
                    val encodedPin = Encyrption().trytest(res.value1, pinNumber, res.value2)
                    val crmid = AppData(context).getCRMID()
                    loginViewModel.checkValidPIN(crmid, encodedPin, AppData(context).getAccessToken())
                } else {
                    Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_LONG).show()
                }
            } else if (res.success == true) {
                // Second request: the quantity is read from the spinner again and stored in
                // vouhcerCount, then sent as text with the voucher id, property PIN and a newly
                // encoded PIN.
                val encodedPin = Encyrption().trytest(res.value1, pinNumber, res.value2)
                val appData = AppData(context)
                vouhcerCount = requireView().findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString().toInt()

                loginViewModel.voucherRedemptionStep1(appData.getAccessToken(), appData.getCRMID(), voucherData.id!!, propertyNumber, encodedPin, requireView().findViewById<Spinner>(R.id.txtQuantity).selectedItem.toString())

            } else {
                Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
            }
        })

        // A valid PIN opens the confirmation dialog; any other reply shows the incorrect-PIN
        // toast.
        loginViewModel.validatePinData.observe(this, androidx.lifecycle.Observer<LoginAPIData> { res ->
            if (res.success == true) {
                showCDialog()
            } else {
                Toast.makeText(context, getString(R.string.validate_incorrect_pin), Toast.LENGTH_SHORT).show()
            }
        })


        // The hosting activity must be a DashboardContainer; the loading indicator and the
        // session-expiry exit both use it.
        val container = (activity as DashboardContainer)

        loginViewModel.loading.observe(this, Observer {
            if (it == true) {
                container.showLoading()
            } else {
                container.hideLoading()
            }
        })

        // On success the result opens the congratulation screen; on failure the first error text
        // is matched by status code.
        loginViewModel.voucherRedemptionStep1Res.observe(this, androidx.lifecycle.Observer<VoucherRedemptionStep1Res> { res ->
            if (res.success == true) {
                showConfrimation(res.result!!)
            } else {
                var errorMessage = res.errorMessages
                var msg = ""
                // A 404 matches exact texts, a 403 matches substrings (the first two ignoring
                // case, the last two case-sensitive), and a 400 matches one exact text. Any other
                // status or unmatched text falls back to the common server error, after which
                // loading is set to false.
                if (res.status != null && res.status == 404 && errorMessage != null && errorMessage.size > 0) {
                    if (errorMessage.get(0).toString().equals("Location not found")) {
                        msg = getString(R.string.error_voucher_not_found)
                    } else if (errorMessage.get(0).toString().equals("eVoucher not found")) {
                        msg = getString(R.string.error_evoucher_not_found)
                    } else if (errorMessage.get(0).toString().equals("Customer not found")) {
                        msg = getString(R.string.error_message_customer_not_found)
                    }
                } else if (res.status != null && res.status == 403 && errorMessage != null && errorMessage.size > 0) {
                    if (errorMessage[0].contains("expired at", true)) {
                       msg = getString(R.string.voucher_already_expired)
                    } else if (errorMessage[0].contains("membership currently inactive", true)) {
                       msg = getString(R.string.membership_currently_inactive)
                    } else if (errorMessage[0].contains("not valid at outlet")) {
                       msg = getString(R.string.cannot_redeem_voucher)
                    } else if (errorMessage[0].contains("invalid status")) {
                       msg = "Voucher status not valid"
                    }
                } else if (res.status != null && res.status == 400 && errorMessage != null && errorMessage.size > 0 && errorMessage.get(0).equals("Location not defined for this voucher")) {
                    msg = getString(R.string.location_not_defined)
                }
                if (msg.equals(""))
                    msg = getString(R.string.common_server_error)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                loginViewModel.loading.value = false
            }
        })


        // An empty string means no error. The three listed texts count as an expired session:
        // stored login data is cleared, LoginActivity starts and the dashboard activity finishes.
        // Any other text shows the generic server error.
        loginViewModel.errorMessage.observe(this, androidx.lifecycle.Observer<String> { res ->
            if (res != "") {
                when (res) {
                    "HTTP 401 ", "Session expired or invalid", "HTTP 401 Unauthorized" -> {
                        AppData(context).clearLoginDetails()
                        Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                        startActivity(Intent(context, LoginActivity::class.java))
                        container.finish()
                    }
                    else -> {
                        if (res != "")
                            Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * The voucher is stored in the Bundle as a Gson JSON string, and onCreate parses it back
         * into VoucherStatementDataDetails.
         */
        @JvmStatic
        fun newInstance(voucherID: VoucherStatementDataDetails, imagePath: String) =
            RedeemVoucherStep1().apply {
                arguments = Bundle().apply {
                    putString("voucherID", Gson().toJson(voucherID))
                    putString("imageName", imagePath)
                }
            }
    }
}


// Argument keys of the first voucher redemption step
private const val ARG_PARAM1 = "voucherID"
private const val ARG_PARAM2 = "imageName"
