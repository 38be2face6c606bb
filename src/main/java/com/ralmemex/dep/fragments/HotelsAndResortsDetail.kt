/*
 * Shows one hotel's detail page. onCreateView builds a fresh UserdataViewModel, registers
 * observers and requests the hotel list with the stored token, CRM id and language id, then
 * inflates the layout. When the response succeeds, its first entry becomes hListData, the top bar
 * takes the property name, and updateContent fills the view with a slider, contact and social
 * icons, address, description, outlets and a book-now button. Loading and error LiveData toggle
 * the host's spinner, send the user to LoginActivity on session errors, or show a toast. Tapping
 * an outlet or View All Promotions replaces main_content and adds the transaction to the back
 * stack.
 */
package com.ralmemex.dep.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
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

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsListData
import com.ralmemex.dep.model.HotelsSocialMediaLinks
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.THRestaurentsAdapter
import com.ralmemex.dep.util.THSocialAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

import kotlin.jvm.JvmStatic

class HotelsAndResortsDetail : Fragment() {
    /**
     * Set only by the hotels-list observer. updateContent and its click handlers dereference it
     * with !!, and onResume uses it to restore the title.
     */
    private var hListData: HotelsListData? = null
    private var hId: String = ""
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * Cleared in onCreateView and set by the first onStart, so the scroll listener is attached
     * once per inflated view.
     */
    var alreadAdded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    fun observeViewModel() {
        userDataViewModel.hotelsList.observe(this) { response ->
            if (response.success == true && response.data != null) {
                // Only the first element of a successful response is kept; any further hotels in
                // data are ignored.
                hListData = response.data!![0]
                (activity as DashboardContainer).setUpTopBar(hListData!!.property_name!!, false, false, true)
                updateContent()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.common_server_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        (activity as DashboardContainer).let { activity ->
            userDataViewModel.loading.observe(this) { isLoading ->
                if (isLoading == true) {
                    activity.showLoading()
                } else {
                    activity.hideLoading()
                }
            }

            //Handle error message
            userDataViewModel.errorMessage.observe(this) { message ->
                if (message == "Session expired or invalid" ||
                    message == "HTTP 401 Unauthorized" ||
                    message == "HTTP 401 "
                ) {
                    // One of three exact message strings marks an expired session. Stored login
                    // details are cleared, LoginActivity is started and the host activity
                    // finishes, so Back does not return to this screen.
                    AppData(requireContext()).clearLoginDetails()
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.error_session_expired_login_again),
                        Toast.LENGTH_SHORT
                    ).show()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                    activity.finish()
                } else if (Network_status().isOnline(requireContext())) {
                    // Reached only while online, where an empty message produces no toast and any
                    // other message shows the generic server error. When offline, the else branch
                    // shows the network toast for any message.
                    if (message != "") {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.common_server_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.networknotavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadAdded = false
        // A new view model is created for each inflated view, and observers are registered on it
        // before the request below is sent.
        userDataViewModel = UserdataViewModel()
        observeViewModel()
        // Called with seven arguments and empty strings in the filter positions. The list screen
        // makes a ten-argument call that adds search text and location.
        userDataViewModel.getHotelsList(
            AppData(context).getAccessToken(),
            AppData(context).getCRMID(), "", "", "", "",
            AppData(context).getLanguageId()
        )
        return inflater.inflate(R.layout.fragment_hotels_and_resorts_detail, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).let {
            FragmentFirebaseAnlytics().addScreenTime(
                this@HotelsAndResortsDetail::class.simpleName.toString(),
                requireContext()
            )
            // After a return from the back stack hListData is already loaded, so the title appears
            // at once. Before the first response the top bar gets an empty title.
            if (hListData != null)
                it.setUpTopBar(hListData!!.property_name!!, false, false, true)
            else
                it.setUpTopBar("", false, false, true)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!alreadAdded) {
            alreadAdded = true
            // onStart runs after onCreateView, so the view exists for requireView here.
            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                    // Switch the top menu once scrolled past 300px
                    (context as DashboardContainer).apply {
                        // scrollY is the new vertical offset of the NestedScrollView. For example,
                        // 301 passes true and 300 passes false, and this is evaluated on every
                        // scroll event.
                        if (scrollY > 300) {
                            swicthTopMenu(true)
                        } else {
                            swicthTopMenu(false)

                        }
                    }
                }
        }

    }

    /**
     * Fills every section of the page from hListData, which must be non-null. It is called only
     * from the hotels-list observer after a successful response, and it looks up each view again
     * through requireView, so the view must still exist when the response arrives.
     */
    @SuppressLint("SetTextI18n")
    fun updateContent() {
        // These are made visible only once data is present. Later steps may hide offerTitle and
        // resturantTitle again when their content is empty.
        requireView().findViewById<ImageView>(R.id.locationIcon).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.resturantTitle).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.offerTitle).visibility = View.VISIBLE

        // Bold HTML headings are set for every language id except "9". With "9", these two titles
        // keep the layout's own text.
        if (AppData(requireContext()).getLanguageId() != "9") {
            val text1 = "<strong>${(getString(R.string.member_benefits_overview))}</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) requireView().findViewById<TextView>(R.id.offerTitle).text = (Html.fromHtml(text1, Html.FROM_HTML_MODE_COMPACT))
            else requireView().findViewById<TextView>(R.id.offerTitle).text = (Html.fromHtml(text1))
        }
        if (AppData(requireContext()).getLanguageId() != "9") {
            val text = "<strong>${getString(R.string.title_restaurants_bars)}</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) requireView().findViewById<TextView>(R.id.resturantTitle).text = (Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
            else requireView().findViewById<TextView>(R.id.resturantTitle).text = (Html.fromHtml(text))
        }
        // The slider is fed hListData.image, which must be non-null.
        AddImageSlider(requireView().findViewById<ViewPager>(R.id.view_pager),requireView().findViewById<LinearLayout>(R.id.layoutDots),
                requireContext(),hListData!!.image!!,"https://hotel-media.example/assets/uploads/property/").startSliderAnimation()

        // socialList refers to the same list as hListData.social, so the inserts below change the
        // hotel data itself.
        val socialList = hListData!!.social
        val emailLink = HotelsSocialMediaLinks(
            "",
            hListData!!.property_email, "2", "email"
        )
        if (hListData!!.property_website_link != "")
            socialList.add(
                0,
                HotelsSocialMediaLinks(
                    "",
                    hListData!!.property_website_link, "2", "link"
                )
            )
        // Inserted last at index 0, so the final order is email, then the website link if any,
        // then the original entries. For example, [fb, ig] becomes [email, link, fb, ig].
        socialList.add(0, emailLink)

        requireView().findViewById<RecyclerView>(R.id.th_icon_view).layoutManager =
            LinearLayoutManager(requireContext()).apply { orientation = RecyclerView.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.th_icon_view).adapter =
            THSocialAdapter(socialList, requireContext())

        // MemberOffersList replaces this page in main_content and goes on the back stack, so Back
        // returns to this detail page.
        requireView().findViewById<Button>(R.id.viewAllPromotions).setOnClickListener {
            val ft = requireFragmentManager().beginTransaction()
            ft.replace(R.id.main_content, MemberOffersList())
            ft.addToBackStack(null)
            ft.commit()
        }

        if (AppData(requireContext()).getLanguageId() != "9") {
            val text = "<strong>${hListData!!.property_name}</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) requireView().findViewById<TextView>(R.id.hotelName).text = (Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
            else requireView().findViewById<TextView>(R.id.hotelName).text = (Html.fromHtml(text))
        } else
            requireView().findViewById<TextView>(R.id.hotelName).text = hListData!!.property_name
        // Builds the address, then on a new line the phone label and first phone number, followed
        // directly by the fax label and number. Any spacing between phone and fax comes only from
        // the string resources.
        requireView().findViewById<TextView>(R.id.hotelLocation).text =
            "${hListData!!.property_address}\n${getString(R.string.text_phone)} ${hListData!!.property_phone1}" +
                    "${getString(R.string.text_fax)} ${hListData!!.property_fax}"
        // An empty description hides both the overview heading and its body. Otherwise only the
        // body text is set, and the heading keeps the text set above.
        if (hListData!!.property_desc == "") {
            requireView().findViewById<TextView>(R.id.offerTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.offerDescription).visibility = View.GONE
        } else
            requireView().findViewById<TextView>(R.id.offerDescription).text =
                hListData!!.property_desc

        // property_outlets must be non-null. An empty outlet list hides the restaurants heading
        // and list.
        if (hListData!!.property_outlets!!.size == 0) {
            requireView().findViewById<TextView>(R.id.resturantTitle).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.th_list_view).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.th_list_view).layoutManager =
                LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.th_list_view).adapter =
                THRestaurentsAdapter(
                    hListData!!.property_outlets!!,
                    requireContext(),
                    hListData!!.property_name.toString()
                )
            val pOutlets = hListData!!.property_outlets
            // Taps are detected by RecyclerTouchListener rather than the adapter. The tapped
            // adapter position indexes pOutlets, which is the same list the adapter shows.
            requireView().findViewById<RecyclerView>(R.id.th_list_view).addOnItemTouchListener(
                RecyclerTouchListener(
                    requireActivity(),
                    requireView().findViewById<RecyclerView>(R.id.th_list_view),
                    object : ClickListener {
                        override fun onClick(view: View, position: Int) {
                            fragmentManager!!.beginTransaction().apply {
                                replace(
                                    R.id.main_content,
                                    Restaurants_Bars_Details.newInstance("", pOutlets!![position])
                                )
                                addToBackStack(null)
                                commit()
                            }
                        }

                        override fun onLongClick(view: View?, position: Int) {
                        }
                    })
            )
        }
        // Book Now is disabled and dimmed to 30% opacity when both the link and the phone are null
        // or empty. With both present, a click opens the choice dialog. With only one present, a
        // click opens the link with ACTION_VIEW or the dialer with ACTION_DIAL.
        if (hListData!!.property_booknow_link.isNullOrEmpty() && hListData!!.property_booknow_link_phone.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.bookNow).isEnabled = false
            requireView().findViewById<Button>(R.id.bookNow).alpha = 0.3f
        } else {
            requireView().findViewById<Button>(R.id.bookNow).setOnClickListener {
                if (!hListData!!.property_booknow_link.isNullOrEmpty() && !hListData!!.property_booknow_link_phone.isNullOrEmpty())
                    showBookNowDialog(
                        hListData!!.property_booknow_link_phone!!,
                        hListData!!.property_booknow_link!!
                    )
                else {
                    if (!hListData!!.property_booknow_link.isNullOrEmpty()) {
                        val myIntent = Intent(Intent.ACTION_VIEW)
                        myIntent.data = Uri.parse(hListData!!.property_booknow_link)
                        startActivity(myIntent)
                    } else {

                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is involved.
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:${hListData!!.property_booknow_link_phone}")
                        )
                        requireContext().startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Shows a custom dialog that offers a call or a website visit. Each option starts its intent
     * and then dismisses the dialog, and the close icon only dismisses it.
     */
    fun showBookNowDialog(callNow: String, websiteLink: String) {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_book_now_options, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .show()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The first transparent background is replaced at once by this InsetDrawable. It keeps the
        // window transparent and adds a 30-pixel margin on every side of the custom layout.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 30)
        dialog.window!!.setBackgroundDrawable(inset)
        // Back and outside taps do not close the dialog, so the close icon is the only way out
        // without picking an option.
        dialog.setCancelable(false)

        // The dialog is already shown, so its content view is attached and findViewById can reach
        // the option views.
        dialog.findViewById<LinearLayout>(R.id.callNow).setOnClickListener {
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:${callNow}")
            )
            requireContext().startActivity(intent)
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.closeTBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.openLink).setOnClickListener {
            val myIntent = Intent(Intent.ACTION_VIEW)
            myIntent.data = Uri.parse(websiteLink)
            startActivity(myIntent)
            dialog.dismiss()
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
        @JvmStatic
        fun newInstance(hId: String? = null, hData: HotelsListData? = null): HotelsAndResortsDetail {
            // Serializes hData with Gson into the arguments under "hListData" and stores hId under
            // "hotelID". A null hData is written as the JSON text null.
            return HotelsAndResortsDetail().apply {
                arguments = Bundle().apply {
                    putString("hListData", Gson().toJson(hData))
                    putString("hotelID", hId)
                }
            }
        }
    }


    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View?, position: Int)
    }

    /**
     * Turns raw touches on a RecyclerView into item callbacks. onInterceptTouchEvent feeds each
     * event to the GestureDetector, and when the detector reports a single tap up over a child,
     * onClick receives that child and its adapter position. Long presses are reported from the
     * detector's own callback instead.
     */
    class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        private val clickListener: ClickListener?
    ) : RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector

        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Returning true makes gestureDetector.onTouchEvent report true for the
                    // ACTION_UP of a single tap, and that result is what triggers onClick.
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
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
            // Always false, so the RecyclerView keeps scrolling and its children still get every
            // event; clicks are only a side effect.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}


/**
 * File-private argument keys; newInstance writes the same literal strings directly.
 */
private const val ARG_PARAM1 = "hListData"
private const val ARG_PARAM2 = "hotelID"
