/*
 * Shows one hotel offer in detail, loaded from one of two sources chosen by the offerId argument.
 * With an empty offerId, onCreate deserializes the offer passed as JSON and onStart calls fillData
 * directly. With a non-empty offerId, onCreate leaves a blank placeholder, onCreateView asks
 * UserdataViewModel for that offer, and the offersList observer calls fillData with the first
 * result. fillData writes the image and texts, wires the promotions button, and chooses whether
 * booking opens a link, the dialer or showBookNowDialog. Loading, error and network state, plus a
 * scroll-driven top menu, go through the DashboardContainer host.
 */
package com.ralmemex.dep.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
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
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsOffersListData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.viewmodel.UserdataViewModel

class MemberOffersDetail : Fragment() {
    /**
     * Set in onCreate for both sources. In the id path, the fetched offer replaces it before
     * fillData runs.
     */
    private lateinit var listData: HotelsOffersListData

    private var listener: OnFragmentInteractionListener? = null

    /**
     * Reset in onCreateView, so onStart fills and wires each new view only once.
     */
    var alreadyAdded = false
    var menudataViewModel: UserdataViewModel? = null
    /**
     * Non-empty means the offer is fetched by id; empty means it arrived serialized in the
     * arguments.
     */
    private var offerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! requires the offerId key, which newInstance always writes, empty by default.
            offerId = it.getString("offerId")!!
            if (offerId!="")
            {
                // Placeholder with empty fields and no images, so listData is initialized until
                // the fetched offer replaces it.
                listData = HotelsOffersListData("", "", "", "", "", "", "", "", "", "", arrayListOf())
            }
            else
            {
                val offerJson = it.getString("oList")
                // Gson turns the JSON text null into a null object, which !! rejects, so this path
                // needs real offer data.
                this.listData = Gson().fromJson(offerJson, HotelsOffersListData::class.java)!!
            }

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        alreadyAdded = false
        // The request starts before the layout exists. Results reach fillData only through the
        // observer, and LiveData delivers only once the fragment is at least started, by which
        // time the view exists.
        if (offerId!="") {
            menudataViewModel = UserdataViewModel()
            observeViewModel()
            // Passes the access token, the CRM id, offerId, the fixed value 1 and the language id,
            // with every other position empty.
            menudataViewModel!!.getOffersList(
                AppData(
                    context
                ).getAccessToken(), AppData(context).getCRMID(), "", "", offerId, "1",
                "", "",AppData(context).getLanguageId()
            )
        }
        return inflater.inflate(R.layout.fragment_member_offers_detail, container, false)
    }

    fun observeViewModel() {
        // A successful response with data shows its first item, success without data shows the
        // generic server error, and failure shows the server's own message.
        menudataViewModel!!.offersList.observe(this, Observer { listArray ->
            if (listArray.success == true) {
                if (listArray.data != null) {
                    listData = listArray.data[0]
                    fillData()
                }
                else {
                    Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                }
            } else
            {
                Toast.makeText(context, listArray.message, Toast.LENGTH_SHORT).show()
            }
        })
        // When offline, the network toast always shows. When online, only a non-empty message
        // gives the server error toast, so an empty message is ignored.
        menudataViewModel!!.errorMessage.observe(this, Observer { message ->
            if( Network_status().isOnline(context as DashboardContainer))
            {
                if(message!="") {
                    Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(context,  getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            }
        })
        (activity as DashboardContainer).let { activity ->
            menudataViewModel!!.loading.observe(this, Observer { visible ->
                if (visible == true) {
                    activity.showLoading()
                } else {
                    activity.hideLoading()
                }
            });
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onResume() {
        super.onResume()
        FragmentFirebaseAnlytics().addScreenTime(javaClass.simpleName.toString(),requireContext())
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_offer_details),false)
    }

    fun fillData()
    {
        // Only the first image name is used, so image must be non-null with at least one entry.
        val image=listData.image
        val url="https://offers.example/assets/uploads/property/"+image!![0]
        // thumbnail(0.1f) first shows a version at a tenth of the full size while the full image
        // loads.
        Glide.with(this)
            .load(url)
            .thumbnail(0.1f)
            .apply(RequestOptions.centerCropTransform())
            .into(object : CustomTarget<Drawable>() {
                // The try absorbs the exception view!! throws if the result arrives after the view
                // is destroyed.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    try {
                        this@MemberOffersDetail.view!!.findViewById<ImageView>(R.id.image).setImageDrawable(resource)
                    } catch (ex:Exception) {
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

            })
        // With an outlet name, both lines are filled and hName is wrapped in parentheses, so
        // outlet Spa with property Grand shows Spa and (Grand). Without an outlet name, the name
        // line is hidden and hName shows the property name bare.
        if(listData.outlet_name!="") {
            // For every language id other than 9, the text is wrapped in strong tags and parsed as
            // HTML so it renders bold; for 9 it is set as plain text.
            if (AppData(requireContext()).getLanguageId() != "9") {
                val name = "<strong>" + listData.outlet_name + "</strong>"
                // SDK levels above M, meaning API 24 and later, use the fromHtml overload with
                // flags, which older releases lack.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.name).setText(
                        Html.fromHtml(
                            name,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    )
                } else {
                    this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.name)
                        .setText(Html.fromHtml(name))
                }
                val name1 = "<strong>(" + listData.property_name + ")</strong>"
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.hName).setText(
                        Html.fromHtml(
                            name1,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    )
                } else {
                    this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.hName)
                        .setText(Html.fromHtml(name1))
                }
            } else {
                this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.name).setText(listData.outlet_name)
                this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.hName).setText("(${listData.property_name})")
            }
        }else
        {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.name).visibility=View.GONE
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.hName).setText(listData.property_name)

        }
        if (AppData(requireContext()).getLanguageId() != "9") {
            val offer_title = "<strong>" + listData.offer_title + "</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerTitle).setText(
                    Html.fromHtml(
                        offer_title,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                )
            } else {
                this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerTitle).setText(Html.fromHtml(offer_title))
            }
        } else {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerTitle).setText(listData.offer_title)
        }
        // Adds a non-breaking space after each list-item tag, so <li>Free becomes <li>&nbsp;Free
        // and the text sits apart from the bullet.
        val value=listData.offer_desc!!.replace("<li>","<li>&nbsp;")
        // The link color and the LinkMovementMethod set below make anchors in the description
        // visible and tappable.
        this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerDescription).setLinkTextColor(ContextCompat.getColor(requireContext(),R.color.link_color))
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerDescription).setText(
                Html.fromHtml(
                    value,
                    Html.FROM_HTML_MODE_COMPACT
                )
            )
        } else {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerDescription).setText(Html.fromHtml(value))
        }
        // Validity is always parsed as HTML, without the language check used for the title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerValidity).setText(
                Html.fromHtml(
                    listData.offer_validity,
                    Html.FROM_HTML_MODE_COMPACT
                )
            )
        } else {
            this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerValidity).setText(Html.fromHtml(listData.offer_validity))
        }
        this@MemberOffersDetail.view!!.findViewById<TextView>(R.id.offerDescription).movementMethod =
           LinkMovementMethod.getInstance()

        this@MemberOffersDetail.view!!.findViewById<Button>(R.id.viewAllPromotions).setOnClickListener()
        {
            // handle the clicks
            val transaction = fragmentManager!!.beginTransaction()
            // Adding to the back stack means Back returns from the offers list to this detail.
            transaction.replace(R.id.main_content, MemberOffersList())
            transaction.addToBackStack(null)
            transaction.commit()
        }
        // The book button is hidden only when both the link and the phone are missing or empty;
        // with both present the user chooses in a dialog.
        if(listData.offer_link.isNullOrEmpty() && listData.offer_booknow_link_phone.isNullOrEmpty()) {
            this@MemberOffersDetail.view!!.findViewById<Button>(R.id.bookNow).visibility = View.GONE
        }
        else
        {
            this@MemberOffersDetail.view!!.findViewById<Button>(R.id.bookNow).setOnClickListener{
                // handle the clicks
                if (!listData.offer_link.isNullOrEmpty() && !listData.offer_booknow_link_phone.isNullOrEmpty()) {
                    showBookNowDialog(listData.offer_booknow_link_phone!!, listData.offer_link!!)
                }
                else if (!listData.offer_link.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(listData.offer_link))
                    startActivity(intent)
                }
                else if (!listData.offer_booknow_link_phone.isNullOrEmpty()) {
                    // ACTION_DIAL only fills in the number; the user still places the call.
                    val uri: Uri = Uri.parse("tel:" + listData.offer_booknow_link_phone)
                    val intent = Intent(Intent.ACTION_DIAL,uri)
                    requireContext().startActivity(intent)
                }
            }
        }
    }

    /**
     * Offers the same two actions as the book button. Each option launches its intent and then
     * dismisses the dialog.
     */
    fun showBookNowDialog(callNow:String, websiteLink:String) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_book_now_options, null)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .show()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Replaces the background set on the line above with one that adds a 30-pixel transparent
        // inset on each side of the layout.
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 30))
        // Back presses and outside taps do nothing; only the close button or an option dismisses
        // the dialog.
        dialog.setCancelable(false)

        dialog.findViewById<LinearLayout>(R.id.callNow).setOnClickListener{
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNow))
            requireContext().startActivity(intent)
            dialog.dismiss()
        }

        dialog.findViewById<ImageView>(R.id.closeTBtn).setOnClickListener{
            dialog.dismiss()
        }

        dialog.findViewById<LinearLayout>(R.id.openLink).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteLink))
            startActivity(intent)
            dialog.dismiss()
        }

    }

    override fun onStart() {
        super.onStart()
        if(!alreadyAdded) {
            alreadyAdded = true
            // Only the argument path fills the view here; the id path waits for the observer.
            if(offerId=="") {
                this.fillData()
            }
            this@MemberOffersDetail.view!!.findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
                    val actions =
                        context as DashboardContainer
                    // Past 300 pixels of vertical scroll the host switches its top menu on. At 300
                    // or less it switches the menu back off.
                    if (scrollY > 300) {
                        actions.swicthTopMenu(true)
                    } else {
                        actions.swicthTopMenu(false)
                    }
                })
        }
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
         * data may be null only together with a non-empty offerId, because oList is read only when
         * offerId is empty. Gson writes null data as the text null.
         */
        @JvmStatic
        fun newInstance(data: HotelsOffersListData?,offerId:String="") =
            MemberOffersDetail().apply {
                arguments = Bundle().apply {
                    val offerList = Gson().toJson(data)
                    putString("oList",offerList)
                    putString("offerId",offerId)
                }
            }
    }
}


/**
 * Same keys as the literals that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "oList"
private const val ARG_PARAM2 = "offerId"
