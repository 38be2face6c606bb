/*
 * Loads, shows and saves a member's preference choices in an expandable list. onStart, once per
 * inflated view, asks the view model for the full catalogue; a successful catalogue response is
 * stored and triggers a request for the member's own choices. When those arrive, prepareListData
 * turns the catalogue into group headers and child options, and the adapter is built with the
 * member's chosen keys. The update button sends the adapter's current selections back. All view
 * model results are observed with the view's lifecycle, and an unauthorized error clears login
 * details and returns to the login screen.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralmemex.dep.R
import com.ralmemex.dep.model.AllPreferences
import com.ralmemex.dep.model.PreferencesData
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExpandablePreferencesListAdapter
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

class MyProfile_Preference : Fragment() {

    /**
     * Created in onCreateView, which runs before onStart uses it.
     */
    lateinit var loginViewModel: LoginViewModel
    lateinit var faqsView: View
    lateinit var faqsListView: ExpandableListView
    /**
     * Set only by a successful catalogue response; prepareListData reads it after the second
     * request, which starts only once this is set.
     */
    lateinit var allPreferenceData: AllPreferences
    /**
     * Group key to group description, rebuilt by prepareListData.
     */
    lateinit var listDataHeader: HashMap<String, String>
    /**
     * Group key to a map of option key to option label.
     */
    lateinit var listDataChild: HashMap<String, HashMap<String, String>>
    /**
     * Exists only after the member's preferences load; updatePreferences checks this before
     * reading it.
     */
    lateinit var listAdapter: ExpandablePreferencesListAdapter
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    var alreadyLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyLoaded) {
            alreadyLoaded = true
            val appData = AppData(context)
            val accessToken: String = appData.getAccessToken()
            // Starts the two-step load; the result comes back through allPreferencesData in
            // observeViewModel.
            loginViewModel.getAllPreferenceList(token = accessToken, crmId = appData.getCRMID())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        faqsView = inflater.inflate(R.layout.fragment_my_profile__preference, container, false)
        faqsListView = faqsView.findViewById(R.id.lvExp)
        // Reset so a recreated view triggers a fresh load in onStart.
        alreadyLoaded = false
        faqsView.findViewById<Button>(R.id.updateButton).setOnClickListener { view->
            updatePreferences(view)
        }
        // Scoped to the fragment, so it outlives view recreation, while the observers below are
        // tied to the view's lifecycle.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        observeViewModel()
        return faqsView
    }
    fun updatePreferences(view: View){
        // Nothing to send before the member's preferences have been listed.
        if (!this::listAdapter.isInitialized) return
        val appData = AppData(context)
        val accessToken: String = appData.getAccessToken()
        val crmId: String = appData.getCRMID()
        // Example: selections "1" and "2" join to "1, 2"; decoding also turns any "+" into a space
        // and "%2C" into a comma.
        val preferencesString =  URLDecoder.decode(listAdapter.allSelectedOptions.joinToString(), "utf-8")
        // Strips all whitespace, so "1, 2" becomes "1,2".
        val preferencesArray  = preferencesString.replace("\\s".toRegex(), "")
        loginViewModel.updatePreferences(crmId, preferencesArray, accessToken)
    }

    fun observeViewModel() {
        val container = activity as DashboardContainer
        // Drives the host activity's loading indicator.
        loginViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                container.showLoading()
            } else {
                container.hideLoading()
            }
        })
        loginViewModel.allPreferencesData.observe(viewLifecycleOwner, Observer {
            // A null success flag is treated as a failure.
            if(it.success == true){
                allPreferenceData = it
                val appData = AppData(context)
                val accessToken: String = appData.getAccessToken()
                val crmId: String = appData.getCRMID()
                // Chained here so the catalogue is stored before the member's choices are turned
                // into list data.
                loginViewModel.getUserPrefereceList(token = accessToken,  crmId = crmId)
            }else{
                Toast.makeText(context, getString(R.string.error_all_preferences_loading), Toast.LENGTH_SHORT)
                    .show()
            }
        })
        loginViewModel.userPreferences.observe(viewLifecycleOwner, Observer {
            if (it.success == true) {
                // Collects the item keys from every group as the member's chosen options; the
                // labels are not used.
                val preferenceList: ArrayList<String> = ArrayList()
                // !! throws if a successful response has a null result.
                val preferencesResult: Map<String, PreferencesData> = it.result!!
                if(preferencesResult.size >0){
                    for((key, value) in preferencesResult){
                        val items: Map<String, String> = value.items!!
                        if (items.size > 0){
                            for((preferencekey,preferencevalue) in items){
                                preferenceList.add(preferencekey)
                            }
                        }
                    }
                }
                // Rebuilds both maps from the stored catalogue, not from this response.
                prepareListData()
                listAdapter = ExpandablePreferencesListAdapter(
                    requireContext(),
                    listDataHeader,
                    listDataChild,
                    preferenceList
                )
                // setting list adapter
                faqsListView.setAdapter(listAdapter)
                // Captured by the listener below; -1 means no group has been expanded yet.
                var lastExpandedPosition = -1
                // Keep only one group expanded at a time
                faqsListView.setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener { groupPosition ->
                    if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition
                    ) {
                        // Example: with group 0 open, expanding group 2 collapses 0 and records 2;
                        // expanding the same group again collapses nothing.
                        faqsListView.collapseGroup(lastExpandedPosition)
                    }
                    lastExpandedPosition = groupPosition
                })

            }else{
                Toast.makeText(context, getString(R.string.error_get_user_preference), Toast.LENGTH_SHORT).show()
            }
        })

        loginViewModel.updatePreferences.observe(viewLifecycleOwner, Observer {
            if (it.success == true) {
                Toast.makeText(context, getString(R.string.success_preferences_update), Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(context, getString(R.string.error_update_preferences), Toast.LENGTH_SHORT)
                    .show()
            }
        })

        loginViewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            // Only these exact strings count, including the trailing space in "HTTP 401 ".
            if(it == "HTTP 401 " || it == "Session expired or invalid" || it == "HTTP 401 Unauthorized"){
                AppData(context).clearLoginDetails()
                Toast.makeText(context, getString(R.string.error_session_expired_login_again), Toast.LENGTH_SHORT)
                    .show()
                startActivity(Intent(context, LoginActivity::class.java))
                // Finishing the host removes the dashboard from the back stack behind the login
                // screen.
                container.finish()
            }else{
                val networkStatus: Network_status = Network_status()
                // Casting context throws if the host is not a DashboardContainer.
                if(networkStatus.isOnline(context as DashboardContainer)){
                    // An empty message shows no toast while online.
                    if(it != ""){
                        Toast.makeText(context, getString(R.string.common_server_error),
                            Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                }

            }
        })
    }
    private fun prepareListData() {
        listDataHeader = HashMap()
        listDataChild = HashMap()
        // !! throws if the stored catalogue has a null result.
        val preferencesResult: Map<String, PreferencesData> = allPreferenceData.result!!
        if(preferencesResult.size >0){
            // Adding the list data
            for((key, value) in allPreferenceData.result!!){
                // description!! throws for a group without a description.
                listDataHeader.put(key, value.description!!)

                //Adding child data
                val message: HashMap<String, String> = HashMap()
                val items: Map<String, String> = value.items!!
                if (items.size > 0){
                    for((preferencekey,preferencevalue) in items){
                        // Option key "100" is left out of every group's children.
                        if(preferencekey !="100")
                            message.put(preferencekey, preferencevalue)
                    }
                    // A group with no items gets a header but no child map.
                    listDataChild.put(key, message)
                }
            }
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
