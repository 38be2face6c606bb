/*
 * Shows a property's member benefits as an image slider, the property name and an expandable list
 * of benefit groups. The data arrives in one of two ways. With hotel id "-1", it comes as JSON in
 * the arguments, is parsed in onCreate and is rendered in onStart. Otherwise onCreateView asks
 * UserdataViewModel for it, and the benefitsLists observer renders it. fillData needs top_slider
 * and listData set before it runs. The list's height is set by hand to the sum of its measured
 * rows, recomputed on group clicks and from short Timer tasks that hop back to the UI thread.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelBenefitsList
import com.ralmemex.dep.model.HotelBenefitsListData
import com.ralmemex.dep.model.PropertyBenefitDetails
import com.ralmemex.dep.model.TopSliderImage
import com.ralmemex.dep.util.AddImageSlider
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExpandableBenefitsDetailsAdapter
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.timer

/**
 * ARG_PARAM1 carries a JSON HotelBenefitsList and ARG_PARAM2 the hotel id, where "-1" means the
 * data is already in ARG_PARAM1.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [Fragment] subclass.
 */
class MemberBenefitsDetail : Fragment() {
    /**
     * First entry of the benefits list, set in onCreate or by the benefitsLists observer; fillData
     * dereferences it with !!.
     */
    private var listData: HotelBenefitsListData ?= null
    private var hotelId = ""
    private var listener: OnFragmentInteractionListener? = null
    var plansDetailsAdapter: ExpandableBenefitsDetailsAdapter?=null
    var plansDetailsArray:ArrayList<PropertyBenefitDetails>?=null
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * Makes onStart do its setup once per created view, because onCreateView resets it to false.
     */
    var alreadyAdded = false
    var selectedTabView : ImageView ?= null
    var selectedTabViewIndex = 0
    /**
     * Holds only the latest scheduled Timer, which adjustExHeight cancels on its first tick.
     */
    var timer:Timer?=null
    /**
     * Must be assigned before fillData runs, or reading it throws because it is lateinit.
     */
    lateinit var top_slider:ArrayList<TopSliderImage>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the argument is missing, toString on null gives "null", which is not "-1", so the
            // network path is taken.
            hotelId = it.getString(ARG_PARAM2).toString()
            if(hotelId =="-1"){
                val gson = Gson()
                val hdata = gson.fromJson(it.getString(ARG_PARAM1), HotelBenefitsList::class.java)
                top_slider =hdata.topslider

                if(hdata.data != null) {
                    if (hdata.data!!.size > 0) {
                        listData = hdata.data!![0]
                    }
                }
            }

        }
    }

    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Allows a re-inflated view to be filled again in the next onStart.
        alreadyAdded = false
        if( hotelId !="-1") {
            // A new view model with fresh observers is built each time the view is created for a
            // real hotel id.
            userDataViewModel = UserdataViewModel()
            observeViewModel()
            // Passes the stored token, CRM id, two empty strings, the hotel id and the language
            // id; the response arrives through benefitsLists.
            userDataViewModel.getMemberBenefits(
                AppData(context).getAccessToken(),
                AppData(context).getCRMID(),
                "",
                "",
                hotelId,
                AppData(context).getLanguageId()
            )


        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_member_benefits_detail, container, false)
    }

    fun observeViewModel() {
        val container = activity as DashboardContainer
        // Observers use the fragment as lifecycle owner, so they are active only while it is
        // started.
        userDataViewModel.loading.observe(this, {
            if (it == true) {
                container.showLoading()
            }
            else
                container.hideLoading()
        })
        userDataViewModel.benefitsLists.observe(this, {
            if(it.success == true)
            {
                top_slider =it.topslider
                // A successful response with null or empty data leaves the screen unfilled and
                // shows no message.
                if(it.data!= null) {
                    if (it.data!!.size > 0) {

                        listData = it.data!![0]
                        fillData()
                    }
                }
            }  else {
                Toast.makeText(context, it.message,Toast.LENGTH_SHORT).show()
            }
        })
        userDataViewModel.errorMessage.observe(this, {
            // Only these three exact strings count as an expired session; any other text falls to
            // the connectivity check below.
            if (it == "Session expired or invalid" || it == "HTTP 401 " || it == "HTTP 401 Unauthorized") {
                AppData(context).clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again),Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, LoginActivity::class.java))
                container.finish()
            } else {
                val network_status = Network_status()
                if (network_status.isOnline(context as DashboardContainer)) {
                    // An empty message while online shows no toast at all.
                    if (it != "")
                        Toast.makeText(context, getString(R.string.common_server_error),Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, getString(R.string.networknotavailable),Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val container = activity as DashboardContainer
        container.setUpTopBar(getString(R.string.title_member_benefits),false,false,true)
        val fragmentAnalytics = FragmentFirebaseAnlytics()
        val className = this::class.simpleName.toString()
        fragmentAnalytics.addScreenTime(className, context!!)
    }

    fun fillData() {


        var images: MutableList<String> = ArrayList()
        // Builds the image list for the slider from each slider entry, in order.
        var totalSize = top_slider.size
        var k = 0
        while (k < totalSize) {
            images.add(top_slider[k].top_slider_image)
            k++
        }
        // Dots are hidden only for exactly one image, so zero images still leaves them visible.
        if(top_slider.size==1){
            view?.findViewById<LinearLayout>(R.id.layoutDots)?.visibility=View.GONE
        }else{
            view?.findViewById<LinearLayout>(R.id.layoutDots)?.visibility=View.VISIBLE
        }
        Log.e("COUNT", "fillData: ${top_slider.size}")
        // Requires the view to exist, because both lookups are forced with !!.
        AddImageSlider(view?.findViewById<ViewPager>(R.id.view_pager)!!,view?.findViewById<LinearLayout>(R.id.layoutDots)!!,requireContext(),images,"https://media.example/assets/uploads/topslider/").startSliderAnimation()

        // Language "9" shows the name as plain text; for any other language it is wrapped in
        // strong tags and rendered as HTML, using the flagged overload above API 23.
        if(AppData(requireContext()).getLanguageId() != "9") {
            val sp = "<strong>" + listData!!.property_name + "</strong>"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                view?.findViewById<TextView>(R.id.name)?.text = Html.fromHtml(sp, Html.FROM_HTML_MODE_COMPACT)
            else
                view?.findViewById<TextView>(R.id.name)?.text = Html.fromHtml(sp)
        }
        else
        {
            view?.findViewById<TextView>(R.id.name)?.text = listData!!.property_name
        }


        // The adapter gets the list from listData directly, so the rows reflect whatever
        // property_benefit held at fill time.
        plansDetailsArray = listData!!.property_benefit
        plansDetailsAdapter = ExpandableBenefitsDetailsAdapter(context!!,plansDetailsArray!!)
        view?.findViewById<ExpandableListView>(R.id.planDetials)?.setAdapter(plansDetailsAdapter)
        // The last expanded group, captured by the expand listener and reset to -1 on each
        // fillData call.
        var previousRage:Int = -1
        // Keep only one group expanded at a time
        view?.findViewById<ExpandableListView>(R.id.planDetials)?.setOnGroupExpandListener {
            groupPosition -> run {
                // The first expansion, or expanding the same group again, only records the
                // position.
                if (previousRage != -1 && previousRage != groupPosition) {
                    view?.findViewById<ExpandableListView>(R.id.planDetials)?.collapseGroup(previousRage)


                    // The height is resized about 60 ms after the collapse, once the list shows
                    // the new state; adjustExHeight cancels the timer on its first run.
                    timer = Timer("timer", false)
                    timer!!.scheduleAtFixedRate(object: TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread, so the view work is posted
                            // to the UI thread.
                            activity!!.runOnUiThread(Runnable {
                                adjustExHeight()
                            })
                        }

                    }, 60, 60)
                }
                previousRage = groupPosition
            }
        }


        // Runs before the default toggle, so the clicked group is passed in and its pending expand
        // or collapse is counted; returning false lets the list still toggle.
        view?.findViewById<ExpandableListView>(R.id.planDetials)?.setOnGroupClickListener { parent, _, groupPosition, _ ->
            setListViewHeight(parent, groupPosition)
            false
        }

        // Resize the list on the UI thread once it has been laid out
        timer = Timer("timer", false)
        // This first resize waits for layout, since setListViewHeight measures against the list's
        // current width.
        timer!!.scheduleAtFixedRate(object: TimerTask() {
            override fun run() {
                activity!!.runOnUiThread(Runnable {
                    adjustExHeight()
                })
            }

        }, 60, 60)
    }

    override fun onStart() {
        super.onStart()
        if(!alreadyAdded) {

            alreadyAdded = true
            // Data from the arguments is drawn here, because onCreate runs before any view exists.
            if(hotelId =="-1") {
                fillData()
            }
            view?.findViewById<NestedScrollView>(R.id.scrollView)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
                val container = context as DashboardContainer
                // Past 300 px of scroll the host switches its top menu, and at 300 or less it
                // switches back.
                if (scrollY > 300)
                        container.swicthTopMenu(true)
                    else
                        container.swicthTopMenu(false)

            })
        }


    }

    fun adjustExHeight(){
        // Cancelling first turns the fixed-rate task into a one-shot.
        timer!!.cancel()
        val eListView = view?.findViewById<ExpandableListView>(R.id.planDetials)
        // Passing -1 matches no group, so only the groups expanded right now add their children.
        setListViewHeight(eListView!!, -1)
    }
    /**
     * Sums each group row and the children of each group that will be open, every row measured at
     * the list's exact width with unbounded height, then sets that as the list's fixed height.
     */
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val listAdapter = listView.expandableListAdapter
        var totalHeight = 0
        val desiredWidth = MeasureSpec.makeMeasureSpec(
            listView.width,
            MeasureSpec.EXACTLY
        )
        val groupCount = listAdapter.groupCount
        for (i in 0 until groupCount) {
            val groupItem = listAdapter.getGroupView(i, false, null, listView)
            groupItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED)
            totalHeight += groupItem.measuredHeight
            // A clicked group that is collapsed counts its children because it is about to open,
            // while a clicked group that is expanded is skipped because it is about to close.
            if (listView!!.isGroupExpanded(i) && i != group
                || !listView!!.isGroupExpanded(i) && i == group
            ) {
                for (j in 0 until listAdapter.getChildrenCount(i)) {
                    val listItem = listAdapter.getChildView(
                        i, j, false, null,
                        listView
                    )
                    listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED)
                    // Each child adds its own divider height along with its row.
                    totalHeight += listItem.measuredHeight + listView.dividerHeight
                }
            }
        }
        val params = listView.layoutParams
        // Worked example: 3 groups of 120 px, one expanded with two 80 px children, and a 2 px
        // divider between all visible rows give 360 + 160 + 2 × 4 = 528 px.
        var height = totalHeight + listView.dividerHeight * (listAdapter.groupCount - 1)
        // An empty adapter gives 0 − dividerHeight, for example −2 with a 2 px divider, which
        // falls back to 200 px.
        if (height < 10) height = 200
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param hData Hotel benefits data, or null.
         * @param hotelId Hotel id, "-1" when the data is passed in directly.
         * @return A new instance of fragment MemberBenefitsDetail.
         */
        @JvmStatic
        fun newInstance(hData: HotelBenefitsListData?,hotelId: String = "-1") =
            MemberBenefitsDetail().apply {
                arguments = Bundle().apply {
                    val gson = Gson()
                    if(hData == null)
                        putString(ARG_PARAM1, "")
                    else
                        // onCreate reads the list wrapper, so the item goes in as its only entry.
                        putString(ARG_PARAM1, gson.toJson(HotelBenefitsList(true, null, null, arrayListOf(hData), ArrayList())))

                    // Any id other than the default "-1" makes onCreateView fetch the benefits
                    // instead of using ARG_PARAM1.
                    putString(ARG_PARAM2, hotelId)
                }
            }
    }
}
