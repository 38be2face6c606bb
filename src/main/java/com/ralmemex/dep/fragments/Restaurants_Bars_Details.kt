/*
 * Shows the details of one restaurant or bar outlet inside a DashboardContainer. The outlet comes
 * either as JSON in the arguments or is fetched by id through UserdataViewModel. onCreate picks
 * the path from the id, and for an id it registers observers before onStart sends the request.
 * onStart runs its work once per created view: it fills the screen at once, or leaves that to the
 * restaurantsList observer. fillData reads the shared rListData field to set up the slider, the
 * texts and the book-now button, so it must only run once that field is set.
 */
package com.ralmemex.dep.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.RestaurantsListData
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

/**
 * Same key as the literal that newInstance writes and onCreate reads for the outlet JSON.
 */
private const val ARG_PARAM1 = "rListData"
private const val ARG_PARAM2 = "rId"

class Restaurants_Bars_Details : Fragment() {

    /**
     * An empty id selects the argument path, where the outlet JSON from the arguments is used and
     * nothing is fetched.
     */
    private var rId: String =  ""
    private var rListData: RestaurantsListData? = null
    /**
     * Lets onStart do its loading only once per view. onCreateView sets it back to false, so a
     * recreated view is filled again.
     */
    var alreadyAdded = false;
    /**
     * Initialized in onCreate only when an id was given, and again by the member offers button.
     */
    private lateinit var userDataViewModel : UserdataViewModel

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance always stores "rId" (default ""), so the key is present for fragments
            // built through it.
            rId = it.getString("rId")!!
            if (rId == ""){
                rListData = Gson().fromJson(it.getString("rListData"),RestaurantsListData::class.java)
            }else{
                // Observers are registered here with the fragment as lifecycle owner, before
                // onStart issues the request.
                userDataViewModel = UserdataViewModel()
                observeViewModel()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast requires the host activity to be a DashboardContainer.
        val container = activity as DashboardContainer
        if (rListData != null){
            // On the id path rListData is still null here, so the title starts empty until the
            // restaurantsList observer sets it.
            container.setUpTopBar(rListData!!.outlet_name!!,false)
        }else{
            container.setUpTopBar("",false)
        }

        // The screen is logged under this class's simple name.
        FragmentFirebaseAnlytics().addScreenTime(javaClass.kotlin.simpleName.toString(),requireContext())

    }

