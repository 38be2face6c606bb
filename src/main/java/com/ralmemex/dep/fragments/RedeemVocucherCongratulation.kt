/*
 * Displays the result of a voucher redemption. onCreate reads six values from the argument bundle
 * that newInstance builds. onStart then fills the screen once for each created view: it draws the
 * redemption code as a QR bitmap, fills the code, date and time labels, and writes the voucher and
 * hotel summary. The alreadyAdded flag is cleared in onCreateView and set in onStart, so each view
 * is filled in one pass. A button clears the back stack and replaces this screen with
 * VoucherStatement, and onResume sets the top bar title and records screen time.
 */
package com.ralmemex.dep.fragments

import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.BarcodeFormat
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.journeyapps.barcodescanner.BarcodeEncoder

// Argument keys of the voucher congratulation screen
private const val ARG_PARAM1 = "voucherName"
private const val ARG_PARAM2 = "redemitionCode"
private const val ARG_PARAM3 = "hotelName"
private const val ARG_PARAM4 = "date"
private const val ARG_PARAM5 = "time"
private const val ARG_PARAM6 = "count"

/**
 * Shows the redemption code of a redeemed voucher as a QR code together with
 * the voucher, hotel, date and time.
 * Use the [RedeemVocucherCongratulation.newInstance] factory method to
 * create an instance of this fragment.
 */

class RedeemVocucherCongratulation : Fragment() {
    private var voucherName: String? = null
    private var redemitionCode: String? = null
    private var hotelName: String? = null
    private var redemtionDate: String? = null
    private var redemtionTime: String? = null
    /**
     * voucherCount 1 selects the singular wording in onStart; any other value, including the
     * default 0, gives the plural wording with the count in quotes.
     */
    private var voucherCount: Int = 0

    private var listener: OnFragmentInteractionListener? = null

    // Set once the views are filled so that onStart doesn't fill them again
    var alreadyAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys match the ones newInstance writes; getInt returns 0 when "count" is absent,
        // and the string fields stay null when their keys are missing.
        arguments?.let {
            voucherName = it.getString("voucherName")
            redemitionCode = it.getString("redemitionCode")
            hotelName = it.getString("hotelName")
            redemtionDate = it.getString("date")
            redemtionTime = it.getString("time")
            voucherCount = it.getInt("count")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clearing the flag for each inflated layout lets onStart fill a recreated view again, for
        // example when the fragment comes back from the back stack.
        alreadyAdded = false
        return inflater.inflate(R.layout.fragment_redeem_vocucher_congratulation, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground; the flag limits filling and listener
        // setup to the first start of each view.
        if (!alreadyAdded) {
            alreadyAdded = true
            val appData = AppData(context)
            // For any language id other than "9", the congratulation text becomes italic while
            // keeping its current typeface family.
            if (appData.getLanguageId() != "9") {
                requireView().findViewById<TextView>(R.id.congratsTxt).setTypeface(
                    requireView().findViewById<TextView>(R.id.congratsTxt).typeface,
                    Typeface.ITALIC
                )
            }
            // Encodes the redemption code from the arguments as a QR code, requested at 600 by 300
            // pixels.
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(
                redemitionCode,
                BarcodeFormat.QR_CODE,
                600,
                300
            )
            requireView().findViewById<ImageView>(R.id.voucherQRCode).setImageBitmap(bitmap)
            // Each label is prefixed with a space; toString() on a null field shows the text
            // "null".
            requireView().findViewById<TextView>(R.id.voucherCode)
                .setText(" " + redemitionCode.toString())
            requireView().findViewById<TextView>(R.id.voucherTime)
                .setText(" " + redemtionTime.toString())
            requireView().findViewById<TextView>(R.id.voucherDate)
                .setText(" " + redemtionDate.toString())

            // Other languages get the summary as bold HTML; for count 3 it reads <strong> '3'
            // <vouchers text> "Name" <at text> Hotel</strong>, and for count 1 the quoted count is
            // dropped and the singular voucher text is used.
            if (AppData(requireContext()).getLanguageId() != "9") {
                val html: String = if (voucherCount == 1) {
                    "<strong>" + " "+ getString(R.string.common_voucher) + " \"" + voucherName + "\"" + " " + getString(
                        R.string.common_at
                    ) + " " + hotelName + "</strong>"
                } else {
                    "<strong>" + " '" + voucherCount + "' " + getString(R.string.common_vouchers_without_colen) + " \"" + voucherName + "\"" + " " + getString(
                        R.string.common_at
                    ) + " " + hotelName + "</strong>"
                }
                // The two-argument fromHtml with FROM_HTML_MODE_COMPACT needs API 24 or later,
                // which is what "greater than M" selects; older releases use the one-argument
                // form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    requireView().findViewById<TextView>(R.id.voucherNameTxt)
                        .setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
                } else {
                    requireView().findViewById<TextView>(R.id.voucherNameTxt).setText(Html.fromHtml(html))
                }
            } else {
                // Language "9" gets the same sentence as plain text, without the bold markup.
                if (voucherCount == 1) {
                    requireView().findViewById<TextView>(R.id.voucherNameTxt)
                        .setText(" "+getString(R.string.common_voucher) + " \"" + voucherName + "\"" + " " + getString(R.string.common_at) + " " + hotelName)
                } else {
                    requireView().findViewById<TextView>(R.id.voucherNameTxt)
                        .setText(" '" + voucherCount + "' " + getString(R.string.common_vouchers_without_colen) + " \"" + voucherName + "\"" + " " + getString(
                            R.string.common_at
                        ) + " " + hotelName)
                }
            }
            requireView().findViewById<Button>(R.id.tranferBtn).setOnClickListener {
                val fragTransaction = requireFragmentManager().beginTransaction()
                // The pop is queued before the prepared replace is committed, so the stack is
                // emptied first and VoucherStatement becomes its only entry; Back from there does
                // not return to this screen.
                requireFragmentManager().popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                fragTransaction.replace(R.id.main_content, VoucherStatement())
                fragTransaction.addToBackStack(null)
                fragTransaction.commit()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        // Runs on every resume; the hosting activity must be a DashboardContainer, or the cast
        // throws.
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(
            getString(R.string.title_redemption_code),
            hasBg = true
        )
        val fragmentFirebaseAnlytics = FragmentFirebaseAnlytics()
        fragmentFirebaseAnlytics.addScreenTime(this::class.simpleName.toString(),requireContext())
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment RedeemVocucherCongratulation.
         */
        @JvmStatic
        fun newInstance(
            voucherName: String,
            redemitionCode: String,
            hotelName: String,
            redemtionDate: String,
            redemtionTime: String,
            voucherCount: Int
        ) =
            RedeemVocucherCongratulation().apply {
                // onCreate reads back the keys written here; date and time travel as already
                // formatted strings.
                arguments = Bundle().apply {
                    putString("voucherName", voucherName)
                    putString("redemitionCode", redemitionCode)
                    putString("hotelName", hotelName)
                    putString("date", redemtionDate)
                    putString("time", redemtionTime)
                    putInt("count", voucherCount)
                }
            }
    }
}
