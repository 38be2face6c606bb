/*
 * Shows the guest dashboard. onCreateView inflates the layout and clears alreadAdded, and the
 * first onStart after that fills in the view. That setup hides the profile container and e-voucher
 * button and shows the hotel box for users who are neither members nor non-members. It also bolds
 * the welcome text unless the language id is "9", and starts an image slider from the stored
 * top-slider list. onResume logs screen time under the class's simple name and asks the hosting
 * DashboardContainer to set up its top bar, so the fragment must be hosted by that activity.
 */
package com.ralmemex.dep.fragments

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.ralmemex.dep.R
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.viewmodel.UserdataViewModel
import kotlinx.android.synthetic.main.fragment_guest_dashboard.view.*

/**
 * A simple [Fragment] subclass.
 */
class GuestDashbaord : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private var userDataViewModel: UserdataViewModel?=null
    private var sliderImagesArr=ArrayList<String>()
    // Reset in onCreateView and set in onStart, so the one-time setup runs again when the view is
    // inflated again, but not when the same view merely restarts.
    var alreadAdded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadAdded = false
        val rootView = inflater.inflate(R.layout.fragment_guest_dashboard, container, false)




        return rootView
    }

    override fun onResume() {
        super.onResume()
        val firebaseAnalytics = FragmentFirebaseAnlytics()
        val className = javaClass.kotlin.simpleName.toString()
        firebaseAnalytics.addScreenTime(className,requireContext())
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_guest_dashboard), hasBg = true, isDashboard = true)

    }
    override fun onStart() {
        super.onStart()

        // The dashboard content is set up only once per created view
        if(!alreadAdded){

            alreadAdded = true

            val isMember = AppData(context).isMember()
            if (!isMember) {
                val isNonMember = AppData(context).isNonMember()
                if (!isNonMember)
                {
                    view?.profileContainer?.visibility = View.GONE
                    view?.evoucherBtn?.visibility = View.GONE
                    view?.hotelBox?.visibility = View.VISIBLE
                }
            }
            val languageId = AppData(context).getLanguageId()
            if(languageId != "9") {
                val welcomeText = "<strong>" + getString(R.string.common_welcome_text) + "</strong>"
                // Html.fromHtml(String, Int) exists only from API 24, which is the first level
                // above M. Newer devices pass FROM_HTML_MODE_COMPACT and older ones use the
                // single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    view?.welcomeTxt?.text = Html.fromHtml(welcomeText, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    view?.welcomeTxt?.text = Html.fromHtml(welcomeText)
                }
            }

            var sliderImagesArr = AppData(context).getTopSlider()
            // Both views are cast with as, so a missing view_pager or layoutDots throws here
            // instead of skipping the slider.
            AddImageSlider(view?.view_pager as ViewPager ,view?.layoutDots as LinearLayout,requireContext(),
                sliderImagesArr,"https://hotel-portal.example/assets/uploads/topslider/",true).startSliderAnimation()
        }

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
