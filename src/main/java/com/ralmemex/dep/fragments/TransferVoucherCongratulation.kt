/*
 * Shows the confirmation screen after a voucher transfer, using seven values that newInstance
 * packs into the arguments bundle and onCreate reads back into fields. On the first onStart for
 * each view, those values are written into the layout's text views and the transfer button's click
 * handler is set. onCreateView resets alreadyAdded, so this fill-in runs once per inflated view.
 * onResume needs a DashboardContainer host for the top bar and also records screen time. The
 * button clears the back stack and opens VoucherStatement.
 */
package com.ralmemex.dep.fragments

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer

/**
 * These keys are shared by newInstance and onCreate, so a key renamed on one side only reads back
 * as null, or 0 for the count.
 */
private const val ARG_PARAM1 = "voucherName"
private const val ARG_PARAM2 = "redemitionCode"
private const val ARG_PARAM3 = "hotelName"
private const val ARG_PARAM4 = "date"
private const val ARG_PARAM5 = "time"
private const val ARG_PARAM6 = "cardNumber"
private const val ARG_PARAM7 = "count"


/**
 * A simple [Fragment] subclass.
 * Use the [TransferVoucherCongratulation.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TransferVoucherCongratulation : Fragment() {
    private var voucherName: String? = null
    private var redemitionCode: String? = null
    private var hotelName: String? = null
    private var redemtionDate: String? = null
    private var redemtionTime: String? = null
    private var cardNumber: String? = null
    /**
     * Stays 0 when no arguments are present; onStart shows the singular wording only when the
     * count is exactly 1.
     */
    private var voucherCount :Int = 0
    // Set once the views have been filled in; reset whenever the view is recreated
    var alreadyAdded:Boolean=false

    private var listener: OnFragmentInteractionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing string key leaves its field null, and the string concatenation in onStart then
        // shows it as "null".
        arguments?.let {
            voucherName = it.getString(ARG_PARAM1)
            redemitionCode = it.getString(ARG_PARAM2)
            hotelName = it.getString(ARG_PARAM3)
            redemtionDate = it.getString(ARG_PARAM4)
            redemtionTime = it.getString(ARG_PARAM5)
            cardNumber = it.getString(ARG_PARAM6)
            voucherCount = it.getInt(ARG_PARAM7)
        }
        Log.e("KKK", "onCreate: " +cardNumber )

    }
    override fun onStart() {
        super.onStart()
        var mobileNumber= AppData(context).getString(AppData(context).mobileNumber).toString()
        Log.e("Number", "onStart: "+mobileNumber )
        if(!alreadyAdded) {
            // Any language id other than "9" italicises the congratulations text while keeping its
            // current typeface family.
            if(AppData(context).getLanguageId() != "9") {
                var txtCongrats = requireView().findViewById<TextView>(R.id.congratsTxt)
                txtCongrats.setTypeface(txtCongrats.typeface, Typeface.ITALIC)
            }
            alreadyAdded = true
            // Each value is shown after a leading space; a null field appears as " null".
            requireView().findViewById<TextView>(R.id.voucherCode).text = " "+redemitionCode
            requireView().findViewById<TextView>(R.id.voucherTime).text =  " "+redemtionTime
            requireView().findViewById<TextView>(R.id.voucherDate).text = " "+redemtionDate
            // With count 1 the text is a space, the singular voucher string and the quoted name;
            // with count 3 it is " '3' ", then the plural string and the quoted name.
            if(voucherCount==1){
                requireView().findViewById<TextView>(R.id.voucherNameTxt).text =" "+getString(R.string.common_voucher)+" \""+voucherName+"\""
            }
            else{
                requireView().findViewById<TextView>(R.id.voucherNameTxt).text =" '"+voucherCount+"' "+getString(R.string.common_vouchers_without_colen)+" \""+voucherName+"\""
            }
            // Only non-members get the mobile-number line in cardNumberTxt; for members, that view
            // keeps what it already holds.
            if(AppData(context).isNonMember()){
                requireView().findViewById<TextView>(R.id.cardNumberTxt).text = getString(R.string.mobile_number)+" -  "+mobileNumber
                Log.e("Numberr", "onStart: "+mobileNumber )
            }
            // The card number is written whether or not the user is a member.
            requireView().findViewById<TextView>(R.id.txtCardNumber).text = cardNumber
            Log.e("Number", "onStart: "+cardNumber )
            // Popping null with INCLUSIVE clears the whole back stack, then VoucherStatement
            // replaces main_content as the only entry, so Back does not return here. The
            // transaction is begun before the pop but committed after it.
            requireView().findViewById<Button>(R.id.tranferBtn).setOnClickListener{
                val ft= requireFragmentManager().beginTransaction()
                requireFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                ft.replace(R.id.main_content,VoucherStatement())
                ft.addToBackStack(null)
                ft.commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the fragment is hosted by any other activity.
        val parentActivity = activity as DashboardContainer
        parentActivity.setUpTopBar(getString(R.string.title_voucher_confirmation), true)
        var fragmentAnalytics = FragmentFirebaseAnlytics()
        fragmentAnalytics.addScreenTime(this::class.simpleName.toString(), requireContext())
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        alreadyAdded=false
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_transfer_voucher_congratulation, container, false)
    }

    /**
     * Does nothing when no listener is set.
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
    companion object {
        @JvmStatic
        fun newInstance(
            voucherName:String,
            redemitionCode:String,
            hotelName:String,
            redemtionDate:String,
            redemtionTime:String,
            cardNumber:String,
            voucherCount:Int
        ) =
            TransferVoucherCongratulation().apply {
                // Writes the same seven keys that onCreate reads, with the count stored as an Int.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, voucherName)
                    putString(ARG_PARAM2, redemitionCode)
                    putString(ARG_PARAM3, hotelName)
                    putString(ARG_PARAM4, redemtionDate)
                    putString(ARG_PARAM5, redemtionTime)
                    putString(ARG_PARAM6, cardNumber)
                    putInt(ARG_PARAM7, voucherCount)
                }
            }
    }
}