    fun observeViewModel() {
        val container = activity as DashboardContainer
        userDataViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true) container.showLoading() else container.hideLoading()
        })
        userDataViewModel.restaurantsList.observe(this, androidx.lifecycle.Observer { response ->
            var rtsList = arrayListOf<RestaurantsListData>()
            // A failed or data-less response shows the server message and leaves rListData null,
            // so the screen stays unfilled.
            if (response.success == false || response.data == null){
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
                return@Observer
            }
            // Only the first outlet of the response is used; an empty list leaves the screen
            // unfilled.
            if (response.data!!.size > 0){
                rtsList = response.data!!
            }

            if (rtsList.size > 0){
                rListData = rtsList[0]
                val container = activity as DashboardContainer
                container.setUpTopBar(rListData!!.outlet_name!!,false)
                fillData()
            }

        })

        // Any of these three exact messages counts as an expired session: the login is cleared,
        // LoginActivity opens and the container finishes.
        userDataViewModel.errorMessage.observe(this, androidx.lifecycle.Observer { message ->
            when (message) {
                "HTTP 401 ","Session expired or invalid","HTTP 401 Unauthorized" -> {
                    AppData(context).clearLoginDetails()
                    Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT)
                        .show()
                    startActivity(Intent(context, LoginActivity::class.java))
                    container.finish()
                    return@Observer
                }
            }

            // Otherwise, when online, a non-empty message gives a generic server error and an
            // empty one shows nothing. When offline, the network toast is shown whatever the
            // message.
            if (Network_status().isOnline(context as DashboardContainer)) {
                if (message != "") {
                    Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    return@Observer
                }
            } else {
                Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                return@Observer
            }
        })
    }

    override fun onStart() {
        super.onStart()

        if (!alreadyAdded) {
            alreadyAdded = true

            // On the id path the other filters are sent as empty strings. The result arrives
            // through the restaurantsList observer, which calls fillData.
            if (rId != ""){
                userDataViewModel.getResturantsList(AppData(context).getAccessToken(),AppData(context).getCRMID(),rId,"","","",AppData(context).getLanguageId())
            }else{
                fillData()
            }

            // Switch the top menu once the content has scrolled past 300px
            requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                var container = context as DashboardContainer
                if (scrollY  > 300){
                    container.swicthTopMenu(true)
                }else{
                    container.swicthTopMenu(false)
                }
            }
        }
    }


    /**
     * Needs rListData, its image and its operating hours to be non-null, and a created view,
     * because of the !! and requireView calls.
     */
    fun fillData(){
        requireView().findViewById<ImageView>(R.id.locationIcon).visibility = View.VISIBLE

        // The slider starts with the outlet's images, and its dot indicator is hidden right after.
        AddImageSlider(requireView().findViewById<ViewPager>(R.id.view_pager), requireView().findViewById<LinearLayout>(
            R.id.layoutDots
        ),requireContext(),rListData!!.image!!,"https://media.example/assets/uploads/property/").startSliderAnimation()
        requireView().findViewById<LinearLayout>(R.id.layoutDots).visibility = View.GONE

        // For any language id other than "9" the name is wrapped in strong tags. For "9" it is set
        // as plain text.
        if (AppData(requireContext()).getLanguageId() != "9"){
            val htmlText = "<strong>"+rListData!!.outlet_name+"</strong>"
            // fromHtml with a mode flag needs API 24. The check "> M" (23) means 24 and up, and
            // older devices use the one-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.resName).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                requireView().findViewById<TextView>(R.id.resName).setText(Html.fromHtml(htmlText));
            }
        }else{
            requireView().findViewById<TextView>(R.id.resName).setText(rListData!!.outlet_name)
        }

        if (AppData(requireContext()).getLanguageId() != "9"){
            val htmlText = "<strong>("+rListData!!.property_name+")</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.resHotelName).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                requireView().findViewById<TextView>(R.id.resHotelName).setText(Html.fromHtml(htmlText));
            }
        }else{
            // Same parentheses as the HTML branch, without bold.
            requireView().findViewById<TextView>(R.id.resHotelName).setText("("+rListData!!.property_name+")")
        }

        requireView().findViewById<TextView>(R.id.resLocation).setText(rListData!!.outlet_location)

        requireView().findViewById<Button>(R.id.memberOffersBtn).setOnClickListener {

            // A new view model is created and observed before navigating. The transaction replaces
            // main_content with MemberOffersList and is added to the back stack, so Back returns
            // here.
            userDataViewModel = UserdataViewModel()
            observeViewModel()

            val fc = fragmentManager!!.beginTransaction()
            fc.replace(R.id.main_content, MemberOffersList())
            fc.addToBackStack(null)
            fc.commit()

        }

        if (AppData(requireContext()).getLanguageId() != "9"){
            val htmlText = "<strong>"+getString(R.string.resturents_overview)+"</strong>"

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.offerTitle).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                requireView().findViewById<TextView>(R.id.offerTitle).setText(Html.fromHtml(htmlText));
            }
        }else{
            requireView().findViewById<TextView>(R.id.offerTitle).setText(getString(R.string.resturents_overview))
        }

        // No else branch here: for language "9" the details label keeps the text from the layout.
        if (AppData(requireContext()).getLanguageId() != "9"){
            val htmlText = "<strong>"+getString(R.string.common_details)+"</strong>"

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.details).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                requireView().findViewById<TextView>(R.id.details).setText(Html.fromHtml(htmlText));
            }
        }

        // The overview is server HTML, rendered only when non-empty, with links in link_color.
        if (rListData!!.outlet_overview != "" && rListData!!.outlet_overview != null) {
            requireView().findViewById<TextView>(R.id.offerDescription).setLinkTextColor(ContextCompat.getColor(requireContext(),R.color.link_color))
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.offerDescription).setText(Html.fromHtml(rListData!!.outlet_overview, Html.FROM_HTML_MODE_COMPACT));
            } else {
                requireView().findViewById<TextView>(R.id.offerDescription).setText(Html.fromHtml(rListData!!.outlet_overview));
            }
        }

        // Newlines become line breaks, so "Mon-Fri 9-5\nSat 10-2" renders on two lines under a
        // bold heading and a blank line.
        var htmlText = rListData!!.outlet_operating_hours!!.replace("\n","<br/>")
        htmlText = "<b>"+getString(R.string.resturents_operating_hours)+"</b><br/><br/>"+htmlText+"<br/>"

        // Only a null cuisine is skipped; an empty string still adds the cuisine heading.
        if (rListData!!.outlet_cuisine != null) {
            htmlText = htmlText+"<br/><b>"+getString(R.string.resturents_cuisine)+"</b><br/>"+rListData!!.outlet_cuisine+"<br/>"
        }
        // Puts a non-breaking space after each list item tag, so there is a gap before the item
        // text.
        htmlText = htmlText.replace("<li>","<li>&nbsp;")
        requireView().findViewById<TextView>(R.id.outletDetails).setLinkTextColor(ContextCompat.getColor(requireContext(),R.color.link_color))
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            requireView().findViewById<TextView>(R.id.outletDetails).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            requireView().findViewById<TextView>(R.id.outletDetails).setText(Html.fromHtml(htmlText));
        }

        // The button is only disabled when both values are missing or empty. With only one set,
        // the click dials or opens that one. With both set, the dialog lets the user choose.
        if (rListData!!.outlet_booknow_link.isNullOrEmpty() && rListData!!.outlet_booknow_link_phone.isNullOrEmpty()){
            // The button is disabled and dimmed to 30% opacity as well.
            requireView().findViewById<Button>(R.id.bookNow).isEnabled = false
            requireView().findViewById<Button>(R.id.bookNow).alpha = 0.3F
        }else{
            requireView().findViewById<Button>(R.id.bookNow).setOnClickListener {

                if (!rListData!!.outlet_booknow_link.isNullOrEmpty() && !rListData!!.outlet_booknow_link_phone.isNullOrEmpty()) {
                    showBookNowDialog(rListData!!.outlet_booknow_link_phone!!,rListData!!.outlet_booknow_link!!)
                } else if (!rListData!!.outlet_booknow_link.isNullOrEmpty()) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(rListData!!.outlet_booknow_link)
                    startActivity(i)

                } else {

                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    val uri: Uri = Uri.parse("tel:${rListData!!.outlet_booknow_link_phone}")
                    val callIntent = Intent(Intent.ACTION_DIAL, uri)
                    requireContext().startActivity(callIntent)
                }

            }
        }

    }

    /**
     * Both buttons of the custom layout dismiss the dialog after starting their intent. The dialog
     * is not cancelable, so the close icon or one of the two options is the only way out.
     */
    private fun showBookNowDialog( callNow: String,websiteLink: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_book_now_options, null)

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .show()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Replaces the drawable set just before with a transparent one inset by 30 pixels on each
        // side.
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 30))
        dialog.setCancelable(false)

        dialog.findViewById<LinearLayout>(R.id.callNow).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$callNow"))
            requireContext().startActivity(intent)
            dialog.dismiss()
        }

        dialog.findViewById<ImageView>(R.id.closeTBtn).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<LinearLayout>(R.id.openLink).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(websiteLink))
            startActivity(intent)
            dialog.dismiss()
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets the next onStart set up this new view.
        alreadyAdded = false;

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_restaurants__bars__details, container, false)
    }

    /**
     * Forwards the uri to the listener if one is set.
     */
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
        @JvmStatic
        fun newInstance(rId: String = "", rData: RestaurantsListData? = null) =
            Restaurants_Bars_Details().apply {
                arguments = Bundle().apply {
                    putString("rId", rId)
                    if (rData != null){
                        putString("rListData", Gson().toJson(rData))
                    }
                }
            }
    }
}
