/*
 * Lists either hotels (type "1") or restaurants and bars (any other type) in a RecyclerView with a
 * search field. onCreate reads the type and clears stored filters, and onCreateView makes a new
 * UserdataViewModel and drops the old adapters. The first onStart after that registers observers
 * and runs reloadDataFromSearch, which requests data with the token, CRM id, stored filters,
 * language, search text and location. Each response refills hotelsListData or restaurantsListData,
 * which the adapter holds by reference, so clearing, refilling and notifyDataSetChanged refresh
 * the rows. Tapping a row opens the matching detail fragment on the back stack.
 */
package com.ralmemex.dep.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsList
import com.ralmemex.dep.model.HotelsListData
import com.ralmemex.dep.model.RestaurantsList
import com.ralmemex.dep.model.RestaurantsListData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.THHotelsAndRestaurentsAdapter
import com.ralmemex.dep.util.THRestaurentsAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

class HotelsAndRestaurantsList : Fragment() {

    /**
     * Set from the "type" argument. "1" selects hotels, and every other value, including null,
     * selects restaurants.
     */
    var type: String? = null
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * Created on the first response and then only cleared and refilled, because the adapter keeps
     * this same list object. Assigning a new list instead would leave the adapter showing the old
     * one.
     */
    var restaurantsListData: ArrayList<RestaurantsListData>? = null
    var hotelsListData: ArrayList<HotelsListData>? = null
    var resturantsListAdapter: THRestaurentsAdapter? = null
    var hotelsListAdapter: THHotelsAndRestaurentsAdapter? = null
    /**
     * Reset in onCreateView and set in onStart, so observers and the first load happen once per
     * inflated view.
     */
    var alreadyLoaded = false
    private var appData: AppData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(ARG_TYPE)
        }
        appData = AppData(context)
        // Filters are cleared each time the fragment instance is created, so a new list starts
        // unfiltered.
        appData!!.clearSelectedFilters()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        alreadyLoaded = false
        userDataViewModel = UserdataViewModel()
        // With both adapters null, the next response builds a new layout manager, adapter and
        // touch listener on the newly inflated RecyclerView.
        hotelsListAdapter = null
        resturantsListAdapter = null

        return inflater.inflate(R.layout.fragment_hotels_and_restaurants_list, container, false)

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

    companion object {

        private const val ARG_TYPE = "type"

        @JvmStatic
        fun newInstance(type: String) =
            HotelsAndRestaurantsList().apply {

                arguments = Bundle().apply {
                    putString(ARG_TYPE, type)
                }
            }
    }
    override fun onStart() {
        super.onStart()

        if (!alreadyLoaded) {
            if (appData == null) {
                appData = AppData(context)
            }
            alreadyLoaded = true
            // Observers are registered before the first request is sent by reloadDataFromSearch
            // below.
            observeViewModel()
            if (type == "1") {
                requireView().findViewById<EditText>(R.id.searchTxt).setHint(getString(R.string.search_hotels_resorts))
            } else {
                requireView().findViewById<EditText>(R.id.searchTxt).setHint(getString(R.string.search_restauratants_bars))

            }
            reloadDataFromSearch()


            requireView().findViewById<EditText>(R.id.searchTxt).setOnEditorActionListener(object :
                TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action reloads and hides the keyboard. Returning
                    // false lets the editor continue its default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                         reloadDataFromSearch()
                        val imm =
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                    }
                    return false
                }
            })
        }
    }
    /**
     * Builds a request from the stored AppData state and the current search text. If a list is
     * already shown, it is emptied and its adapter notified first, so old rows vanish while the
     * request runs. Hotels pass "0" plus the selected hotel and city ids, restaurants pass the
     * selected city name and hotel, and both add language id, search text and the getLang and
     * getLat values.
     */
    fun reloadDataFromSearch() {
        if (appData == null) {
            appData = AppData(context)
        }

        val managedAppData = appData!!
        if (type == "1") {
            if (hotelsListAdapter != null) {

                hotelsListData!!.clear()
                hotelsListAdapter!!.notifyDataSetChanged()
            }
            userDataViewModel.getHotelsList(
                managedAppData.getAccessToken(), managedAppData.getCRMID(), "0",
                managedAppData.getFilterSelectedHotel(),"",managedAppData.getFilterSelectedCity(),managedAppData.getLanguageId(),
                requireView().findViewById<EditText>(R.id.searchTxt).text.toString(), managedAppData.getLang(), managedAppData.getLat()
            )
        } else {
            if (resturantsListAdapter != null) {

                restaurantsListData!!.clear()
                resturantsListAdapter!!.notifyDataSetChanged()
            }
            userDataViewModel.getResturantsList(
                managedAppData.getAccessToken(), managedAppData.getCRMID(), "","",
                managedAppData.getFilterSelectedCityName(),
                managedAppData.getFilterSelectedHotel(), managedAppData.getLanguageId(),
                requireView().findViewById<EditText>(R.id.searchTxt).text.toString(), managedAppData.getLang(), managedAppData.getLat()
            )
        }
    }

    fun observeViewModel() {
        if (type == "1") {
            userDataViewModel.hotelsList.observe(this, androidx.lifecycle.Observer { it ->

                if (hotelsListData == null)
                    hotelsListData = ArrayList()
                // Cleared before refilling, so each response replaces the previous results instead
                // of appending to them.
                hotelsListData!!.clear()

                // Unlike the restaurant branch, a null data list here is not checked, and
                // data is forced non-null.
                if (it.data!!.size > 0) {

                    // Copies each element by index, so a response with 3 hotels leaves
                    // hotelsListData holding exactly those 3 in the same order.
                    val size = it.data!!.size
                    var iterator_city: Int = 0
                    while (iterator_city < size) {
                        hotelsListData!!.add(it.data!!.get(iterator_city))
                        iterator_city++
                    }

                }
                // Only the first response after onCreateView creates the layout manager, adapter
                // and touch listener; later responses just notify the adapter. This way a single
                // touch listener is attached per view.
                if (hotelsListAdapter == null) {
                    var mView = requireView().findViewById<RecyclerView>(R.id.th_list_view)
                    mView!!.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                    hotelsListAdapter = THHotelsAndRestaurentsAdapter(hotelsListData!!, requireContext())
                    mView!!.adapter =
                        hotelsListAdapter

                    mView .addOnItemTouchListener(
                        RecyclerTouchListener(requireActivity(), mView , object : ClickListener {
                            override fun onClick(view: View, position: Int) {
                                var item_at= hotelsListData!!.get(position)
                                val hotelsAndResortsDetail = HotelsAndResortsDetail.newInstance("",item_at)
                                // Going back to this screen rebuilds the view, and onStart then
                                // reloads the list with the current search text and filters.
                                val transaction = fragmentManager!!.beginTransaction()
                                transaction.replace(R.id.main_content, hotelsAndResortsDetail)
                                transaction.addToBackStack(null)
                                transaction.commit()

                            }

                            override fun onLongClick(view: View?, position: Int) {

                            }
                        })
                    )

                } else {
                    hotelsListAdapter!!.notifyDataSetChanged()
                }

                // An empty result swaps the list for the noDataFound panel, and any results swap
                // it back.
                if (hotelsListData!!.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.th_list_view).setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.noDataFound).setVisibility(View.VISIBLE)

                } else {
                    requireView().findViewById<RecyclerView>(R.id.th_list_view).setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.noDataFound).setVisibility(View.GONE)
                }

            })
        } else {
            userDataViewModel.restaurantsList.observe(this, androidx.lifecycle.Observer { it ->

                if (restaurantsListData == null)
                    restaurantsListData = ArrayList()
                restaurantsListData!!.clear()


                // A failed or null-data response shows the server-error toast and still falls
                // through with an empty list, so the noDataFound panel is shown too.
                if (it.success == false ||it.data == null ) {
                    Toast.makeText(context,getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                } else {
                    if (it.data!!.size > 0) {

                        val lengthResetrats = it.data!!.size
                        var eachCount: Int = 0
                        while (eachCount < lengthResetrats) {
                            restaurantsListData!!.add(it.data!!.get(eachCount))
                            eachCount++
                        }

                    }
                }
                if (resturantsListAdapter == null) {
                    var mView = requireView().findViewById<RecyclerView>(R.id.th_list_view)
                    mView!!.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                    resturantsListAdapter = THRestaurentsAdapter(restaurantsListData!!, requireContext())
                    mView!!.adapter =
                        resturantsListAdapter

                    mView.addOnItemTouchListener(
                        RecyclerTouchListener(requireActivity(), mView , object : ClickListener {
                            override fun onClick(view: View, position: Int) {
                                var item_at= restaurantsListData!!.get(position)
                                val restaurants_Bars_Details = Restaurants_Bars_Details.newInstance("",item_at)

                                val transaction = fragmentManager!!.beginTransaction()
                                transaction.replace(R.id.main_content, restaurants_Bars_Details)
                                transaction.addToBackStack(null)
                                transaction.commit()

                            }

                            override fun onLongClick(view: View?, position: Int) {
                            }
                        })
                    )
                } else {
                    resturantsListAdapter!!.notifyDataSetChanged()
                }

                if (restaurantsListData!!.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.th_list_view).setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.noDataFound).setVisibility(View.VISIBLE)

                } else {
                    requireView().findViewById<RecyclerView>(R.id.th_list_view).setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.noDataFound).setVisibility(View.GONE)

                }

            })
        }
        // Cast once when the observers register, so the host must be a DashboardContainer.
        val mActivity = activity as DashboardContainer

        userDataViewModel.loading.observe(this, androidx.lifecycle.Observer { loading ->
            if (loading == true) {
                mActivity.showLoading()
            } else {
                mActivity.hideLoading()
            }

        })

        // This exact no-records message is treated as an empty result rather than an error, so it
        // shows the empty panel with no toast.
        userDataViewModel.errorMessage.observe(this, androidx.lifecycle.Observer { message ->
            if (message == "We are not able to find any record from your search criteria, please update your criteria for more records") {
                requireView().findViewById<RecyclerView>(R.id.th_list_view).setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.noDataFound).setVisibility(View.VISIBLE)
            }
            else if (message == "Session expired or invalid" || message == "HTTP 401 Unauthorized" || message == "HTTP 401 ") {
                // Uses the same three session messages as the detail screen; here the login-again
                // toast is long.
                AppData(context).clearLoginDetails()
                Toast.makeText(
                    context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_LONG
                ).show()
                startActivity(Intent(context, LoginActivity::class.java))
                mActivity.finish()
            } else {
                val network_status = Network_status()
                // The context is cast to DashboardContainer before the online check.
                if (network_status.isOnline((context as DashboardContainer?)!!)) {
                    if (message != "")
                        Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT)
                            .show()
                } else {
                    Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    override fun onResume() {
        super.onResume()
        var type_str:String
        if (type == "1"){
            type_str = getString(R.string.title_hotel_resorts)
        } else {
            type_str = getString(R.string.title_restaurants_bars)

        }

        var anlytics = FragmentFirebaseAnlytics()
        anlytics.addScreenTime(this::class.simpleName.toString(), requireContext())

        val mActivity = activity as DashboardContainer
        // The title follows type. The flags passed differ from the detail screen, which uses
        // false, false, true.
        mActivity.setUpTopBar(type_str, true, false,true)
    }

  internal interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View?, position: Int)
    }

    /**
     * Works like HotelsAndResortsDetail.RecyclerTouchListener: a single tap up over a child
     * becomes onClick with its adapter position, and a long press becomes onLongClick. This copy
     * is internal and typed to this file's ClickListener.
     */
    internal class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        private val clickListener: ClickListener?
    ) :
        RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector

        init {
            gestureDetector =
                GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        val child: View? =
                            recyclerView.findChildViewUnder(e.getX(), e.getY())
                        if (child != null && clickListener != null) {
                            clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child))
                        }
                    }
                })
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child: View? =
                rv.findChildViewUnder(e.getX(), e.getY())
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child))
            }
            // Always false, so scrolling and child views keep receiving every touch event.
            return false
        }

        override fun onTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }


}


/**
 * File-private key holding the same text as ARG_TYPE in the companion object.
 */
private const val ARG_PARAM1 = "type"
