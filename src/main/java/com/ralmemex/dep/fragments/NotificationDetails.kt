/*
 * Shows one notification's details. newInstance stores the notification in the arguments as Gson
 * JSON, onCreate parses it back into nListData, and each onStart renders it through fillData into
 * the view built by onCreateView. fillData formats the creation timestamp into a date and a time,
 * sets the hotel name, title and HTML description, and loads the notification image with Glide.
 * Language id "9" gets plain text and default-locale patterns, while any other id gets bold HTML
 * and Taiwan-locale patterns. onResume sets the host's top bar and logs screen time.
 */
package com.ralmemex.dep.fragments

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.NotificationsDetailsData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.RoundRectCornerImageView
import com.ralmemex.dep.view.DashboardContainer

import java.text.SimpleDateFormat
import java.util.Locale

// argument key for the serialized notification
private const val ARG_PARAM1 = "param1"

class NotificationDetails : Fragment() {
    private var param1: NotificationsDetailsData? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * This is set only in onCreate, and only when arguments exist. If the fragment is created
     * without newInstance, onStart's read of this property throws because it was never
     * initialized.
     */
    lateinit var nListData: NotificationsDetailsData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a missing param1 entry fail here, since Gson returns null for a null
            // JSON string.
            nListData = Gson().fromJson<NotificationsDetailsData>(it.getString(ARG_PARAM1), NotificationsDetailsData::class.java)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification_details, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Renders on every start, so coming back to the fragment redraws from the same nListData.
     */
    override fun onStart() {
        super.onStart()
        fillData(nListData)
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.notification_details), true, false, false)
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(), requireContext())
    }


    /**
     * Nothing is rendered when createdOn is empty. Otherwise createdOn must match yyyy-MM-dd
     * HH:mm:ss, because a ParseException from parse is not caught here.
     */
    fun fillData(data: NotificationsDetailsData) {

        if (data.createdOn != "") {

            val sdfs =
                if (AppData(context).getLanguageId() == "9")
                    SimpleDateFormat(resources.getString(R.string.test))
                else
                    SimpleDateFormat(resources.getString(R.string.date_time_taiwan_partren), Locale.TAIWAN)
            val inputDtFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val threadDate = sdfs.format(inputDtFormat.parse(data.createdOn))

            val sdft =
                if (AppData(context).getLanguageId() == "9")
                    // Gives the 12-hour time of day: a createdOn time of 14:05:00 shows as 02:05
                    // followed by the chosen locale's afternoon marker.
                    SimpleDateFormat("hh:mm a")
                else
                    SimpleDateFormat("hh:mm a", Locale.TAIWAN)
            val thadTime = sdft.format(inputDtFormat.parse(data.createdOn))
            requireView().findViewById<TextView>(R.id.textTxt).text = thadTime
            if (AppData(requireContext()).getLanguageId() != "9") {
                val string = "<strong>" + data.hotelName + " | " + threadDate + "</strong>"
                // The two-argument fromHtml exists from API 24, the first level above M; older
                // devices use the single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    requireView().findViewById<TextView>(R.id.hotelName).text = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    requireView().findViewById<TextView>(R.id.hotelName).text = Html.fromHtml(string)
                }
            } else {
                requireView().findViewById<TextView>(R.id.hotelName).text = data!!.hotelName + " | " + threadDate
            }

            if (AppData(requireContext()).getLanguageId() != "9") {
                val string = "<strong>" + data.notification_title + "</strong>"
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    requireView().findViewById<TextView>(R.id.title).text = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    requireView().findViewById<TextView>(R.id.title).text = Html.fromHtml(string)
                }
            } else {
                requireView().findViewById<TextView>(R.id.title).text = data!!.notification_title
            }
            if (data.notification_language_description != null) {
                if (data.notification_language_description != "") {
                    // Puts a non-breaking space after each list-item opening tag, so "<li>Pool"
                    // becomes "<li>&nbsp;Pool". The pre-API-24 branch renders the unmodified
                    // description.
                    val descriptionHtml = data.notification_language_description!!.replace("<li>", "<li>&nbsp;")
                    requireView().findViewById<TextView>(R.id.desc).setLinkTextColor(ContextCompat.getColor(requireContext(),R.color.link_color))
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        requireView().findViewById<TextView>(R.id.desc).text = Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        requireView().findViewById<TextView>(R.id.desc).text = Html.fromHtml(data.notification_language_description!!)
                    }
                }
            }

            // The image name is appended to a fixed base URL. Any exception thrown while building
            // the request is ignored, leaving the image view as the layout defines it.
            try {
                val imageUrlForBG = "https://hotel-app.example/assets/uploads/notifications/" + data.notification_image
                Glide.with(this)
                    .load(imageUrlForBG)
                    .apply(RequestOptions.centerCropTransform())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // SimpleTarget receives the drawable instead of binding to a view, so
                            // the rounded image view is set by hand once loading succeeds.
                            requireView().findViewById<RoundRectCornerImageView>(R.id.notificationImage).setImageDrawable(resource)
                        }
                    })
            } catch (e: Exception) {
            }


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
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        @JvmStatic
        fun newInstance(nDetails: NotificationsDetailsData) =
            NotificationDetails().apply {
                // Stores the notification as JSON under ARG_PARAM1, the same key that onCreate
                // reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, Gson().toJson(nDetails))
                }
            }
    }
}
