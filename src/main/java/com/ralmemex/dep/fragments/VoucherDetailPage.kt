/*
 * Shows the full details of one voucher and lets the user open the redeem or transfer flow for it.
 * The voucher, its image name and a flag to hide the action buttons arrive as fragment arguments;
 * the voucher is stored as a JSON string and parsed back in onCreate. Each time a view is created,
 * onCreateView resets alreadyLoaded and starts observing the LoginViewModel. The first onStart
 * after that fills the fields, starts the image download and calls loadTerms, which requests the
 * terms. The terms, loading state and errors come back through the LiveData observers set up in
 * observeViewModel.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.model.VoucherTermsData
import com.ralmemex.dep.model.VoucherTermsDataResult
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them, so both
 * sides must use the same constants.
 */
private const val ARG_PARAM1 = "voucherID"
private const val ARG_PARAM2 = "imageName"
private const val ARG_PARAM3 = "hideButtons"

class VoucherDetailPage : Fragment() {

    /**
     * Image file name from the arguments. It is appended to the image URL and passed on to the
     * redeem and transfer flows.
     */
    private var imagePath: String? = null
    private var listener: OnFragmentInteractionListener? = null

    lateinit var voucherData: VoucherStatementDataDetails
    lateinit var voucherTerms: VoucherTermsDataResult
    lateinit var loginViewModel: LoginViewModel
    /**
     * Reset to false in onCreateView and set to true by the first onStart. The fields are filled
     * and the image is loaded once per created view, not again when the fragment stops and
     * restarts.
     */
    var alreadyLoaded = false
    var hideButtons = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Only onCreate sets voucherData, so the fragment must be built through newInstance;
            // otherwise the later accesses in onStart and loadTerms find it uninitialized.
            voucherData = Gson().fromJson(it.getString(ARG_PARAM1), VoucherStatementDataDetails::class.java)
            imagePath = it.getString(ARG_PARAM2)
            hideButtons = it.getBoolean(ARG_PARAM3)
        }
    }

    override fun onResume() {
        super.onResume()
        (getActivity() as DashboardContainer).setUpTopBar(getString(R.string.title_my_voucher_details), false)
        var screentimeanalytics = FragmentFirebaseAnlytics()
        var currentscreen= this::class.simpleName.toString()
        // Records screen time under the class's simple name, which is "VoucherDetailPage".
        screentimeanalytics.addScreenTime(currentscreen,requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        alreadyLoaded = false
        // The ViewModel is scoped to this fragment, so the observers below and the call in
        // loadTerms share the same instance.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Observers are registered before the view is returned, so they are in place before
        // onStart triggers the terms request.
        onInitialize()
        return inflater.inflate(R.layout.fragment_voucher_detail_page, container, false)
    }

    fun onInitialize() {
        observeViewModel()
    }

    fun fillDetails(voucherData: VoucherStatementDataDetails) {
        // A stored language id equal to "9" selects description; any other id selects
        // descriptionLocal. The same test also picks the date format, the body text and the terms
        // text below.
        val isEnglish = AppData(context).getLanguageId() == "9"
        if (isEnglish)
            requireView().findViewById<TextView>(R.id.voucherName).text = voucherData.description
        else
            requireView().findViewById<TextView>(R.id.voucherName).text =
                voucherData.descriptionLocal
        // Output format for the expiry date. The locale-specific pattern is used with
        // Locale.TAIWAN when the language id is not "9".
        val df =
            if (AppData(context).getLanguageId() == "9") SimpleDateFormat(getString(R.string.test)) else SimpleDateFormat(
                getString(R.string.date_time_taiwan_partren),
                Locale.TAIWAN
            )
        val input = SimpleDateFormat("yyyy-MM-dd")
        // The server can send the literal text "null" as well as a real null, and either one shows
        // "-". Any other value must match yyyy-MM-dd, because parse has no fallback here.
        val expiryDate = if (voucherData.expiryDate!=null && voucherData.expiryDate != "null"){
             df.format(input.parse(voucherData.expiryDate.toString())).toString()
        }else{
            "-"
        }

        requireView().findViewById<TextView>(R.id.expiryDate).text = expiryDate
        requireView().findViewById<TextView>(R.id.voucherCount).text = "${voucherData.active}"
        if (AppData(context).getLanguageId() == "9") {
            requireView().findViewById<TextView>(R.id.voucherDescription).text =
                "${voucherData.description}"
        } else
            requireView().findViewById<TextView>(R.id.voucherDescription).text =
                "${voucherData.descriptionLocal}"

        // active is compared as a string, so only exactly "0" dims both buttons to 70% opacity and
        // disables them. Any other value, including null, enables them.
        if (voucherData.active=="0"){
            requireView().findViewById<Button>(R.id.voucherRedeemButton).alpha = .7f
            requireView().findViewById<Button>(R.id.voucherTransferButton).alpha = .7f
            requireView().findViewById<Button>(R.id.voucherRedeemButton).isEnabled = false
            requireView().findViewById<Button>(R.id.voucherTransferButton).isEnabled = false
        }else{
            requireView().findViewById<Button>(R.id.voucherRedeemButton).alpha = 1f
            requireView().findViewById<Button>(R.id.voucherTransferButton).alpha = 1f
            requireView().findViewById<Button>(R.id.voucherRedeemButton).isEnabled = true
            requireView().findViewById<Button>(R.id.voucherTransferButton).isEnabled = true
        }

        // Called last, after the button states are set, to fetch the terms and attach the click
        // handlers.
        loadTerms()
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyLoaded) {
            alreadyLoaded = true
            // When hideButtons is true, both the bottom button bar and the active-voucher section
            // are hidden, so the page is read-only.
            if (hideButtons) {
                requireView().findViewById<LinearLayout>(R.id.bottomBtns).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.activeVoucherHolder).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.bottomBtns).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.activeVoucherHolder).visibility = View.VISIBLE
            }
            fillDetails(voucherData)

            // The download is skipped only when the name is the empty string.
            if (imagePath != "") {
                val url =
                    "https://hotel-portal.example/assets/uploads/voucher/" + imagePath
                // Glide loads the image asynchronously and scales it with fitCenter; the callback
                // fills the image view when the drawable arrives.
                Glide.with(requireContext())
                    .load(url)
                    .apply(
                        RequestOptions.fitCenterTransform()
                    )
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // The image may arrive after this fragment's view has been destroyed.
                            view?.findViewById<ImageView>(R.id.image)?.setImageDrawable(resource)
                        }
                    })
            }

        }
    }

    /**
     * Starts the terms request, sets whether the transfer button is visible and attaches the click
     * handlers. The terms result is handled by the voucherTermsData observer, not here.
     */
    fun loadTerms() {
        val appData = AppData(context)
        val access_token = appData.getAccessToken()
        val crmID = appData.getCRMID()
        // The voucher id is forced non-null; the request uses the stored access token and CRM id.
        loginViewModel.getUserVoucherTerms(access_token, crmID, voucherData.id!!)

        // Only transferable == true shows the transfer button; false and null both hide it.
        if (voucherData.transferable==true){
            requireView().findViewById<Button>(R.id.voucherTransferButton).visibility = View.VISIBLE
        }else{
            requireView().findViewById<Button>(R.id.voucherTransferButton).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.voucherRedeemButton).setOnClickListener {
                // Checks active again at click time and shows a toast instead of opening redeem
                // step 1. That step is pushed onto the back stack so Back returns to this page.
                if(voucherData.active != "0"){
                    requireFragmentManager().beginTransaction()
                        .replace(R.id.main_content,
                            RedeemVoucherStep1.newInstance(voucherData, imagePath!!))
                        .addToBackStack(null)
                        .commit()
                }else{
                    Toast.makeText(context,getString(R.string.validation_voucher_not_redemeed),Toast.LENGTH_SHORT).show()
                }

        }
        requireView().findViewById<Button>(R.id.voucherTransferButton).setOnClickListener {
                // Both conditions must hold to open transfer step 1; otherwise a not-transferable
                // toast is shown.
                if(voucherData.transferable==true && voucherData.active != "0"){
                    requireFragmentManager().beginTransaction()
                        .replace(R.id.main_content,
                            TransferVoucherStep1.newInstance(voucherData, imagePath!!))
                        .addToBackStack(null)
                        .commit()
                }else{
                    Toast.makeText(context,getString(R.string.validation_voucher_not_transferable),Toast.LENGTH_SHORT).show()
                }
        }
    }

    fun observeViewModel() {
        val dashboardContainer = (getActivity() as DashboardContainer)
        // Observers use viewLifecycleOwner, so they stop when this view is destroyed and are
        // registered again on the next onCreateView.
        loginViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it == true)
                dashboardContainer.showLoading()
            else
                dashboardContainer.hideLoading()
        })
        loginViewModel.voucherTermsData.observe(viewLifecycleOwner, Observer {
            if (it.success == true) {
                voucherTerms = it.result!!
                AppData(context)
                // Each bullet character gets a <br/> before it, so every bullet starts a new line
                // in the HTML. For example, "• A • B" becomes "<br/>• A <br/>• B".
                val tNc = if (AppData(context).getLanguageId() == "9"){
                    "${voucherTerms.tnc}"
                } else{
                    "${voucherTerms.tncLocal}"
                }.replace("\u2022", "<br/>\u2022", false)
                var formattedterms = tNc
                // drop the leading line break added before the first bullet
                if(formattedterms.isNotEmpty() && formattedterms[0] == '<' && formattedterms[1] == 'b' && formattedterms[2] =='r'){
                    // Keeps only the text after the first <br/>; for the example above, this gives
                    // "• A <br/>• B".
                    formattedterms = formattedterms.substringAfter("<br/>")
                }
                // API levels above M (23) use the two-argument fromHtml with compact mode; older
                // levels use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    requireView().findViewById<TextView>(R.id.voucherTermsText).setText(
                        Html.fromHtml(
                            formattedterms,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.voucherTermsText)
                        .setText(Html.fromHtml(formattedterms))
                }
                requireView().findViewById<TextView>(R.id.voucherTermsText).setLinkTextColor(ContextCompat.getColor(requireContext(),R.color.link_color))
                // LinkMovementMethod makes links in the HTML terms respond to taps; the line above
                // sets their color.
                requireView().findViewById<TextView>(R.id.voucherTermsText).setMovementMethod(
                    LinkMovementMethod.getInstance()
                );

            } else {
                // A 404 status shows the not-found message; any other failure status except 403
                // shows the generic server error.
                var text = if (it.status != null && it.status == 404){
                    getString(R.string.error_evoucher_not_found)
                }else{
                    getString(R.string.common_server_error)
                }
                // A 403 status is treated as an expired session: stored login data is cleared, the
                // login screen is started and the dashboard activity is finished.
                if (it.status != null && it.status == 403) {
                    //clear all local stored data
                    AppData(context).clearLoginDetails()
                    Toast.makeText(
                        context,
                        getString(R.string.error_session_expired_login_again),
                        Toast.LENGTH_SHORT
                    ).show()
                    startActivity(Intent(context, LoginActivity::class.java))
                    dashboardContainer.finish()
                } else {
                    Toast.makeText(
                        context,
                        text,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        loginViewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            // An empty message means no error and is ignored.
            if (it != "") {
                when (it) {
                    "Session expired or invalid", "HTTP 401 Unauthorized", "HTTP 401 " -> {
                        //clear all local stored data
                        AppData(context).clearLoginDetails()
                        Toast.makeText(
                            context,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_SHORT
                        ).show()
                        startActivity(Intent(context, LoginActivity::class.java))
                        dashboardContainer.finish()
                    }
                    else -> {
                        val networkStatus = Network_status()
                        // Every other message leads to a generic server error toast when the
                        // device is online, or a no-network toast when it is offline.
                        if (networkStatus.isOnline(context as DashboardContainer)) {
                            if (it != "") {
                                Toast.makeText(
                                    context,
                                    getString(R.string.common_server_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.networknotavailable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        })
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param voucherID Voucher to show.
         * @param imagePath Name of the voucher image.
         * @param hideButtons Whether to hide the redeem and transfer buttons.
         * @return A new instance of fragment VoucherDetailPage.
         */
        @JvmStatic
        fun newInstance(voucherID: VoucherStatementDataDetails, imagePath: String, hideButtons:Boolean = false) =
            VoucherDetailPage().apply {
                arguments = Bundle().apply {
                    // The voucher is stored as a JSON string in the bundle, and onCreate turns it
                    // back into a VoucherStatementDataDetails.
                    putString(ARG_PARAM1, Gson().toJson(voucherID))
                    putString(ARG_PARAM2, imagePath)
                    putBoolean(ARG_PARAM3, hideButtons)
                }
            }
    }
}
