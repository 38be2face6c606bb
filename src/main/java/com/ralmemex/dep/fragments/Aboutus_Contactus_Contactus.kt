/*
 * Shows the contact page of the about/contact section. On the first start after the view is
 * created, it requests page details from a UserdataViewModel and fills the title, description,
 * country, property name and phone number, each from the first entry of its list. Three LiveData
 * observers drive the screen: pageDetails fills the views and passes page images to pMc, loading
 * toggles the host's spinner, and errorMessage either logs the user out or shows a toast. The host
 * activity must be a DashboardContainer, because it is cast to that type in several places.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ralmemex.dep.R
import com.ralmemex.dep.model.PageDetailsData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

class Aboutus_Contactus_Contactus : Fragment() {

    /**
     * Cleared in onDetach; onButtonPressed forwards a Uri to it only while it is set.
     */
    private var listener: OnFragmentInteractionListener? = null

    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * When non-null, this parent receives the first entry's page images and is told to
     * startLoader(1) once page data arrives.
     */
    var pMc : Aboutus_Contactus? = null
    /**
     * Reset in onCreateView and set in onStart, so the observers and the request run once per
     * created view rather than on every later onStart, such as after returning from the
     * background.
     */
    var alreadyLoaded:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyLoaded = false
        // Built directly rather than through a provider, so each new view gets a new instance with
        // empty LiveData, and onStart repeats the request for it.
        userDataViewModel = UserdataViewModel()
        return inflater.inflate(R.layout.fragment_aboutus__contactus__contactus, container, false)


    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyLoaded){
            alreadyLoaded = true
            // Observers are attached before the request starts, so the loading, data and error
            // updates from this call are handled.
            observeViewModel()
            // Token, CRM id and language are read from AppData at call time, so a changed language
            // takes effect the next time the view is created.
            userDataViewModel.getPageDataDetails(AppData(context).getAccessToken(),
                AppData(context).getCRMID(),"2", AppData(context).getLanguageId());
        }
    }
    fun observeViewModel() {
        userDataViewModel.pageDetails.observe(this,
            androidx.lifecycle.Observer {t ->

                if(t.success==false) {
                    // A failed response shows the server's own message and leaves the views
                    // unchanged.
                    Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()

                }
                else if(t.data.isNullOrEmpty()) {
                    // A successful response with null or empty data still counts as an error and
                    // shows the generic server message.
                    Toast.makeText(context,getString( R.string.common_server_error), Toast.LENGTH_LONG).show()
                }
                else{

                    // Only the first page entry is used; a null page_image throws on the !! below.
                    val content:PageDetailsData = t.data!!.get(0)
                    if (pMc != null){
                        pMc!!.image2Arr = content.page_image!!
                        pMc!!.startLoader(1)
                    }

                    // Language "9" shows plain text, all others bold HTML
                    if(AppData(requireContext()).getLanguageId() != "9") {
                        val strHtml = "<strong>"+content.title+"</strong>"

                        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24
                        // (N), which is what "> M" selects; older devices use the one-argument
                        // form.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                            view!!.findViewById<TextView>(R.id.title).setText(
                                Html.fromHtml(
                                    strHtml, Html.FROM_HTML_MODE_COMPACT
                                )
                            )
                        } else {

                            view!!.findViewById<TextView>(R.id.title).setText(Html.fromHtml(strHtml))
                        }
                    }else{
                        view!!.findViewById<TextView>(R.id.title).setText(content.title)
                    }


                    view!!.findViewById<TextView>(R.id.description).setText(content.description)


                    // Only the first region is shown. If the list is null or empty, the country,
                    // property and phone views keep their layout defaults and the call button gets
                    // no listener.
                    val hotelList = t.regionHelplineData

                    if(hotelList!=null && hotelList.size > 0) {

                        val regionHelpLineData = hotelList.get(0)


                        if(AppData(requireContext()).getLanguageId() != "9") {
                            val strHtml = "<strong>" + regionHelpLineData.country_name + "</strong>"

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                                view!!.findViewById<TextView>(R.id.countryName).setText(
                                        Html.fromHtml(
                                                strHtml, Html.FROM_HTML_MODE_COMPACT
                                        )
                                )
                            } else {

                                view!!.findViewById<TextView>(R.id.countryName).setText(
                                        Html.fromHtml(
                                                strHtml
                                        )
                                )
                            }
                        }else{
                            view!!.findViewById<TextView>(R.id.countryName).setText(regionHelpLineData.country_name)

                        }


                        val phoneNameHotel = regionHelpLineData.property

                        // Only the first property of that region is used for the name and phone.
                        if(phoneNameHotel!=null && phoneNameHotel.size > 0) {

                            val phoneNameHotelItem = phoneNameHotel.get(0)

                            view!!.findViewById<TextView>(R.id.hotelName).setText(phoneNameHotelItem.name)
                            val phoneNumberList = phoneNameHotelItem.phone
                            // The number is shown and the call button is wired only when at least
                            // one phone exists; only phone[0] is used.
                            if(phoneNumberList!=null && phoneNumberList.size > 0) {

                                if(AppData(requireContext()).getLanguageId() != "9") {
                                    val strHtml = "<strong>" + phoneNameHotelItem.phone[0] + "</strong>"

                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                                        view!!.findViewById<TextView>(R.id.phoneNumber).setText(
                                                Html.fromHtml(
                                                        strHtml, Html.FROM_HTML_MODE_COMPACT
                                                )
                                        )
                                    } else {

                                        view!!.findViewById<TextView>(R.id.phoneNumber).setText(
                                                Html.fromHtml(
                                                        strHtml
                                                )
                                        )
                                    }
                                }else{
                                    view!!.findViewById<TextView>(R.id.phoneNumber).setText(phoneNameHotelItem.phone[0])
                                }
                                val clickToCallBtn = view!!.findViewById<LinearLayout>(R.id.clickToCallBtn)

                                clickToCallBtn.setOnClickListener {

                                    // ACTION_DIAL opens the dialer with the number filled in, for
                                    // example "tel:12345", without placing the call.
                                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phoneNameHotelItem.phone[0]))
                                    requireContext().startActivity(intent)


                                }


                            }


                        }
                    }

                }
            })

        val dashboardContaienr = activity as DashboardContainer

        // A true value shows the host's loading indicator; false or null hides it.
        userDataViewModel.loading.observe(this, androidx.lifecycle.Observer { t ->
            if (t == true) {

                dashboardContaienr.showLoading()
            } else {
                dashboardContaienr.hideLoading()
            }
        })




        userDataViewModel.errorMessage.observe(this,
            androidx.lifecycle.Observer { t ->

                // Session errors send the user back to login
                if (t != null) {
                    // Only these exact strings count as session errors. For example, "HTTP 401
                    // Unauthorized" clears the login, opens LoginActivity and finishes the
                    // dashboard; the return skips the toasts below.
                    when (t) {
                        "HTTP 401 Unauthorized", "Session expired or invalid", "HTTP 401 " -> {
                            AppData(context).clearLoginDetails()
                            Toast.makeText(
                                    context,
                                    getString(R.string.error_session_expired_login_again),
                                    Toast.LENGTH_SHORT
                            ).show()
                            val intent = Intent(context, LoginActivity::class.java)
                            startActivity(intent)
                            dashboardContaienr.finish()
                            return@Observer
                        }
                    }
                }
                // Any other error is reported by connectivity: offline always shows the network
                // message, while online shows the server error unless the message is empty. A null
                // message while online also shows the server error.
                val network_status = Network_status()

                if (network_status.isOnline(context as DashboardContainer)) {

                    if (t != "") {

                        Toast.makeText(context,getString( R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(
                            context,
                            getString(R.string.networknotavailable),
                            Toast.LENGTH_SHORT
                    ).show()
                }

            })



    }

    override fun onResume() {
        super.onResume()
        val dashboardContaienr = activity as DashboardContainer

        // Runs on every resume, so the top bar title is restored whenever this screen becomes
        // visible again.
        dashboardContaienr.setUpTopBar(getString(R.string.title_about_contact),true,false,true)
        // Screen time is recorded under the class's simple name, "Aboutus_Contactus_Contactus".
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(),requireContext())

    }
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    /**
     * Callback for a host that wants Uri events from this fragment via onButtonPressed.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }


}
