/*
 * Shows the stored membership card and warns when its QR validity date is near or past.
 * onCreateView resets alreadyAdded and inflates the layout. The first onStart for each new view
 * then calls fillData, which reads AppData and its card details and writes them straight into the
 * views, with the card image loaded asynchronously through Glide. onResume runs on every resume:
 * it sets the dashboard top bar and records screen time. listener is only read by onButtonPressed
 * and cleared in onDetach.
 */
package com.ralmemex.dep.fragments

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.viewmodel.UserdataViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "cardType"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Renew_Membership.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Renew_Membership : Fragment() {
    /**
     * Makes fillData run once per created view. onCreateView sets it false and the first onStart
     * sets it true. A stop and start on the same view keeps the filled content, while a newly
     * created view, for example after returning from the back stack, is filled again.
     */
    var alreadyAdded = false
    private var listener: OnFragmentInteractionListener? = null
    private var userDataViewModel: UserdataViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyAdded = false
        userDataViewModel = UserdataViewModel()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_renew__membership, container, false)
    }



    /**
     * Forwards the uri when a listener is set; with listener null the call has no effect.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }



    override fun onStart() {
        super.onStart()
        if (!alreadyAdded) {
            alreadyAdded = true
            fillData()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(
            getString(R.string.nonmember_online_membership),
            true,
            false,
            true
        )
        // The name recorded is the runtime simple class name, here "Renew_Membership".
        FragmentFirebaseAnlytics().addScreenTime(javaClass.kotlin.simpleName.toString(), requireContext())

    }

    /**
     * Fills the card in a fixed order: label, image, number, text colours, validity row, name, QR
     * expiry countdown, type and expiry date. The !! assertions and the date parse make it throw
     * when AppData has no card details, or when a needed card number, mobile number or
     * qrCodeValidTill is null or cannot be parsed.
     */
    fun fillData() {
        val appData: AppData? = AppData(context)
        // The same non-member check is repeated below to choose the value written into cardNumber,
        // so the label and the value always match.
        if (appData!!.isNonMember()){
            requireView().findViewById<TextView>(R.id.cardNumberLabel).text = getString(R.string.mobile_number)
        }else{
            requireView().findViewById<TextView>(R.id.cardNumberLabel).text = getString(R.string.membership_number)
        }
        val cardDetails = appData!!.cardDetails
        // An empty cardImage skips the request and leaves the image the layout already shows.
        if (cardDetails!!.cardImage != "") {
            if (requireView().findViewById<View?>(R.id.cardImage) != null) {
                val imgURL =
                    "https://loyalty.example/assets/uploads/card/"
                // The card's image file name is appended to the fixed upload path. Loading is
                // asynchronous, so the callback may run after the view has gone.
                Glide.with(requireContext())
                    .load(imgURL + cardDetails.cardImage)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(object : SimpleTarget<Drawable?>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable?>?
                        ) {
                            // requireView throws if the fragment has no view by the time the image
                            // arrives; in that case the image is not shown.
                            try {
                                requireView().findViewById<ImageView>(R.id.cardImage)
                                    .setImageDrawable(
                                        resource
                                    )
                            } catch (ex: Exception) {

                            }
                        }
                    })
            }
        }
        if (appData!!.isNonMember()) {
            requireView().findViewById<TextView>(R.id.cardNumber).text =
                appData!!.profileDetails!!.mobileNo
        }else {
            // Show the card number in groups of four characters
            val formattedCardNumber = StringBuilder()
            // Members must have a non-null cardNo here. Mobile numbers above are shown without
            // grouping.
            val cardNumber = cardDetails.cardNo!!
            val len = cardNumber.length
            var i =0
            while(i<len) {
                // A space goes before every index that is a non-zero multiple of four, so
                // "1234567890" becomes "1234 5678 90".
                if ((i != 0) && (i % 4 == 0)) {
                    formattedCardNumber.append(" ")
                }
                formattedCardNumber.append(cardDetails.cardNo!![i])
                i++
            }
            requireView().findViewById<TextView>(R.id.cardNumber).text =
                formattedCardNumber.toString()
        }


        // The same colour string is applied to all five text views. Color.parseColor throws
        // IllegalArgumentException for a format it does not recognise; because it throws on the
        // first view, none of the five are recoloured.
        if (cardDetails.colorCode != "") {
            try {
                requireView().findViewById<TextView>(R.id.cardNumber).setTextColor(
                    Color.parseColor(
                        cardDetails.colorCode
                    )
                )
                requireView().findViewById<TextView>(R.id.cardName).setTextColor(
                    Color.parseColor(
                        cardDetails.colorCode
                    )
                )
                requireView().findViewById<TextView>(R.id.validTillTitle).setTextColor(
                    Color.parseColor(
                        cardDetails.colorCode
                    )
                )
                requireView().findViewById<TextView>(R.id.cardValidText).setTextColor(
                    Color.parseColor(
                        cardDetails.colorCode
                    )
                )
                requireView().findViewById<TextView>(R.id.cardNumberLabel).setTextColor(
                    Color.parseColor(
                        cardDetails.colorCode
                    )
                )
            } catch (e: Exception) {
            }
        }

        // validTill is shown as stored, without reformatting; an empty value hides the whole row.
        if (cardDetails.validTill != "") {
            requireView().findViewById<TextView>(R.id.cardValidText).text = cardDetails.validTill
            requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility =
                View.GONE
        }


        requireView().findViewById<TextView>(R.id.cardName).text = appData!!.customerName

        val dateTxtValidTill = cardDetails.qrCodeValidTill

        // Display pattern for the expiry date. When the language id is "9", the pattern comes from
        // R.string.test in the device's default locale; otherwise it comes from
        // R.string.date_time_taiwan_partren with Locale.TAIWAN.
        val defaultLocale =
            if (AppData(this.context).getLanguageId() == "9") SimpleDateFormat(
                getString(
                    R.string.test
                )
            ) else SimpleDateFormat(
                getString(R.string.date_time_taiwan_partren),
                Locale.TAIWAN
            )
        // qrCodeValidTill is read as ddMMyyyy, eight digits with no separators; any other shape
        // makes parse throw ParseException.
        val formattedDateNew = defaultLocale.format(SimpleDateFormat("ddMMyyyy").parse(dateTxtValidTill))
        val startDate = SimpleDateFormat("ddMMyyyy").parse(dateTxtValidTill)
        val endDate  =  Date()
        // Today's date truncated to the day
        val todatDate = SimpleDateFormat("dd/MMM/yyyy").format(endDate)
        // Formatting and then re-parsing drops the time of day. endDateNew is therefore today's
        // midnight in the default time zone, and both sides of diff are day starts.
        val endDateNew = SimpleDateFormat("dd/MMMM/yyyy").parse(todatDate)
        val diff = startDate!!.getTime() - endDateNew!!.getTime()
        // Whole days left until the QR code expires
        val days = (diff / (1000 * 60 * 60 )/24);
       // A negative value means the expiry is before today and shows the expired text. Values from
       // 0 to 4 show the countdown, and 5 or more hide the renew section.
       if(days < 0){

           requireView().findViewById<LinearLayout>(R.id.renewSection).visibility = View.VISIBLE
           requireView().findViewById<TextView>(R.id.expiryingOn).text = getString(
               R.string.membership_plans_expired)

        }else if(days<5){
            requireView().findViewById<LinearLayout>(R.id.renewSection).visibility = View.VISIBLE
            // Joins two string resources around the count, for example "<expiring_on_message> 3
            // <expiring_on_days>".
            requireView().findViewById<TextView>(R.id.expiryingOn).text = getString(R.string.expiring_on_message)+" "+days + " " +getString(R.string.expiring_on_days)
        }else{
            requireView().findViewById<LinearLayout>(R.id.renewSection).visibility = View.GONE
        }
        Log.d("DateTime",startDate.toLocaleString())
        Log.d("DateTime",endDateNew.toLocaleString()+"--"+days);

        // typeName is skipped when it is empty or the literal text "null"; the layout's own text
        // then stays.
        if (cardDetails.typeName != "" && cardDetails.typeName != "null") {
            requireView().findViewById<TextView>(R.id.cardTypeSectionTextRenew).text = cardDetails.typeName;
        }
        // The expiry date in the display pattern chosen above, from the same qrCodeValidTill value
        // used for the countdown.
        requireView().findViewById<TextView>(R.id.cardExpiringDate).text = formattedDateNew

    }
    override fun onDetach() {
        super.onDetach()
        // Clears the listener reference so that the detached fragment holds nothing from its
        // former host.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment Renew_Membership.
         */
        @JvmStatic
        fun newInstance(memberType: String): Renew_Membership {
            val fragment = Renew_Membership()
            val args = Bundle()
            // The attached bundle carries no entries, and onCreate reads nothing from it.
            fragment.arguments = args
            return fragment
        }
    }
}
