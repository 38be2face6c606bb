/*
 * Shows the member's loyalty card screen. onStart reads the card details, savings, spend and name
 * from AppData and binds them into the layout. It builds a QR code of the card number, reformats
 * the validity date, loads the card picture with Glide and tints the card text with the card's
 * color code. This happens once per created view, because onCreateView resets the alreadyAdded
 * flag and later onStart calls on the same view skip the work. showQRBarCodeDialog opens a
 * separate dialog whose QR code also carries the expiry value, and onResume sets the host's top
 * bar and records screen time.
 */
package com.ralmemex.dep.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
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
import com.google.zxing.BarcodeFormat
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.CommonUtils
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.SimpleDateFormat
import java.util.Date

class MemberDashboard : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    /**
     * Holds the most recently shown dialog. The close button's listener reads this field at click
     * time rather than capturing a local.
     */
    lateinit var mAlertDialog: AlertDialog
    /**
     * The dialog is shown before it is filled, because findViewById on the AlertDialog runs after
     * show(). The transparent window background lets the inflated layout's own shape show.
     */
    fun showQRBarCodeDialog(type: Int) {
        main@run {
            val view = LayoutInflater.from(context).inflate(R.layout.qrcode_barcode_dialog, null)
            val alertDialogBuilder = AlertDialog.Builder(context).setView(view)
            mAlertDialog = alertDialogBuilder.show()
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val barcodeEncoder = BarcodeEncoder()
            val appData: AppData = AppData(context);
            val cardDetails = appData.cardDetails
            val cardExpiryDate = cardDetails.qrCodeValidTill
            // Type 1 shows no code image
            if (type != 1) {
                // The content is the card number, an equals sign and qrCodeValidTill, so card
                // number 1234 with qrCodeValidTill 99 gives 1234=99. It is drawn at 600 by 600
                // pixels, larger than the 350-pixel code on the dashboard.
                val bitmap = barcodeEncoder.encodeBitmap(cardDetails.cardNo.toString() + "=" + cardExpiryDate,
                    BarcodeFormat.QR_CODE,
                    600,
                    600)
                mAlertDialog.findViewById<ImageView>(R.id.dialog_image).setImageBitmap(bitmap)
                // Only the QR path replaces the title; for type 1 the layout's own title stays.
                mAlertDialog.findViewById<TextView>(R.id.dialog_title).text = getString(R.string.qr_code)
            }
            mAlertDialog.findViewById<ImageView>(R.id.dialog_btn).setOnClickListener { mAlertDialog.dismiss() }
        }
    }

    /**
     * onStart binds the card only while this is false, so a stop and start on the same view does
     * not rebind or reload the image.
     */
    var alreadyAdded = false
    override fun onStart() {
        super.onStart()
        if(!alreadyAdded) {
            alreadyAdded = true;
            val barcodeEncoder = BarcodeEncoder()
            val appData: AppData = AppData(context);
            val cardDetails = appData.cardDetails
            val cardExpiryDate = cardDetails.qrCodeValidTill
            // The encoder refuses empty contents, so an empty card number gets no code.
            if (!cardDetails.cardNo.isNullOrEmpty()) {
                // Encodes the plain card number only, unlike the dialog's number-and-expiry
                // content.
                val bitmap = barcodeEncoder.encodeBitmap(cardDetails.cardNo,
                        BarcodeFormat.QR_CODE,
                        350,
                        350)
                requireView().findViewById<ImageView>(R.id.qrCodeIcon).setImageBitmap(bitmap)
            }

            // An empty validTill hides the whole row. Otherwise the dd/MM/yy string is parsed and
            // printed again with the date_format_dd_mmm_yy pattern in the locale picked for the
            // app's language id.
            if(cardDetails.validTill.equals("")){
                requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility = View.GONE;
            }else{
                val asUTC =  SimpleDateFormat(getString(R.string.date_format_dd_mmm_yy), CommonUtils().getLocal(appData.getLanguageId()));
                var date: Date = SimpleDateFormat("dd/MM/yy").parse(cardDetails.validTill.toString())
                val dateString =  asUTC.format(date)
                requireView().findViewById<TextView>(R.id.cardValidText).setText(dateString);
                requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility = View.VISIBLE;
            }
            if(!cardDetails.cardImage.equals("")){
                val imageUrl = "https://media.example/assets/uploads/card/"+cardDetails.cardImage;
                // The try block in the callback absorbs the exception requireView throws when the
                // image arrives after the fragment's view is gone.
                Glide.with(requireContext())
                    .load(imageUrl)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            try {
                                requireView().findViewById<ImageView>(R.id.cardImage).setImageDrawable(resource);
                            } catch (e: Exception) {}
                        }
                    })
            }
            // Group the card number in blocks of four digits
            var formattedCardNo : StringBuilder = StringBuilder();
            // For example, cardNo 1234567890 gives 1234 5678 90, since a space goes before indexes
            // 4 and 8. An empty number runs no iterations and leaves the text blank.
            for(i in 0..cardDetails.cardNo!!.length-1){
                if(i!=0 && (i)%4==0){
                    formattedCardNo.append(" ");
                }
                formattedCardNo.append(cardDetails.cardNo!![i]);
            }
            requireView().findViewById<TextView>(R.id.cardNumber)
                .setText(formattedCardNo.toString());

            val savings: String = appData.totalSavings
            val spend = appData.totalSpend
            // Empty totals show 0 instead of a blank field.
            if(!savings.equals("")){
                requireView().findViewById<TextView>(R.id.totalSavingTxt)
                        .setText(savings);
            }else{
                requireView().findViewById<TextView>(R.id.totalSavingTxt)
                    .setText("0");
            }
            if(!spend.equals("")){
                requireView().findViewById<TextView>(R.id.totalSpendTxt)
                    .setText(spend);
            }else{
                requireView().findViewById<TextView>(R.id.totalSpendTxt)
                    .setText("0");
            }
            requireView().findViewById<TextView>(R.id.cardName).setText(appData.customerName);
            // All five views use the same string, so Color.parseColor either succeeds for every
            // view or throws on the first one. In that case the catch leaves all default colors in
            // place.
            if(!cardDetails.colorCode.equals("")){
                try {
                    requireView().findViewById<TextView>(R.id.cardNumber)
                        .setTextColor(Color.parseColor(cardDetails.colorCode));
                    requireView().findViewById<TextView>(R.id.cardName)
                            .setTextColor(Color.parseColor(cardDetails.colorCode));
                    requireView().findViewById<TextView>(R.id.validTillTitle)
                        .setTextColor(Color.parseColor(cardDetails.colorCode));
                    requireView().findViewById<TextView>(R.id.cardValidText)
                            .setTextColor(Color.parseColor(cardDetails.colorCode));
                    requireView().findViewById<TextView>(R.id.cardNumberLabel)
                            .setTextColor(Color.parseColor(cardDetails.colorCode));
                }catch (e: java.lang.Exception){

                }
            }
        }

    }


    /**
     * Runs on every return to the screen, unlike onStart's one-time binding. The host activity
     * must be a DashboardContainer, or the cast throws.
     */
    override fun onResume() {
        super.onResume();
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_dashboard_memeber),true, false,true);
        // Screen time is logged under the simple class name, MemberDashboard.
        FragmentFirebaseAnlytics().addScreenTime(this.javaClass.kotlin.simpleName.toString(), requireContext());
    }

    /**
     * Clears alreadyAdded for every newly inflated view, so the next onStart binds it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        alreadyAdded = false;
        return inflater.inflate(R.layout.fragment_member_dashboard, container, false)
    }

    /**
     * Forwards to the listener only when one is set; onDetach clears it.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
