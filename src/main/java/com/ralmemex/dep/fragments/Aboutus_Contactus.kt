/*
 * Fragment with About and Contact tabs that drive a ViewPager of child pages, with an image slider
 * above it for each tab. onCreateView resets the state flags. onStart then builds the tabs once
 * per view, and every tab selection stores selectedPosition and calls updateLoader. updateLoader
 * shows the slider for the current tab and starts it once that tab's image list has been assigned.
 * The image lists are public and never set in this class, so startLoader exists to rerun that
 * check after they arrive. Position 0 pairs image1Arr with view_pager2 and layoutDots2, and
 * position 1 pairs image2Arr with view_pager1 and layoutDots.
 */
package com.ralmemex.dep.fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AboutContactAdapter
import com.ralmemex.dep.util.AddImageSliderAboutUs
import com.ralmemex.dep.util.AddImageSliderContactUs
import com.ralmemex.dep.view.DashboardContainer

/**
 * Argument key for the boolean that opens the Contact tab first.
 */
private const val ARG_PARAM1 = "param1"


class Aboutus_Contactus : Fragment() {

    /**
     * Marks that the About slider has been started. Each load clears the other flag, so switching
     * tabs starts the other slider again.
     */
    var loaded1 = false
    var loaded2 = false

    /**
     * Keeps setupUI to one run per view even though onStart runs every time the fragment becomes
     * visible.
     */
    var alreadyAdded: Boolean = false
    private var listener: OnFragmentInteractionListener? = null
    private var showContactPage = false
    var image1Arr: ArrayList<String>? = null
    var image2Arr: ArrayList<String>? = null
    /**
     * 0 is the About tab, 1 the Contact tab.
     */
    var selectedPosition = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getBoolean gives false when the key is absent, so the About tab is the default.
            showContactPage = it.getBoolean(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A recreated view has no tabs or sliders, so every flag starts over and onStart rebuilds
        // them.
        alreadyAdded = false
        loaded1 = false
        loaded2 = false
        return inflater.inflate(R.layout.fragment_aboutus__contactus, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyAdded) {
            alreadyAdded = true
            setupUI()

        }
    }


