/*
 * Shows the user's voucher statement: a card header with name, number, validity and image, a
 * horizontal strip of voucher types, and a horizontal list of statement entries filtered by the
 * chosen type, with totals. onCreateView calls onInitialize, which asks LoginViewModel for the
 * statement once per fragment instance; the statement observer keeps the full list in mainVSD,
 * copies type images onto entries and calls setUpAdapter. onStart fills the header and type strip
 * once per inflated view, guarded by alreadyAdded, and on later views rebuilds the list from the
 * cached statement. displayVoucherTypes filters mainVSD into vSD, highlights the chosen strip row
 * and updates counts and empty state, and strip taps reach it through RecyclerTouchListener.
 */
package com.ralmemex.dep.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.model.MenuOrderVoucherDetails
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.CommonUtils
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.VSVoucherMainAdapter
import com.ralmemex.dep.util.VSVoucherTypeAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel
import java.text.SimpleDateFormat

/**
 * The fields below outlive the view, so a view recreated after returning from the back stack is
 * redrawn from them instead of fetching again.
 */
class VoucherStatement : Fragment() {
    /**
     * Only read by onButtonPressed; onDetach clears it so no host is held after detaching.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Voucher types from AppData, loaded in onStart; each entry is read as a string-keyed map with
     * voucher_type, voucher_type_language_name and voucher_image, and its index is the position
     * used by the type strip and selectedType.
     */
    lateinit var voucherData: ArrayList<MenuOrderVoucherDetails>

