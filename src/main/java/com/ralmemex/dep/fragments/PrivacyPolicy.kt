/*
 * Shows a server-provided page, either the privacy policy or the terms and conditions, with an
 * optional banner slider, an HTML title and description, and an expandable list of sub-entries
 * whose height is set to fit its content. newInstance stores a string argument, and onCreate turns
 * it into isPrivacyPolicy. On the first onStart after a view is created, the fragment registers
 * its LiveData observers and then requests page details from UserdataViewModel. The pageDetails
 * observer fills the views and schedules delayed list re-measurements through the shared timer
 * field. The loading and errorMessage observers drive the host's loading indicator, session-expiry
 * logout and error toasts.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExpandableFAQDetailsAdapter
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * Bundle key that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "isPrivacyPolicy"

class PrivacyPolicy : Fragment() {


    private var listener: OnFragmentInteractionListener? = null
    private lateinit var  userDataViewModel: UserdataViewModel
    var isPrivacyPolicy:Boolean =false
    /**
     * Holds the most recently scheduled re-measure timer. Scheduling a new one cancels the
     * previous one, and adjustExHeight cancels it on its first tick, so each schedule acts as a
     * single delayed call.
     */
    var timer :Timer ?= null
    /**
     * Makes onStart load only once per view. onCreateView resets it, so a recreated view loads the
     * page again.
     */
    var alreadyAdded=false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing argument gives a null string, which toString turns into "null", so only an
            // exact "1" sets the flag. For example, newInstance() with its default "" leaves it
            // false.
            if(it.getString(ARG_PARAM1).toString().equals("1")){
                isPrivacyPolicy = true
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyAdded=false
        // A fresh view model is built for every new view, so earlier responses are not carried
        // over.
        userDataViewModel= UserdataViewModel()

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the fragment becomes visible. Without this guard, the observers
        // would be registered again and the page fetched again.
        if (!alreadyAdded) {
            alreadyAdded = true
            // The observers are attached before the request is sent.
            observeViewModel()
            val mAppData = AppData(context)
            // Page id "5" is requested when isPrivacyPolicy is false and "4" when it is true. The
            // token, CRM id and language come from AppData.
            if (!isPrivacyPolicy) {
            userDataViewModel.getPageDataDetails(mAppData.getAccessToken(),mAppData.getCRMID(),"5",mAppData.getLanguageId())
            }
            else{
                userDataViewModel.getPageDataDetails(mAppData.getAccessToken(),mAppData.getCRMID(),"4",mAppData.getLanguageId())
            }
        }
    }
    fun observeViewModel() {
        userDataViewModel.pageDetails.observe(this, Observer { resp ->
            if(resp.success==false || resp.data.isNullOrEmpty()) {
                // A failed or empty response only shows the server message, and the views keep
                // their layout defaults.
                Toast.makeText(context, resp.message, Toast.LENGTH_SHORT).show()
            }
            else {
                // Only the first entry of the returned data is displayed.
                val mPageDetailsData=resp.data!![0]


                if (mPageDetailsData.page_image!!.size > 0) {
                    /***set Banner Image***/
                    AddImageSlider(
                        requireView().findViewById(R.id.view_pager),
                        requireView().findViewById(R.id.layoutDots),
                        requireContext(),
                        mPageDetailsData.page_image,
                        "https://hotel-portal.example/assets/uploads/page/", true
                    ).startSliderAnimation()
                    // A single image needs no page indicator dots.
                    if(mPageDetailsData.page_image!!.size==1)
                    requireView().findViewById<LinearLayout>(R.id.layoutDots).visibility=View.GONE

                    else
                        requireView().findViewById<LinearLayout>(R.id.layoutDots).visibility=View.VISIBLE

                } else {
                    // With no images, the whole banner container is hidden.
                    requireView().findViewById<RelativeLayout>(R.id.topSLider).visibility=View.GONE
                }



                // For any language id other than "9", the title is wrapped in strong tags and
                // parsed as HTML. For "9", it is set as plain text.
                if (AppData(requireContext()).getLanguageId()!="9") {
                    val htmlLoadedStringTitle = "<strong>" + mPageDetailsData.title + "</strong>"
                    // Html.FROM_HTML_MODE_COMPACT needs API 24, which is the first level above M.
                    // Older devices use the one-argument fromHtml.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        requireView().findViewById<TextView>(R.id.title).setText(
                            Html.fromHtml(htmlLoadedStringTitle, Html.FROM_HTML_MODE_COMPACT)
                        )
                    else
                        requireView().findViewById<TextView>(R.id.title).setText(Html.fromHtml(htmlLoadedStringTitle))



                }else{

                        requireView().findViewById<TextView>(R.id.title).setText( mPageDetailsData.title)
                    }



                // A null or empty description hides the description view.
                if (mPageDetailsData.description != null && mPageDetailsData.description != "") {
                    // Adds a non-breaking space after each list-item opening tag. Only the API 24+
                    // branch uses this edited string; the older branch parses the original
                    // description.
                    val htmlLoadedString = mPageDetailsData.description!!.replace("<li>", "<li>&nbsp;")
                    requireView().findViewById<TextView>(R.id.description)
                        .setLinkTextColor(ContextCompat.getColor(context!!, R.color.link_color))
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        requireView().findViewById<TextView>(R.id.description).setText(
                            Html.fromHtml(htmlLoadedString, Html.FROM_HTML_MODE_COMPACT)
                        )
                    else
                        requireView().findViewById<TextView>(R.id.description).setText(Html.fromHtml(mPageDetailsData.description))


                    // Without LinkMovementMethod, links in the parsed HTML would be shown but not
                    // clickable.
                    requireView().findViewById<TextView>(R.id.description).setMovementMethod(LinkMovementMethod.getInstance())
                } else {
                    requireView().findViewById<TextView>(R.id.description).visibility = View.GONE
                }
                // subdata must be non-null here. The adapter supplies the groups and their
                // children.
                val adapter =
                    ExpandableFAQDetailsAdapter(
                        context!!, mPageDetailsData.subdata!!
                    )
                requireView().findViewById<ExpandableListView>(R.id.planDetials).setAdapter(adapter)

                // The height is recomputed with the clicked group's state inverted, because the
                // click arrives before the list toggles that group. Returning false lets the
                // default expand or collapse go ahead.
                requireView().findViewById<ExpandableListView>(R.id.planDetials).setOnGroupClickListener(ExpandableListView.OnGroupClickListener { parent, v, groupPosition, id ->

                    setListViewHeight(parent, groupPosition)
                    false
                })
                // Captured by the expand listener to remember the last expanded group, so only one
                // group stays open.
                var previousGroup = -1
                requireView().findViewById<ExpandableListView>(R.id.planDetials)
                    .setOnGroupExpandListener { groupPosition ->

                        if (previousGroup != -1 && groupPosition != previousGroup) {
                            // The click handler measured the previous group as still open, so
                            // after collapsing it, a delayed re-measure corrects the height.
                            requireView().findViewById<ExpandableListView>(R.id.planDetials)
                                .collapseGroup(previousGroup)

                            // re-measure the list once the collapse has been laid out
                            fixedRateTimer("timer", initialDelay = 60, period = 60) {
                                // fixedRateTimer runs on a background thread, so the view work is
                                // posted to the UI thread.
                                activity!!.runOnUiThread {

                                    adjustExHeight()
                                }
                            }.apply {
                                // Any pending timer is dropped, and this one is kept so
                                // adjustExHeight can cancel it.
                                timer?.cancel()
                                timer = this

                            }

                        }
                        previousGroup = groupPosition
                    }

                // initial height adjustment after the list has been laid out
                fixedRateTimer("timer", initialDelay = 60, period = 60) {
                    activity!!.runOnUiThread {

                        adjustExHeight()
                    }
                }.apply {
                    timer?.cancel()
                    timer = this

                }

            }
        })

        // The host activity must be a DashboardContainer, otherwise this cast throws.
        val mDashboardContainer = (activity as DashboardContainer)

        // True shows the host's loading indicator; false or null hides it.
        userDataViewModel.loading.observe(this, Observer {
            if (it == true) {
                mDashboardContainer.showLoading()
            }
            else {
                mDashboardContainer.hideLoading()
            }
        })

        userDataViewModel.errorMessage.observe(this, Observer {
            // Only these three exact messages count as an expired session. In that case, the
            // stored login is cleared, LoginActivity is started and the host activity is finished.
            if (it != null && (it.equals("HTTP 401 Unauthorized")||it.equals("HTTP 401 ")||it.equals("Session expired or invalid"))){
                val mAppData = AppData(context)
                mAppData.clearLoginDetails()
                Toast.makeText( context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, LoginActivity::class.java))
                mDashboardContainer.finish()
            }

            else  if (Network_status().isOnline(context as DashboardContainer)){
                // Any value other than "" shows the server-error toast, including null, since null
                // != "".
                if(it != "") Toast.makeText(
                    context, getString(R.string.common_server_error),
                    Toast.LENGTH_SHORT
                ).show()
            }else{
                // When the device is offline, the network message is shown instead of the server
                // error.
                Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Cancelling first turns the fixed-rate timer into a one-shot call. Passing -1 matches no
     * group, so the height follows the list's actual expanded state.
     */
    fun adjustExHeight() {
        timer!!.cancel()
        setListViewHeight(requireView().findViewById(R.id.planDetials), -1)
    }

    /**
     * Sums the measured heights of all groups, plus the children of the groups counted as open,
     * and sets the total as the list's fixed layout height.
     */
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val adapter = listView.expandableListAdapter

        var totalHeight = 0
        // Rows are measured at the list's current width. Before the list is laid out, that width
        // is 0.
        val desiredWidth =
            View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        val count = adapter.getGroupCount()
        if (count > 0) {
            for (groupPos in 0 until count) {

                val groupItem = adapter.getGroupView(groupPos, false, null, listView)
                groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                totalHeight += groupItem.measuredHeight

                // This condition acts as an exclusive or. A group's children are counted if it is
                // expanded and not the target group, or collapsed and the target group. For
                // example, clicking open group 2 excludes its children, and clicking closed group
                // 3 includes them.
                if (listView.isGroupExpanded(groupPos) && groupPos != group || !listView.isGroupExpanded(
                        groupPos
                    ) && groupPos == group
                ) {

                    val childCount = adapter.getChildrenCount(groupPos)


                    if (childCount > 0) {
                        for (itemPos in 0 until childCount) {
                            val listItem = adapter.getChildView(
                                groupPos,
                                itemPos,
                                false,
                                null,
                                listView
                            )

                            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)

                            // Each child row also adds one divider height.
                            totalHeight += listItem.measuredHeight + listView.dividerHeight

                        }

                    }
                }
            }
        }

        val params = listView.layoutParams
        // One divider is added between each pair of groups. For example, three groups of 50 px
        // with 2 px dividers and no open group give 150 + 2*2 = 154.
        var height =
            totalHeight + listView.dividerHeight * (adapter.getGroupCount() - 1)

        // Results under 10 px become 200. For example, zero groups give -dividerHeight, which
        // becomes 200.
        if (height < 10)
            height = 200
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()

    }

    override fun onResume() {
        super.onResume()

        val mDashboardContainer=(activity as DashboardContainer)

        // The top bar title follows the same flag that chose the page id.
        if(isPrivacyPolicy){
            mDashboardContainer.setUpTopBar(getString(R.string.title_privacy_policy), true, false, true)
        }else{
            mDashboardContainer.setUpTopBar(getString(R.string.voucher_dtails_terms_and_conditions), true, false, true)
        }

        // Screen time is recorded under this class's simple name.
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(),context!!)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending height adjustment needs the view.
        timer?.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
    companion object  {
        /**
         * Creates the fragment; pass "1" to show the privacy policy,
         * anything else shows the terms and conditions.
         */
        @JvmStatic
        fun newInstance(isPP: String="") =
            PrivacyPolicy().apply {
                // Stored as a string; onCreate compares it against "1".
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, isPP)
                }
            }
    }
}