    override fun onResume() {
        super.onResume()
        // Only switches which pager and dots row is visible for the current tab. Starting the
        // slider is left to updateLoader.
        if (selectedPosition == 0) {
            view?.findViewById<ViewPager>(R.id.view_pager2)!!.visibility = View.VISIBLE
            view?.findViewById<ViewPager>(R.id.view_pager1)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutDots2)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutDots)!!.visibility = View.GONE

        } else {
            view?.findViewById<ViewPager>(R.id.view_pager2)!!.visibility = View.GONE
            view?.findViewById<ViewPager>(R.id.view_pager1)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutDots2)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutDots)!!.visibility = View.VISIBLE
        }
        (activity as DashboardContainer)
            .setUpTopBar(getString(R.string.title_about_contact), true, false,true)
    }

    /**
     * ind is ignored. Any call simply reruns updateLoader.
     */
    fun startLoader(ind: Int) {

        updateLoader()

    }

    // Starts the image slider of the selected tab once, as soon as its images are available
    fun updateLoader() {
        // Runs only if the images are present and this slider is not already running. Example: tab
        // 0 loads and sets loaded1. Tab 1 then sets loaded2 and clears loaded1, so going back to
        // tab 0 builds a new About slider.
        if (selectedPosition == 0 && image1Arr != null && !loaded1) {
            view?.findViewById<ViewPager>(R.id.view_pager2)!!.visibility = View.VISIBLE
            view?.findViewById<ViewPager>(R.id.view_pager1)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutDots2)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutDots)!!.visibility = View.GONE

            loaded1 = true
            loaded2 = false
            // With a single image there is nothing to page through, so the dots row stays hidden.
            if (image1Arr!!.size == 1) {
                view?.findViewById<LinearLayout>(R.id.layoutDots2)!!.visibility = View.GONE
            }
            AddImageSliderAboutUs(
                view?.findViewById<ViewPager>(R.id.view_pager2)!!,
                view?.findViewById<LinearLayout>(R.id.layoutDots2)!!,
                requireContext(),
                image1Arr!!,
                "https://hotel-app.example/assets/uploads/page/",
                true
            ).startSliderAnimation()

            Log.e("Array1","updateLoader: "+image1Arr)
        } else if (selectedPosition == 1 && image2Arr != null && !loaded2) {
            view?.findViewById<ViewPager>(R.id.view_pager2)!!.visibility = View.GONE
            view?.findViewById<ViewPager>(R.id.view_pager1)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutDots2)!!.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutDots)!!.visibility = View.VISIBLE
            loaded2 = true
            loaded1 = false
            if (image2Arr!!.size == 1) {
                view?.findViewById<LinearLayout>(R.id.layoutDots)!!.visibility = View.GONE
            }
            AddImageSliderContactUs(
                view?.findViewById<ViewPager>(R.id.view_pager1)!!,
                view?.findViewById<LinearLayout>(R.id.layoutDots)!!,
                requireContext(),
                image2Arr!!,
                "https://hotel-app.example/assets/uploads/page/",

                true
            ).startSliderAnimation2()
            Log.e("Array2","updateLoader: "+image2Arr)
        }
    }

     fun setupUI(){

         // Clearing first stops a second run from adding duplicate tabs.
         view?.findViewById<TabLayout>(R.id.tab_layout)!!.removeAllTabs()
         view?.findViewById<TabLayout>(R.id.tab_layout)!!.addTab(
             view?.findViewById<TabLayout>(
                 R.id.tab_layout
             )?.newTab()?.setText(getString(R.string.tab_menu_about))!!
         )
         view?.findViewById<TabLayout>(R.id.tab_layout)!!.addTab(
             view?.findViewById<TabLayout>(
                 R.id.tab_layout
             )?.newTab()?.setText(getString(R.string.tab_menu_contact_us))!!
         )
         view?.findViewById<TabLayout>(R.id.tab_layout)!!.tabGravity = TabLayout.GRAVITY_FILL
         // tabCount is 2 here, one page per tab just added.
         val adapter = AboutContactAdapter(
             requireContext(),
             childFragmentManager,
             view?.findViewById<TabLayout>(R.id.tab_layout)?.tabCount!!,
             this
         )
         view?.findViewById<ViewPager>(R.id.view_pager)!!.adapter = adapter
         // Keeps both pages alive so switching tabs does not rebuild them.
         view?.findViewById<ViewPager>(R.id.view_pager)!!.offscreenPageLimit = 2
         // Syncs in both directions: swiping the pager selects the matching tab, and the tab
         // listener below moves the pager.
         view?.findViewById<ViewPager>(R.id.view_pager)!!.addOnPageChangeListener(
             TabLayout.TabLayoutOnPageChangeListener(
                 view?.findViewById<TabLayout>(
                     R.id.tab_layout
                 )
             )
         )
         view?.findViewById<TabLayout>(R.id.tab_layout)!!
             .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                 override fun onTabSelected(tab: TabLayout.Tab?) {
                     view?.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = tab!!.position
                     // Must be stored before updateLoader, which reads it to choose a slider.
                     selectedPosition = tab.position

                     updateLoader()
                 }

                 override fun onTabUnselected(tab: TabLayout.Tab?) {
                 }

                 override fun onTabReselected(tab: TabLayout.Tab?) {
                     // Reselecting reruns the load. updateLoader does nothing if that slider is
                     // already running.
                     view?.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = tab!!.position
                     selectedPosition = tab.position
                     updateLoader()
                 }
             })

         if (showContactPage) {
             // The page-change listener then selects tab 1, so onTabSelected records position 1
             // and loads the Contact slider.
             view?.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = 1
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
        fun newInstance(showContactPage: Boolean) =
            Aboutus_Contactus().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_PARAM1, showContactPage)

                }
            }
    }
}
