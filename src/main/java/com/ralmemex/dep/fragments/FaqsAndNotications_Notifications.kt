/*
 * Plays two roles depending on whether it has a parent fragment. Placed straight in
 * DashboardContainer, it inflates the tab host and builds a two-page ViewPager through
 * childFragmentManager. Placed as a page of that pager, it inflates the notification list and
 * shows that instead. On the first onStart of each view the list page registers its LiveData
 * observers, wires the select-all box and delete button, then requests the list; every reply
 * rebuilds the adapter. selectedIds is the selection state shared with THNotificationsAdapter,
 * which gets this fragment, and getSelectedIdsArr hands out that same list.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralmemex.dep.R
import com.ralmemex.dep.model.NotificationsDetailsData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FAQNotificationsAdapter
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.THNotificationsAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

/**
 * The "Notifications & FAQ" screen. Opened by DashboardContainer it hosts two tabs through
 * FAQNotificationsAdapter; its page 0 is another instance of this class, which (having a parent
 * fragment) shows the notification list: select, select all, delete, open.
 */
class FaqsAndNotications_Notifications : Fragment() {
    /**
     * Created anew in every onCreateView, so each view has its own LiveData and receives only the
     * replies to its own requests.
     */
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * Set back to false in onCreateView and to true on the first onStart. A later onStart on the
     * same view therefore adds no second set of observers or listeners and does not reload.
     */
    var alreadyAdded = false
    /**
     * Notification ids as strings. It is cleared on every new list and on every select-all tap,
     * and is returned as the same object by getSelectedIdsArr, so changes made through the adapter
     * show up here.
     */
    private val selectedIds = ArrayList<String>()
    /**
     * The last list delivered by notificationListData, or an empty list when that delivery was
     * null; select-all reads its ids from here.
     */
    private var items = ArrayList<NotificationsDetailsData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyAdded = false
        userDataViewModel = UserdataViewModel()
        // With no parent fragment this is the tab host. A page created by FAQNotificationsAdapter
        // under childFragmentManager has this host as its parent.
        if (parentFragment == null)
            return inflater.inflate(R.layout.fragment_faqs_and_notications, container, false)
        return inflater.inflate(R.layout.fragment_faqs_and_notications__notifications, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Host and page take separate branches: the host only builds tabs, and the page only does
        // list work.
        if (!alreadyAdded) {
            alreadyAdded = true
            if (parentFragment == null)
                setupTabs()
            else {
                observeViewModel()
                setupList()
                loadNotifications()
            }
        }
    }

    /**
     * removeAllTabs keeps a repeated call from doubling the tabs. The tab count (2) sets the
     * number of pager pages. The two listeners keep pager and tabs in step both ways: a swipe
     * selects the tab, and a tab tap moves the pager.
     */
    fun setupTabs() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.removeAllTabs()
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_menu_notifications)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_menu_faq)))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = FAQNotificationsAdapter(requireContext(), childFragmentManager, tabLayout.tabCount)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPager.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Select-all clears the selection first, then adds every id only when the box is now checked,
     * so unticking leaves nothing selected. Example: items with ids 7 and 9, box ticked, gives
     * ["7","9"]. notifyDataSetChanged rebinds every row so they can redraw from the new selection.
     */
    fun setupList() {
        requireView().findViewById<RecyclerView>(R.id.notificationsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<CheckBox>(R.id.selectAll).setOnClickListener {
            selectedIds.clear()
            if (requireView().findViewById<CheckBox>(R.id.selectAll).isChecked)
                items.forEach { selectedIds.add(it.notification_id.toString()) }
            requireView().findViewById<RecyclerView>(R.id.notificationsList).adapter?.notifyDataSetChanged()
        }
        requireView().findViewById<Button>(R.id.deleteBtn).setOnClickListener {
            // With nothing selected the tap does nothing. A copy of the ids is sent, so later
            // clears do not change the list handed to the request.
            if (selectedIds.size > 0) {
                val appData = AppData(context)
                userDataViewModel.deleteNotifications(
                    appData.getAccessToken(),
                    appData.getCRMID(),
                    ArrayList(selectedIds),
                    appData.getLanguageId()
                )
            }
        }
    }

    /**
     * Returns nothing; the list arrives later through the notificationListData observer.
     */
    fun loadNotifications() {
        val appData = AppData(context)
        userDataViewModel.getNotificationsData(appData.getAccessToken(), appData.getCRMID(), appData.getLanguageId())
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getSelectedIdsArr(): ArrayList<String> {
        return selectedIds
    }

    /**
     * Casts the host to DashboardContainer, which fails under any other activity.
     */
    fun showDetailsScreen(item: NotificationsDetailsData) {
        (activity as DashboardContainer).showFragment(NotificationDetails.newInstance(item), getString(R.string.title_offer_details))
    }

    fun observeViewModel() {
        // Each delivery replaces items, drops the old selection, unticks select-all and installs a
        // new adapter. noDataFound shows only for an empty list; for example, deleting the last
        // notification reloads an empty list and shows it.
        userDataViewModel.notificationListData.observe(viewLifecycleOwner, Observer {
            items = it ?: ArrayList()
            selectedIds.clear()
            requireView().findViewById<CheckBox>(R.id.selectAll).isChecked = false
            requireView().findViewById<RecyclerView>(R.id.notificationsList).adapter =
                THNotificationsAdapter(items, requireContext(), this)
            requireView().findViewById<LinearLayout>(R.id.noDataFound).visibility =
                if (items.size == 0) View.VISIBLE else View.GONE
        })

        // A deletion reports the server's message and reloads the list.
        userDataViewModel.deletedMessageSuccess.observe(viewLifecycleOwner, Observer {
            // A null or empty message shows no toast, but the list is reloaded anyway.
            if (it != null && it != "")
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            loadNotifications()
        })

        // Cast once here and captured by the observers below; a host other than DashboardContainer
        // fails at this line.
        val activity = activity as DashboardContainer

        // Only true shows the activity's loading view; false and null both hide it.
        userDataViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                activity.showLoading()
            } else {
                activity.hideLoading()
            }
        })

        userDataViewModel.errorMessage.observe(viewLifecycleOwner, Observer { errorMessage ->
            if (errorMessage == "HTTP 401 " || errorMessage == "Session expired or invalid" || errorMessage == "HTTP 401 Unauthorized") {
                AppData(context).clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, LoginActivity::class.java))
                activity.finish()
                return@Observer
            }
            // The offline check comes first, so without a network only the network toast shows,
            // whatever the message. Online, an empty string shows nothing, while null or any other
            // text shows the generic server error.
            if (!Network_status().isOnline(activity)) {
                Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            } else if (errorMessage != "") {
                Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Only the host sets the top bar and records screen time, so the list page inside it does
        // not do either a second time.
        if (parentFragment == null) {
            (activity as DashboardContainer).setUpTopBar(getString(R.string.title_notifications_faq), true, false, true)
            FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(), requireContext())
        }
    }
}
