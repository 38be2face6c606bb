/*
 * Shows the user's total savings and total spend, plus a list of transactions fetched through
 * UserdataViewModel. onCreateView resets alreadyAdded, gets the view model scoped to this fragment
 * and inflates the layout. The first onStart for each view fills the totals from AppData, attaches
 * the observers and then requests the history with the stored access token and CRM id. The
 * observers handle three LiveData streams: loading toggles the dashboard spinner,
 * userTransactionHistory fills or empties the list, and errorMessage handles session expiry, the
 * no-record case and network or server errors.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmemex.dep.R
import com.ralmemex.dep.model.TranasctionHistoryData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.THListAdapter
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [Transaction_history.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Transaction_history : Fragment() {
    /**
     * Makes the onStart work run once per created view. onCreateView sets it false, so a new view
     * gets its totals, observers and request again, while a plain stop and start does not repeat
     * them.
     */
    var alreadyAdded = false
    private var listener: OnFragmentInteractionListener? = null
    lateinit var userViewModel: UserdataViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(
            getString(R.string.title_transaction_history),
            true
        )
        // Runs on every resume, unlike the onStart work, so the top bar and screen time are
        // updated each time the screen returns.
        FragmentFirebaseAnlytics().addScreenTime(javaClass.kotlin.simpleName.toString(), requireContext())
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        alreadyAdded = false
        // ViewModelProviders keeps one instance per fragment, so the view model survives view
        // recreation. Its LiveData gives its latest value to observers attached to a new view.
        userViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)

        return inflater.inflate(R.layout.fragment_transaction_history, container, false)

    }

    override fun onStart() {
        super.onStart()
        if (!alreadyAdded) {
            alreadyAdded = true
            val appData = AppData(this.context)
            val totalSavings = appData!!.totalSavings
            val totalSpend = appData!!.totalSpend
            // Empty stored totals are shown as "0".
            if (totalSavings != "") {
                requireView().findViewById<TextView>(R.id.totalSavingsTxt).text = totalSavings
            } else {
                requireView().findViewById<TextView>(R.id.totalSavingsTxt).text = "0"
            }
            if (totalSpend != "") {
                requireView().findViewById<TextView>(R.id.totalSpendTxt).text = totalSpend
            } else {
                requireView().findViewById<TextView>(R.id.totalSpendTxt).text = "0"
            }
            // The observers use viewLifecycleOwner, which exists here because onStart runs after
            // onCreateView. They are removed when the view is destroyed.
            observeViewModel()
            val accessToken = appData!!.getAccessToken()
            val CRMID = appData!!.getCRMID()
            // The access token and CRM id are read from AppData as stored, at the moment of the
            // request.
            userViewModel!!.getUserTransactionHistroy(accessToken, CRMID)
        }
    }

    fun observeViewModel() {
        val rootActivityDP = activity as DashboardContainer
        // Tied to the view's lifecycle, so a new view replaces the observers of the old one.
        userViewModel.loading.observe(viewLifecycleOwner, Observer { it ->
            if (it == true) {
                Log.d("CheckLoadingError", "show")
                rootActivityDP.showLoading()
            } else {
                Log.d("CheckLoadingError", "hide")
                rootActivityDP.hideLoading()
            }
        })


        userViewModel!!.userTransactionHistory.observe(
            viewLifecycleOwner,
            Observer { userTransactionHistory ->
                var userTransactionHistoryResponse = ArrayList<TranasctionHistoryData>();
                // Only a success value of true is handled; for anything else this observer changes
                // nothing. When success is true, data must be non-null.
                if (userTransactionHistory!!.success == true) {
                    userTransactionHistoryResponse = userTransactionHistory.data!!
                    // An empty list shows the noDataFound panel and hides the RecyclerView.
                    if (userTransactionHistoryResponse.size == 0) {
                        requireView().findViewById<LinearLayout>(R.id.noDataFound).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.th_list_view).visibility =
                            View.GONE

                    } else {

                        // Each non-empty result sets a new layout manager and replaces the adapter
                        // with a THListAdapter over that list.
                        requireView().findViewById<RecyclerView>(R.id.th_list_view).layoutManager = LinearLayoutManager(
                            requireContext()
                        )
                        requireView().findViewById<RecyclerView>(R.id.th_list_view).adapter =
                            THListAdapter(userTransactionHistoryResponse, requireContext())

                    }
                }
            })

        userViewModel!!.errorMessage.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) {
                // Only these three exact strings count as an expired session, including the one
                // with a trailing space. In that case stored login details are cleared, a long
                // toast is shown, LoginActivity is started and the dashboard activity is finished.
                // return@Observer then skips the rest of the error handling.
                when (message) {
                    "HTTP 401 ", "HTTP 401 Unauthorized", "Session expired or invalid" -> {
                        AppData(this.context).clearLoginDetails()
                        Toast.makeText(
                            this.context,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(this.context, LoginActivity::class.java)
                        startActivity(intent)
                        rootActivityDP.finish()
                        return@Observer
                    }
                }
            }
            // A null message also reaches this point. It is not "No Record found", so it goes on
            // to the online check.
            if (message == "No Record found") {
                requireView().findViewById<LinearLayout>(R.id.noDataFound).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.th_list_view).visibility =
                    View.GONE
            } else {
                val networkStatus = Network_status()

                // The context is cast to DashboardContainer, which holds only while the fragment
                // is attached to that activity.
                if (networkStatus.isOnline(this.context as DashboardContainer)) {

                    // When online, any message other than "" shows the generic server-error toast
                    // instead of the message text. When offline, the network toast is shown
                    // whatever the message is.
                    if (message != "") {
                        Toast.makeText(
                            this.context,
                            getString(R.string.common_server_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(this.context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    /**
     * Forwards the uri when a listener is set; with listener null the call has no effect.
     */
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
         * this fragment.
         *
         * @return A new instance of fragment Transaction_history.
         */
        @JvmStatic
        fun newInstance(): Transaction_history {
            // Created with no arguments: everything shown comes from AppData and the view model.
            val fragment = Transaction_history()
            return fragment
        }
    }
}
