/*
 * Shows a searchable list of offers fetched through UserdataViewModel. On the first onStart for
 * each view, the fragment subscribes to the view model's offers, loading and error LiveData. It
 * then requests offers using the search box text and values from AppData, and the keyboard search
 * action repeats the request. Each offers emission refills the shared offersListData list, builds
 * the adapter and row click handling on the first accepted result, and switches between the
 * RecyclerView and the noDataFound panel. Tapping a row replaces main_content with
 * MemberOffersDetail for that offer and adds the transaction to the back stack.
 */
package com.ralmemex.dep.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmemex.dep.R
import com.ralmemex.dep.model.HotelsOffersListData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.THOffersListAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * Keys newInstance uses to write the arguments Bundle and onCreate uses to read it back; key 2
 * holds rId and key 3 holds hName, unlike the parameter order of newInstance.
 */
private const val ARG_PARAM1 = "hID"
private const val ARG_PARAM2 = "rId"
private const val ARG_PARAM3 = "hName"
private const val ARG_PARAM4 = "rName"

class MemberOffersList : Fragment() {
    /**
     * These stay empty strings when the fragment has no arguments Bundle.
     */
    private var hId = ""
    private var rId = ""
    private var hName = ""
    private var rName = ""
    private lateinit var userDataViewModel: UserdataViewModel
    /**
     * The adapter holds this same list instance, so the observer clears and refills it in place
     * rather than replacing it.
     */
    var offersListData: ArrayList<HotelsOffersListData>? = null
    var offersListAdapter: THOffersListAdapter? = null
    /**
     * Makes onStart wire observers and the search listener once per view; onCreateView resets it,
     * so a recreated view, such as one restored from the back stack, is wired again.
     */
    var alreadyAdded = false
    private var appData : AppData?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appData = AppData(getContext())
        // Selected filters are cleared every time the fragment is created.
        appData!!.clearSelectedFilters()
        arguments?.let {
            // A Bundle missing any key throws here; newInstance always writes all four, defaulting
            // to "".
            hId = it.getString(ARG_PARAM1)!!
            rId = it.getString(ARG_PARAM2)!!
            hName = it.getString(ARG_PARAM3)!!
            rName = it.getString(ARG_PARAM4)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new view model per view, so the first offers emission comes from the request made in
        // onStart.
        userDataViewModel = UserdataViewModel()
        alreadyAdded = false
        // A null adapter makes the next successful emission rebuild the layout manager, adapter
        // and touch listener on the new RecyclerView.
        offersListAdapter = null
        return inflater.inflate(R.layout.fragment_member_offers_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyAdded) {
            alreadyAdded = true
            observeViewModel()
            reloadDataFromSearch()
            // Returning false from the listener leaves the editor action unconsumed.
            view!!.findViewById<EditText>(R.id.searchTxt).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reloadDataFromSearch()
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                false
            }
        }
    }

    fun reloadDataFromSearch() {
        if(appData == null){
            appData = AppData(getContext())
        }
        // The adapter only exists after offersListData was created, so clearing here empties the
        // visible list while the new request runs.
        if(offersListAdapter != null){
            offersListData!!.clear()
            offersListAdapter!!.notifyDataSetChanged()
        }
        // Arguments are positional; the empty strings and "0" are passed unchanged, and the search
        // text is read on every call, so an empty box sends "".
        userDataViewModel.getOffersList(
            appData!!.getAccessToken(),
            appData!!.getCRMID(),
            "",
            "",
            "",
            "0",
            "",
            "",
            appData!!.getLanguageId(),
            view!!.findViewById<EditText>(R.id.searchTxt).text.toString(),
            appData!!.getLang(),appData!!.getLat()
        )

    }
    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(
            getString(R.string.title_member_offers),
            true,
            false,
            true
        )
        // The screen time is logged under the class simple name.
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(),requireContext())

    }

    fun observeViewModel() {
        // The lifecycle owner is the fragment itself, not its view.
        userDataViewModel.offersList.observe(this, Observer { offersList ->
            if (offersListData == null) {
                offersListData = ArrayList()
            }
            // The list is cleared before the success check, so a rejected response ends with zero
            // items and shows noDataFound.
            offersListData!!.clear()
            // A null success counts as success; only an explicit false, or null data, skips the
            // refill and the adapter setup.
            if (offersList!!.success != false && offersList.data != null) {
                if (offersList.data.size > 0) {
                    for (i in 0 until offersList.data.size) {
                        offersListData!!.add(offersList.data[i])
                    }
                }
                if (offersListAdapter == null) {
                    view!!.findViewById<RecyclerView>(R.id.th_list_view).layoutManager =
                        LinearLayoutManager(requireContext())
                    offersListAdapter = THOffersListAdapter(offersListData!!, requireContext())
                    view!!.findViewById<RecyclerView>(R.id.th_list_view).adapter =
                        offersListAdapter

                    view!!.findViewById<RecyclerView>(R.id.th_list_view).addOnItemTouchListener(
                        HotelsAndRestaurantsList.RecyclerTouchListener(
                            requireActivity(),
                            view!!.findViewById<RecyclerView>(R.id.th_list_view),
                            object : HotelsAndRestaurantsList.ClickListener {
                                override fun onClick(view: View, position: Int) {
                                    // The position indexes offersListData directly because it is
                                    // the list the adapter displays.
                                    val data = offersListData!![position]
                                    val fragmentManager = fragmentManager
                                    val transaction = fragmentManager!!.beginTransaction()
                                    transaction.replace(
                                        R.id.main_content,
                                        MemberOffersDetail.newInstance(data)
                                    )
                                    transaction.addToBackStack(null)
                                    transaction.commit()
                                }

                                override fun onLongClick(view: View?, position: Int) {

                                }
                            })
                    )
                } else {
                    offersListAdapter!!.notifyDataSetChanged()
                }
            }
            // This runs for every emission: with 0 items the list hides and the no-data panel
            // shows, and with 3 items the reverse happens.
            if (offersListData!!.size == 0) {
                view!!.findViewById<RecyclerView>(R.id.th_list_view).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.noDataFound).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RecyclerView>(R.id.th_list_view).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.noDataFound).visibility = View.GONE
            }
        })

        val dashboardActivity = activity as DashboardContainer
        // The host's loading indicator follows the view model's loading flag, and null counts as
        // not loading.
        userDataViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true) {
                dashboardActivity.showLoading()
            } else {
                dashboardActivity.hideLoading()
            }
        })

        userDataViewModel.errorMessage.observe(this, Observer { errorMessage ->
            if (errorMessage == "") {

            } else if (errorMessage == "We are not able to find any record from your search criteria, please update your criteria for more records") {
                view!!.findViewById<RecyclerView>(R.id.th_list_view).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.noDataFound).visibility = View.VISIBLE
            }  else if (errorMessage == "Session expired or invalid" || errorMessage == "HTTP 401 Unauthorized" || errorMessage == "HTTP 401 ") {
                AppData(context).clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_LONG).show()
                startActivity(Intent(context, LoginActivity::class.java))
                dashboardActivity.finish()
            }  else {
                // Any other non-empty message shows the server error toast when Network_status
                // reports online, and the network-unavailable toast otherwise. The cast throws if
                // the context is not a DashboardContainer.
                if (Network_status().isOnline(context as DashboardContainer)) {
                    if (errorMessage != "") {
                        Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.networknotavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun onButtonPressed(uri: Uri) {
        // Does nothing while no listener is set.
        listener?.onFragmentInteraction(uri)
    }

    private var listener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * The parameter order is hId, hName, rId, rName, while the Bundle keys pair rId with key
         * 2, so named arguments avoid swapped values.
         */
        @JvmStatic
        fun newInstance(
            hId: String = "",
            hName: String = "",
            rId: String = "",
            rName: String = "") =
            MemberOffersList().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, hId)
                    putString(ARG_PARAM2, rId)
                    putString(ARG_PARAM3, hName)
                    putString(ARG_PARAM4, rName)
                }
            }
    }
}
