/*
 * Fragment that loads one page of content through UserdataViewModel the first time it starts, then
 * shows the title and HTML description in two TextViews and passes any page images to the parent
 * Aboutus_Contactus for loading. Observers link the view model's loading flag to the
 * DashboardContainer spinner and handle error messages: an expired session clears the login and
 * opens LoginActivity, and other errors show a toast that depends on connectivity. The host
 * activity has to be a DashboardContainer, because both observeViewModel and onResume cast it with
 * !! and throw otherwise.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

class Aboutus_Contactus_aboutus : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var userDataViewModel: UserdataViewModel
    var pMc: Aboutus_Contactus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset here so a recreated view loads again in onStart, paired with a fresh view model
        // instance.
        alreadyLoaded = false
        userDataViewModel = UserdataViewModel()

        return inflater.inflate(R.layout.fragment_aboutus__contactus_aboutus, container, false)
    }
    var alreadyLoaded = false

    override fun onStart() {
        super.onStart()
        // Keeps observers from being registered twice and the request from repeating when onStart
        // runs again while the same view still exists.
        if (!alreadyLoaded) {
            alreadyLoaded = true
            observeViewModel()
            val appData = AppData(requireContext())
            // Uses the stored access token, CRM id and language id; the third argument is fixed at
            // "1".
            userDataViewModel.getPageDataDetails(appData.getAccessToken(), appData.getCRMID(), "1", appData.getLanguageId())
        }
    }

    fun observeViewModel() {
        userDataViewModel.loading.observe(this, Observer {
        })

        // The !! throws if the LiveData emits null; a false success flag or an empty data list
        // only shows the server message.
        userDataViewModel.pageDetails.observe(this, Observer { pageDetails ->
            if(pageDetails!!.success==false || pageDetails.data.isNullOrEmpty()) {
                Toast.makeText(requireContext(), pageDetails.message, Toast.LENGTH_SHORT).show()
            }else{
                // Only the first entry of the returned list is rendered.
                val pageData = pageDetails.data[0]
                val languageId: String = AppData(requireContext()).getLanguageId()
                // Language id "9" gets the title as plain text; every other language wraps it in
                // strong tags and parses it as HTML, so it shows bold.
                if (languageId == "9") {
                    view?.findViewById<TextView>(R.id.title)?.text = pageData.title
                } else {
                    // FROM_HTML_MODE_COMPACT needs API 24, so SDK_INT above M (23) uses it, and
                    // older devices fall back to the one-argument fromHtml.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        view?.findViewById<TextView>(R.id.title)?.text = Html.fromHtml("<strong>"+pageData.title+"</strong>", Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        view?.findViewById<TextView>(R.id.title)?.text = Html.fromHtml("<strong>"+pageData.title+"</strong>")
                    }
                }
                if(pageData.description!=null) {

                    var desc: String? = pageData.description
                    // Puts a non-breaking space at the start of each list item's text, after the
                    // bullet.
                    desc = desc?.replace("<li>", "<li>&nbsp;")

                    view?.findViewById<TextView>(R.id.description)?.setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.link_color));

                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        view?.findViewById<TextView>(R.id.description)?.text = Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        view?.findViewById<TextView>(R.id.description)?.text = Html.fromHtml(desc)
                    }
                    // Without LinkMovementMethod, links in the parsed HTML would be coloured but
                    // not clickable.
                    view?.findViewById<TextView>(R.id.description)?.movementMethod = LinkMovementMethod.getInstance();
                }

                // Images are handed over only when the parent reference was set and the list is
                // non-empty; loading starts at index 0.
                if(pMc!=null){
                    if(pageData.page_image!=null && pageData.page_image!!.size>0){
                        pMc?.image1Arr = pageData.page_image
                        pMc?.startLoader(0)
                    }
                }
            }
        })

        val dashboardContainer = (activity as DashboardContainer?)!!

        // This second loading observer is the one that shows and hides the host's spinner.
        userDataViewModel.loading.observe(this, Observer { flag ->
            if (flag) dashboardContainer.showLoading()
            else dashboardContainer.hideLoading()
        })
        // Three exact message strings count as an expired session. When online, an empty message
        // shows nothing and any other message shows a generic server error; when offline, every
        // message shows the network toast.
        userDataViewModel.errorMessage.observe(this, Observer { message ->
            if(message=="HTTP 401 " || message=="HTTP 401 Unauthorized" || message=="Session expired or invalid"){
                AppData(requireContext()).clearLoginDetails()
                Toast.makeText(requireContext(), getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                val intent = Intent(requireContext(), LoginActivity::class.java)

                startActivity(intent)
                dashboardContainer.finish()
            }else if (Network_status().isOnline(requireContext()))
            {
                if(message!="")
                    Toast.makeText(requireContext(), getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()

            }else
                Toast.makeText(requireContext(), getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
        })
    }

    override fun onResume() {
        super.onResume()
        val dashboardContainer =
            activity as DashboardContainer?
        dashboardContainer!!.setUpTopBar(getString(R.string.title_about_contact), true, false, true)
        // Screen time is keyed by this class's simple name.
        FragmentFirebaseAnlytics().addScreenTime((this::class.simpleName.toString()), requireContext())
    }
    /**
     * Sets an explicit height from the expected state after toggling group. It counts the children
     * of groups that are expanded and not the toggled one, plus the toggled group if it is
     * currently collapsed. With group -1 no children count: three 50px groups and a 2px divider
     * give 150 + 2*2 = 154.
     */
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val listAdapter: ExpandableListAdapter? = listView.expandableListAdapter
        var totalHeight = 0
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(
            listView.width,
            View.MeasureSpec.EXACTLY
        )
        // The !! throws if the list has no adapter attached.
        for (i in 0 until listAdapter!!.groupCount) {
            val groupItem: View = listAdapter.getGroupView(i, false, null, listView)
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += groupItem.measuredHeight
            if (group != -1 && (listView.isGroupExpanded(i) && i != group
                        || !listView.isGroupExpanded(i) && i == group
                        )
            ) {
                for (j in 0 until listAdapter.getChildrenCount(i)) {
                    val listItem: View = listAdapter.getChildView(
                        i, j, false, null,
                        listView
                    )
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += listItem.measuredHeight
                }
            }
        }
        val params: ViewGroup.LayoutParams = listView.layoutParams
        // Dividers are counted between groups only, which is groupCount - 1 of them.
        var height: Int = (totalHeight
                + listView.getDividerHeight() * (listAdapter.groupCount - 1))
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }
    /**
     * Does nothing while listener is null.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the reference so the detached host is not kept alive.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