    lateinit var loginViewModel: LoginViewModel
    /**
     * Index into voucherData of the type shown; kept across view recreation and handed to
     * ViewAll_Vouchers, so a new view reopens on the same type.
     */
    var selectedType: Int = 0
    /**
     * Set by the first onStart; before that onInitialize still fetches, after it onStart redraws
     * from the cached statement instead.
     */
    var alreadyInitialzed = false
    /**
     * Guards onStart's setup so it runs once per inflated view; onCreateView resets it.
     */
    var alreadyAdded = false
    lateinit var appData: AppData
    /**
     * Entries shown by the main list; displayVoucherTypes clears and refills this same list in
     * place, so the adapter built on it sees the change on notifyDataSetChanged.
     */
    lateinit var vSD: ArrayList<VoucherStatementDataDetails>
    /**
     * Full statement, never filtered; every filter pass reads from it.
     */
    lateinit var mainVSD: ArrayList<VoucherStatementDataDetails>
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Strip row currently highlighted, or null so displayVoucherTypes looks it up by selectedType.
     */
    var selectedView: View? = null
    /**
     * Sum of redeemed, active and transferred over the whole statement, added up on the first
     * displayVoucherTypes call only, because totalVouchersCounted is never reset.
     */
    var totalVouchers = 0
    var totalVouchersCounted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    @SuppressLint("FragmentLiveDataObserve")
    fun observeViewModel() {
        val activity = activity!! as DashboardContainer

        loginViewModel!!.loading.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                activity.showLoading()
            } else {
                activity.hideLoading()

            }
        })




        loginViewModel!!.voucherStatementData.observe(viewLifecycleOwner, Observer {
            if(it!!.success == true){
                vSD = java.util.ArrayList<VoucherStatementDataDetails>()

                vSD = it.result!!
                // mainVSD must be a separate list because displayVoucherTypes clears vSD before
                // refilling it from mainVSD; sharing one list would empty both. ArrayList.clone is
                // shallow, so both lists hold the same entry objects.
                mainVSD = vSD.clone() as ArrayList<VoucherStatementDataDetails>
                val appData = AppData(context)
                val voucherTypes = appData.getVoucherTypes()
                // The first type labels the header until a filter pass replaces the text.
                if(voucherTypes.size > 0){
                    val map = voucherTypes[0] as LinkedTreeMap<String, Any>
                    requireView().findViewById<TextView>(R.id.voucherTypeName).text = "${map["voucher_type_language_name"]}"
                }
                if(it.result!!.size > 0) {
                    // Each entry takes the image of the first type whose voucher_type equals its
                    // Type ignoring case; an entry with no matching type keeps its own image.
                    for(i in 0..vSD.size -1) {
                        for(j in 0..voucherTypes.size - 1) {
                            val map = voucherTypes[j] as LinkedTreeMap<String, Any>
                            if(vSD[i].Type!!.toLowerCase() == "${map["voucher_type"]}".toLowerCase()){
                                vSD[i].voucher_image = "${map["voucher_image"]}"
                                mainVSD[i].voucher_image = "${map["voucher_image"]}"
                                break;
                            }
                        }

                    }
                }



                // Builds the main list for selectedType, which reads voucherData as loaded by
                // onStart.
                setUpAdapter()
            } else {
                // A failed fetch leaves both lists empty, so later filter passes show the empty
                // state rather than old entries.
                vSD = ArrayList<VoucherStatementDataDetails>()
                mainVSD = ArrayList<VoucherStatementDataDetails>()

                // A 403 status clears the stored login and opens LoginActivity, finishing the
                // dashboard so back does not return here.
                if(it.status == 403){
                    AppData(context).clearLoginDetails()
                    Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                    startActivity(Intent(context, LoginActivity::class.java))
                    activity.finish()
                } else {
                    // 404 gets the customer-not-found text; any other status gets the generic
                    // server error.
                    Toast.makeText(context,(if(it.status == 404){getString(R.string.error_message_customer_not_found)} else {getString(R.string.common_server_error)}) , Toast.LENGTH_SHORT).show();
                }
            }
        })

        loginViewModel!!.errorMessage.observe(viewLifecycleOwner, Observer {
            // These exact messages are treated as an expired session and handled the same way as a
            // 403 status.
            if (it == "HTTP 401 Unauthorized" || it == "Session expired or invalid" || it == "HTTP 401 ") {
                AppData(context).clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, LoginActivity::class.java))
                activity.finish()
            } else {
                val n_status = Network_status()
                // The error is reported as a server error only while the device is online, and an
                // empty message shows nothing.
                if (n_status.isOnline(context as DashboardContainer)) {
                    if (it != "") {
                        Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()

                    }
                } else {
                    Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()

                }
            }
        })
    }

    fun setUpAdapter(){

        // A new horizontal layout manager on each call, since one LinearLayoutManager cannot serve
        // two RecyclerViews and the view may be a new one.
        layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.vs_list_view).layoutManager = layoutManager
        // With addAdapter true a new VSVoucherMainAdapter is built on vSD; the passed view is not
        // used on this path, so the highlight goes to the strip row at selectedType.
        displayVoucherTypes(selectedType, voucherData,requireView(), true)

    }

    override fun onResume() {
        super.onResume()
        var activity = this.activity as DashboardContainer
        // Runs on every resume, so the top bar and the screen-time record are refreshed each time
        // the fragment comes back to the front.
        activity.setUpTopBar(getString(R.string.title_my_vouchers), hasBg = true,isDashboard = false, showHomeIcone = true)
        val fragmentFirebaseAnlytics = FragmentFirebaseAnlytics()
        fragmentFirebaseAnlytics.addScreenTime("${this::class.simpleName}", requireContext())

    }

    fun onInitialize(){
        // The body runs only until the first onStart sets alreadyInitialzed, so the statement is
        // requested once per fragment instance, not on every view recreation.
        if(!alreadyInitialzed){
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
            selectedView = null
            observeViewModel()
            appData = AppData(context)
            val accessToken = appData.getAccessToken()
            val crmId = appData.getCRMID()
            // The result comes back through the observers registered just above, which is why they
            // are set up first.
            loginViewModel!!.getUserVoucherStatement(accessToken, crmId)
        }
    }

    override fun onStart() {
        super.onStart()
        if(!alreadyAdded){
            alreadyAdded =true
            // appData is set by onInitialize, which onCreateView calls before onStart.
            val cardDetails = appData.cardDetails
            requireView().findViewById<Button>(R.id.viewAllVouchersBtn).setOnClickListener {
                viewALlVouchers()
            }

            // validTill is read as day/month/two-digit year and written again with the pattern
            // from resources in the locale for the user's language; an empty value hides the row.
            if(cardDetails.validTill != ""){

                @SuppressLint("SimpleDateFormat")
                val sdf = SimpleDateFormat(getString(R.string.date_format_dd_mmm_yy), CommonUtils().getLocal(appData.getLanguageId()))
                val formatter = SimpleDateFormat("dd/MM/yy")
                val effectiveDate = formatter.parse(cardDetails.validTill)
                val s = sdf.format(effectiveDate)
                requireView().findViewById<TextView>(R.id.cardValidText).text = s
                requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility = View.GONE
            }
            // Non-members see the guest label instead of validity; members get the
            // membership-number label.
            if(appData.isNonMember()){
                requireView().findViewById<LinearLayout>(R.id.validTillContainer).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.validTillTitle).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.cardValidText).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.guestLabel).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.cardNumberLabel).text = getString(R.string.membership_number)

            }
            // The image goes into a target rather than straight into the ImageView; the callback
            // may arrive after the view is gone, when requireView throws, and the empty catch
            // swallows that.
            if(cardDetails.cardImage != ""){
               if(requireView().findViewById<ImageView>(R.id.cardImage) != null) {
                   val url = "https://cards.example/assets/uploads/card/" + cardDetails.cardImage
                   Glide.with(requireContext())
                       .load(url)
                       .apply(RequestOptions.fitCenterTransform())
                       .into(object : SimpleTarget<Drawable?>() {
                           override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                               try {

                                   requireView().findViewById<ImageView>(R.id.cardImage).setImageDrawable(resource)

                               } catch (e: Exception) {

                               }
                           }
                       })
               }
            }
            if(appData.isNonMember()){
                // Non-members have no card number shown, so the mobile number takes its place.
                requireView().findViewById<TextView>(R.id.cardNumber).text = appData.profileDetails.mobileNo
            } else {

                // show the card number in groups of four digits
                val cardNo = StringBuilder()
                // A space goes before each index that is a non-zero multiple of four, so
                // "1234567890" becomes "1234 5678 90".
                for (i in 0..cardDetails.cardNo!!.length - 1) {

                    if (i != 0 && i % 4 == 0) {
                        cardNo.append(" ")
                    }
                    cardNo.append(cardDetails.cardNo!![i])
                }
                requireView().findViewById<TextView>(R.id.cardNumber).text = cardNo.toString()
            }
            // Every call parses the same code, so an invalid code throws on the first one and all
            // labels keep their layout colours.
            if(cardDetails.colorCode != ""){
                try {
                    requireView().findViewById<TextView>(R.id.cardNumber).setTextColor(Color.parseColor(cardDetails.colorCode))
                    requireView().findViewById<TextView>(R.id.cardName).setTextColor(Color.parseColor(cardDetails.colorCode))
                    requireView().findViewById<TextView>(R.id.validTillTitle).setTextColor(Color.parseColor(cardDetails.colorCode))
                    requireView().findViewById<TextView>(R.id.cardValidText).setTextColor(Color.parseColor(cardDetails.colorCode))
                    requireView().findViewById<TextView>(R.id.cardNumberLabel).setTextColor(Color.parseColor(cardDetails.colorCode))
                    requireView().findViewById<TextView>(R.id.guestLabel).setTextColor(Color.parseColor(cardDetails.colorCode))
                } catch (e: Exception){
                    //do nothing
                }
            }

            requireView().findViewById<TextView>(R.id.cardName).text = appData.customerName
            layoutManager = LinearLayoutManager(requireContext())
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            // The strip adapter is attached only when at least one type exists, since
            // displayVoucherTypes indexes into this list.
            voucherData = appData.getVoucherTypes()
            if(voucherData.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.vs_type_list_view).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(R.id.vs_type_list_view).adapter = VSVoucherTypeAdapter(voucherData, requireContext(), selectedType, this)
            }

            // A tap passes the tapped row and its adapter position to displayVoucherTypes, which
            // moves the highlight and notifies the existing main adapter.
            requireView().findViewById<RecyclerView>(R.id.vs_type_list_view).addOnItemTouchListener(RecyclerTouchListener(requireActivity(), requireView().findViewById<RecyclerView>(R.id.vs_type_list_view),object : ClickListener {
                override fun onClick(view: View, position: Int) {
                    // Before the statement has arrived there is nothing to filter.
                    if (this@VoucherStatement::mainVSD.isInitialized) displayVoucherTypes(position, voucherData, view)
                }

                override fun onLongClick(view: View, position: Int) {
                }
            }))

            // The first onStart only marks initialization, since the statement observer will draw
            // the list; later ones rebuild it from the cached statement because no new request is
            // made.
            if(!alreadyInitialzed){
                alreadyInitialzed = true
            } else {
                    setUpAdapter()
            }

        }
    }
    fun viewALlVouchers(){

        // Replaces the main content with the full voucher list for selectedType and adds the
        // change to the back stack, so back recreates this fragment's view and onStart redraws it.
        val fm = requireActivity().getSupportFragmentManager()
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.main_content, ViewAll_Vouchers.newInstance(selectedType))
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A new view needs its card header, type list and listeners set up again, so onStart must
        // run its block once more for each inflated view; a row of the old view is no selection.
        alreadyAdded = false
        selectedView = null
        // Runs before the view exists and fetches only while alreadyInitialzed is false.
        onInitialize()
        return inflater.inflate(R.layout.fragment_voucher_statement, container, false)

    }
    /**
     * Makes the type at position current: moves the strip highlight, refills vSD from mainVSD and
     * updates the header name, totals, view-all button and empty state. addAdapter true builds a
     * new main adapter, false only notifies the existing one; mainVSD must already be set.
     */
    fun displayVoucherTypes(position : Int, voucherData : ArrayList<MenuOrderVoucherDetails>, view : View, addAdapter : Boolean = false) {
        selectedType = position

        // After a new view selectedView is null, so the strip row at selectedType is taken;
        // getChildAt gives null when no such child exists and the safe calls below then highlight
        // nothing.
        if(selectedView == null){
            selectedView = requireView().findViewById<ViewGroup>(R.id.vs_type_list_view).getChildAt(selectedType)
        }
        if(!addAdapter){

            // On a tap the previous row gets the plain background and a fully transparent tint
            // before the tapped row becomes the selection.
            if(selectedView != null){
                selectedView!!.findViewById<ImageView>(R.id.tb_image).setBackgroundResource(R.drawable.voucher_white_rounded_corner_small)
                selectedView!!.findViewById<ImageView>(R.id.tb_image).setColorFilter(Color.argb(0, 255, 255, 255))
            }
            selectedView = view
        }



        selectedView?.findViewById<ImageView>(R.id.tb_image)?.setBackgroundResource(R.drawable.voucher_selected_rounded_corner)
        selectedView?.findViewById<ImageView>(R.id.tb_image)?.setColorFilter(Color.argb(255, 255, 255, 255))

        // Type "all" keeps every entry; any other type keeps entries whose Type equals
        // voucher_type ignoring case.
        val map = voucherData[position] as LinkedTreeMap<String, Any>
        if(this::vSD.isInitialized){
            vSD.clear()
        }
        val type = "${map["voucher_type"]}".toLowerCase()
        val voucherTypeName = "${map["voucher_type_language_name"]}".toLowerCase()

        var total_avail = 0
        for(i in 0..mainVSD.size-1) {
            if(type != "all"){
                if(mainVSD[i].Type!!.toLowerCase() == type) {
                    vSD.add(mainVSD[i])
                }
            } else {
                vSD.add(mainVSD[i])
            }
            // Entries with redeemed, active and Transfered of 1, 2, 0 and 0, 3, 1 give a total of
            // 3 + 4 = 7.
            if(!totalVouchersCounted){
                totalVouchers = totalVouchers + ((mainVSD[i].redeemed!!.toInt() + mainVSD[i].active!!.toInt()) + mainVSD[i].Transfered!!.toInt())
            }
        }
        requireView().findViewById<TextView>(R.id.voucherTypeName).text = voucherTypeName.toUpperCase()

        if(vSD.size > 0) {
            for (i in 0..vSD.size -1) {
                // Only active entries of the filtered list count as available: with the two
                // entries above and a filter matching the second, 3.
                total_avail = total_avail + vSD[i].active!!.toInt()
            }
        }
        totalVouchersCounted = true
        requireView().findViewById<TextView>(R.id.allVoucherCount).text = getString(R.string.common_total_vouchers) + totalVouchers

        if(type == "all") {
            requireView().findViewById<TextView>(R.id.totalVocuhers).text =
                getString(R.string.available_vouchers) + getString(R.string.common_vouchers) + total_avail
        } else {
            requireView().findViewById<TextView>(R.id.totalVocuhers).text =
                getString(R.string.available_vouchers) + voucherTypeName + " " + getString(R.string.common_vouchers) + total_avail
        }

        // The view-all button hides only when the whole statement is empty, whatever the filter.
        if(mainVSD!!.size == 0){
            requireView().findViewById<Button>(R.id.viewAllVouchersBtn).visibility  = View.GONE

        } else {
            requireView().findViewById<Button>(R.id.viewAllVouchersBtn).visibility  = View.VISIBLE
            requireView().findViewById<Button>(R.id.viewAllVouchersBtn).alpha = 1f

        }

            if(!addAdapter){
                // A failed statement leaves the list without an adapter.
                requireView().findViewById<RecyclerView>(R.id.vs_list_view).adapter?.notifyDataSetChanged()
            }  else {
                requireView().findViewById<RecyclerView>(R.id.vs_list_view).adapter = VSVoucherMainAdapter(vSD, requireContext(), requireFragmentManager())
            }

        // The empty state follows the filtered list, so a type with no entries shows it even when
        // the statement has others.
        if(vSD.size == 0){
            requireView().findViewById<TextView>(R.id.totalVocuhers).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.list_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.vs_list_view).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.totalVocuhers).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.list_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.vs_list_view).visibility = View.VISIBLE
        }

    }
    /**
     * Forwards to listener when one is attached; with none it does nothing.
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


    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }
    /**
     * Turns touches on a RecyclerView into row taps and long presses. onInterceptTouchEvent feeds
     * each event that lands on a row to a GestureDetector and always returns false, so scrolling
     * and the rows still get the events.
     */
    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: VoucherStatement.ClickListener?) : RecyclerView.OnItemTouchListener {

        private val gestureDetector: GestureDetector

        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true makes onTouchEvent report the finger-up of a tap, which is when
                // onInterceptTouchEvent calls onClick for the row under it.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    // The detector calls this on its own after the press delay, so the row is
                    // looked up here from the press position.
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                    }
                }
            })
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child))
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }
    }
}
