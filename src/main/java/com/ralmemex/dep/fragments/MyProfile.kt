/*
 * Shows the profile screen as a ViewPager driven by a single hidden tab. onCreateView inflates the
 * layout and resets alreadyLoaded, so onStart runs setupUI once for each new view rather than on
 * every restart. setupUI builds the tab, sizes the adapter and page limit from the tab count, and
 * links tab selection and page swipes in both directions. onResume sets the host activity's top
 * bar and records screen time under the class's simple name.
 */
package com.ralmemex.dep.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralmemex.dep.R
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.ProfileAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.viewmodel.LoginViewModel

class MyProfile : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Cleared in onCreateView and set in onStart, so the pager is wired once per inflated view
     * even though onStart repeats.
     */
    var alreadyLoaded = false
    lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyLoaded) {
            alreadyLoaded = true
            // The view already exists here because onCreateView returned it before onStart.
            setupUI()
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast throws ClassCastException if any other activity hosts this fragment.
        val container = activity as DashboardContainer
        container.setUpTopBar(getString(R.string.title_my_profile), hasBg = true, isDashboard = false, showHomeIcone = true)
        val fragmentAnlytics = FragmentFirebaseAnlytics()
        fragmentAnlytics.addScreenTime(this::class.simpleName.toString(), requireContext())
    }

    fun setupUI(){
        // Clearing first keeps the tab count at exactly one, which the adapter and page limit
        // below both read.
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        // Adding the tabs using addTab() method
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(
            R.id.tab_layout).newTab().setText(getString(R.string.title_my_profile)))
        // Set the Tab visibility and gravity
        requireView().findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
        // The tab strip is hidden, so the one tab only drives the pager's page count.
        requireView().findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_FILL
        // Initializing the adapter
        val adapter = ProfileAdapter(
            requireContext(), childFragmentManager,
            requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount
        )
        // Set the adapter
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        // With one tab this is 1, which is also the smallest limit ViewPager accepts.
        viewPager.offscreenPageLimit = requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount
        viewPager.adapter = adapter
        // Swiping pages moves the hidden tab's selection.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tab_layout)))
        // Selecting a tab moves the pager, completing the two-way link.
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab!! throws if the callback ever passes null.
                requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = tab!!.position
            }


        })

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        alreadyLoaded = false
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }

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
}
