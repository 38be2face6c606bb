/*
 * Shows a help page by asking the view model for page details on first start, then putting the
 * page image into an ImageView and the page's sub entries into an expandable list.
 * observeViewModel links three LiveData streams (page details, loading state and error messages)
 * to this view and to the hosting DashboardContainer, and it runs before the request in onStart so
 * no result is missed. The list's height is set by hand: setListViewHeight sums the rows that will
 * be visible, both on each group click and once shortly after the adapter is attached.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExpandableFAQDetailsAdapter
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel
import kotlinx.android.synthetic.main.fragment_faqs_and_notications__faq.*
import java.util.Timer

class FaqsAndNotications_Faq : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * Set when page data arrives and cancelled by adjustExHeight on its first run.
     */
    var timer: Timer? = null
    /**
     * Makes onStart register observers and send the request only once per created view;
     * onCreateView resets it to false.
     */
    var alreadyAdded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        alreadyAdded = false
        userDataViewModel = UserdataViewModel()
        return inflater.inflate(R.layout.fragment_faqs_and_notications__faq, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyAdded) {
            alreadyAdded = true
            observeViewModel()
            val appData = AppData(context)

            userDataViewModel.getPageDataDetails(
                appData.getAccessToken(),
                appData.getCRMID(),
                "3",
                appData.getLanguageId()
            )
        }
    }

    fun observeViewModel() {
        userDataViewModel.pageDetails.observe(this, Observer {
            // On failure or empty data only the server message is shown and the image and list
            // stay untouched.
            if (it.success == false || it.data.isNullOrEmpty()) {
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            } else {
                // Only the first page entry is shown.
                val pageDetails = it.data!!.get(0)!!
                val imgUrl = "https://portal.example/assets/uploads/page/" + pageDetails.page_image?.firstOrNull()
                // Glide loads into a plain target whose callback places the drawable into the
                // image view.
                Glide.with(this).load(imgUrl).apply(RequestOptions.fitCenterTransform()).into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        image.setImageDrawable(resource)
                    }
                })
                val adapter = ExpandableFAQDetailsAdapter(requireContext(), pageDetails.subdata!!)
                planDetials.setAdapter(adapter)
                planDetials.setOnGroupClickListener { parent, clickedView, groupPosition, id ->
                    setListViewHeight(parent, groupPosition)
                    // Returning false lets the list do its own expand or collapse after the height
                    // is computed, which is why setListViewHeight measures the state after the
                    // toggle.
                    false
                }
                // Re-measure the list shortly after the adapter is attached
                timer = kotlin.concurrent.fixedRateTimer("timer", false, 60, 60) {
                    activity!!.runOnUiThread(Runnable {
                        adjustExHeight()
                    })
                };
            }
        })
        // The host must be a DashboardContainer; this local is captured by the loading and error
        // observers below.
        val activity = activity as DashboardContainer

        userDataViewModel.loading.observe(this, Observer
        {
            if (it == true) {
                activity.showLoading()
            } else {
                activity.hideLoading()
            }
        })



        userDataViewModel.errorMessage.observe(this, Observer { errorMessage ->

            if (errorMessage == "HTTP 401 " || errorMessage == "Session expired or invalid" || errorMessage == "HTTP 401 Unauthorized"){
                val appData = AppData(context)
                appData.clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                startActivity( Intent(context, LoginActivity::class.java))
                activity.finish()
                return@Observer
            }
            // Check internet connection
            val network_status = Network_status()
            // Offline gives the network toast; online with a non-empty message gives a generic
            // server error rather than the raw text.
            if (!network_status.isOnline(context as DashboardContainer)) {
                Toast.makeText(context,getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            } else {
                if (errorMessage.equals("") == false )
                Toast.makeText(context,getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Cancelling first keeps the timer from repeating; group -1 matches no group, so each group is
     * counted as it is now.
     */
    fun adjustExHeight() {
        timer!!.cancel()
        setListViewHeight(planDetials,-1)
    }
    override fun onResume() {
        super.onResume()
        val activity = activity as DashboardContainer
        activity.setUpTopBar(getString(R.string.title_notifications_faq),true,false,true)
        // Screen time is logged on every resume, keyed by the class's simple name.
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(),requireContext())
    }

    /**
     * group is the group being clicked, which is about to toggle, or -1 for none.
     */
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val listAdapter: ExpandableListAdapter = listView.getExpandableListAdapter()
        var totalHeight = 0
        // Exact width with unspecified height makes each row report its natural height for the
        // list's current width.
        val desiredWidth: Int = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        for (i in 0 until listAdapter.getGroupCount()) {
            val groupItem: View = listAdapter.getGroupView(i, false, null, listView)
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)

            totalHeight += groupItem.getMeasuredHeight()
            // Children count when the group will be open after the click: an expanded group 1 that
            // is clicked adds none, a collapsed group 1 that is clicked adds all its children.
            if (listView.isGroupExpanded(i) && i != group || !listView.isGroupExpanded(i) && i == group) {
                for (j in 0 until listAdapter.getChildrenCount(i)) {
                    val listItem: View = listAdapter.getChildView(i, j, false, null, listView)
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += listItem.getMeasuredHeight() + listView.dividerHeight
                }
            }
        }
        val params = listView.layoutParams
        // Dividers sit between all visible rows (each child adds one above). With 3 groups of 50 px,
        // one open with 2 children of 40 px and a 2 px divider, this gives 150 + 80 + 2 * 4 = 238.
        var height = totalHeight + listView.dividerHeight * (listAdapter.getGroupCount() - 1)
        // With no groups and a 2 px divider the sum is 0 + 2 * (0 - 1) = -2, so the list falls
        // back to 200 px.
        if (height < 10) height = 200
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * Host callback for passing a Uri out of this fragment; onButtonPressed forwards to it when
     * set.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
