/*
 * Shows a member's vouchers in active, redeemed and transferred tabs, filtered by a voucher-type
 * spinner. onCreate requests the active vouchers through LoginViewModel. The observers store the
 * results in vSD and mainVSD and copy each voucher type's image onto matching vouchers. They then
 * rebuild the tabs with setupUI and the total with fillCount. Redeemed and transferred vouchers
 * are fetched only when their tab is first selected, and are appended to vSD. The observers and
 * tab listeners rely on voucherData from onStart, the dataLoaded flags, and the shared tab holder
 * read through ALLVoucherTabsHolder.
 */
package com.ralmemex.dep.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.model.MenuOrderVoucherDetails
import com.ralmemex.dep.model.VoucherStatementDataDetails
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.util.ViewAllVouchersAdpater
import com.ralmemex.dep.util.ALLVoucherTabsHolder
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.LoginViewModel

class ViewAll_Vouchers : Fragment() {
    companion object {
        /**
         * Builds the fragment with a "type" argument; onCreate reads it into selectedType, the
         * spinner index to preselect.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            ViewAll_Vouchers().apply {
                arguments = Bundle().apply {
                    putInt("type", param1)
                }
            }
    }

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var loginViewModel: LoginViewModel
    /**
     * Combined voucher list passed to the pager adapter; an active response replaces it, and
     * redeemed and transferred responses append to it.
     */
    lateinit var vSD: ArrayList<VoucherStatementDataDetails>
    /**
     * Filled by cloning vSD; ArrayList.clone is shallow, so both lists hold the same voucher
     * objects.
     */
    lateinit var mainVSD: ArrayList<VoucherStatementDataDetails>
    /**
     * Page for the current tab, taken from the shared holder; it stays null until setupUI runs, so
     * spinner changes made before then are ignored.
     */
    var selectedTab: ViewAll_Voucers_tab? = null
    var selectedTabPosition = 0
    /**
     * Index into the voucher types from voucherData; it starts as the "type" argument and follows
     * the spinner afterwards.
     */
    var selectedType = 0
    /**
     * Raw voucher types from AppData; each element is cast to LinkedTreeMap, the map type Gson
     * uses for untyped JSON objects.
     */
    lateinit var voucherData:ArrayList<MenuOrderVoucherDetails>
    /**
     * Makes the spinner setup in onStart run once per created view; onCreateView resets it.
     */
    var alreadyLoaded = false;
    /**
     * One flag per tab position (0 active, 1 redeemed, 2 transferred), set when that tab's
     * response arrives; observeViewModel creates the three entries.
     */
    var dataLoaded: ArrayList<Boolean> = arrayListOf()
    /**
     * voucher_type code of the spinner selection, kept in step with selectedType.
     */
    var selectedVoucherType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the shared tab holder empty for this fragment before any pager is built.
        ALLVoucherTabsHolder = arrayListOf()
        arguments?.let {
            selectedType = it.getInt("type")
        }
        // Observers are registered before the active-voucher request below is issued.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        observeViewModel()
        val appDt = AppData(context)
        val access_token = appDt.getAccessToken()
        val crmid = appDt.getCRMID()

        // Only active vouchers are requested up front; the tab listeners in setupUI request
        // redeemed and transferred vouchers.
        loginViewModel.getActiveVouchers(access_token, crmid)
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.member_dashboard_my_vouchers), true)
        // Records screen time under this class's simple name.
        FragmentFirebaseAnlytics().addScreenTime(this::class.simpleName.toString(), requireContext())

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        alreadyLoaded = false;
        return inflater.inflate(R.layout.fragment_view_all__vouchers, container, false)
    }

    /**
     * Forwards the uri to the listener only when one is set.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onStart() {
        super.onStart()
        if (!alreadyLoaded) {
            alreadyLoaded = true
            val appDt = AppData(context)
            // The observers also read voucherData, so they need this load before they match
            // images.
            voucherData = appDt.getVoucherTypes()
            var strDataArr=ArrayList<String>()
            var strDataHead=ArrayList<String>()
            // Builds two parallel lists, so index i refers to the same type in both: strDataArr
            // holds voucher_type codes and strDataHead holds the display names shown in the
            // spinner.
            for (i in 0 until voucherData.size) {
                val element = voucherData[i] as LinkedTreeMap<String, Any?>
                val type = element["voucher_type"]
                strDataArr.add(type.toString())
                strDataHead.add(element["voucher_type_language_name"].toString())
            }

            val context = requireContext()
            // The adapter and listener are attached only once, while the spinner has no adapter.
            if ((requireView().findViewById(R.id.categorySpinner) as Spinner).adapter == null) {
                val adapterN = object : ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_spinner_item,
                    strDataHead
                ) {
                    override fun getDropDownView(
                        position: Int,
                        convertView: View?,
                        parent: ViewGroup
                    ): View {
                        // Drop-down rows: the selected row is white on yellow, odd rows use
                        // Light2GreyColor and even rows use LightGreyColor. For example, with
                        // selection 2, row 2 is yellow, rows 1 and 3 are Light2Grey and row 0 is
                        // LightGrey.
                        val view: TextView = super.getDropDownView(
                            position,
                            convertView,
                            parent
                        ) as TextView
                        // Highlight the selected item, alternate grey shades for the rest
                        if (requireView().findViewById<Spinner>(R.id.categorySpinner).selectedItemPosition==position){
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white_text_color
                                )
                            )
                            view.setBackgroundResource(
                                R.color.color_yellow
                            )
                        }else if (position % 2 == 1) {
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                            view.setBackgroundResource(
                                R.color.Light2GreyColor
                            )
                        }else{
                            view.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimaryDark
                                )
                            )
                            view.setBackgroundResource(
                                R.color.LightGreyColor
                            )
                        }
                        return view
                    }
                }
                adapterN.setDropDownViewResource(R.layout.simple_dropdown_item_custom)

                (requireView().findViewById(R.id.categorySpinner) as Spinner).adapter =
                    adapterN
                (requireView().findViewById(R.id.categorySpinner) as Spinner).setSelection(
                    selectedType
                )

                // selectedType must be a valid index into strDataArr; with no voucher types this
                // lookup throws.
                selectedVoucherType =strDataArr[selectedType]

                (requireView().findViewById(R.id.categorySpinner) as Spinner).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // After setupUI has run, the current tab refreshes its list and the
                            // total is recomputed for the current tab position.
                            if (selectedTab != null) {
                                selectedType = position
                                selectedVoucherType = strDataArr[position]
                                selectedTab!!.updateData()
                                fillCount(selectedTabPosition)
                            }

                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
            }
            (requireView().findViewById(R.id.categorySpinner) as Spinner).setSelection(
                selectedType
            )
            // The selection and code are reapplied on each first start of a view, even when the
            // adapter already existed.
            selectedVoucherType=strDataArr[selectedType]
            (requireView().findViewById(R.id.categorySpinner) as Spinner).isEnabled = true;

            // Active results may have arrived before this view existed; if so, the tabs and the
            // total are built here instead of waiting for the observer.
            if (dataLoaded[0]) {
                setupUI()
                fillCount(selectedTabPosition)
            }
        }
    }
    fun observeViewModel() {
        // The flags must exist before any observer fires or any tab is selected, because both
        // index into dataLoaded by tab position.
        dataLoaded.add(false)
        dataLoaded.add(false)
        dataLoaded.add(false)
        // Runs from onCreate, so the fragment must already be attached to a DashboardContainer.
        val act = activity as DashboardContainer
        loginViewModel.loading.observe(this@ViewAll_Vouchers, Observer {
            if (it == true) act.showLoading() else act.hideLoading()
        })

        // Observers are bound to the fragment's lifecycle, so they stay registered across view
        // recreation.
        loginViewModel.voucherStatementActive.observe(this@ViewAll_Vouchers, Observer { vsd ->
            if (dataLoaded[0] == false) {
                // The flag is set on any response, successful or not; a selected tab with its flag
                // set only recounts and does not refetch.
                dataLoaded[0] = true;
            }
            if (vsd.success == true) {
                // result!! throws if success is true but result is null.
                vSD = vsd.result!!
                mainVSD = vSD.clone() as ArrayList<VoucherStatementDataDetails>

                if (voucherData.size > 0) {
                    val element =
                        voucherData.get(0) as LinkedTreeMap<String, Any?>
                }

                // Attach each voucher's image from its matching voucher type
                if (vsd.result!!.size > 0) {
                    // Each voucher takes the image of the first voucher type whose voucher_type
                    // equals its type, ignoring case, so "dining" matches "DINING". mainVSD[i] is
                    // the same index because it was just cloned from vSD.
                    for (i in 0 until vSD.size) {
                        for (j in 0 until voucherData.size) {
                            val element =
                                voucherData.get(j) as LinkedTreeMap<String, Any?>
                            if (vSD[i].Type!!.equals(
                                    element["voucher_type"].toString(),
                                    true
                                )
                            ) {
                                vSD[i].voucher_image = element["voucher_image"].toString()
                                mainVSD[i].voucher_image = element["voucher_image"].toString()
                                break
                            }
                        }

                    }
                }
                // Every successful active response rebuilds the tabs and shows the total for tab
                // 0.
                setupUI()
                fillCount(0)

            }

        })

        loginViewModel.voucherStatementRedeem.observe(
            this@ViewAll_Vouchers,
            Observer { vsd ->

                if (dataLoaded[1] == false) {
                    dataLoaded[1] = true;
                }
                if (vsd.success == true) {
                    // Appends the redeemed results to the combined list, then clones the whole
                    // list again into mainVSD.
                    vSD.addAll(vsd.result!!)
                    mainVSD = vSD.clone() as ArrayList<VoucherStatementDataDetails>

                    if (vsd.result!!.size > 0) {
                        // The loop walks all of vSD, so images for earlier vouchers are matched
                        // again along with the new ones.
                        for (i in 0 until vSD.size) {
                            for (j in 0 until voucherData.size) {
                                val element =
                                    voucherData.get(j) as LinkedTreeMap<String, Any?>
                                if (vSD[i].Type!!.equals(
                                        element["voucher_type"].toString(),
                                        true
                                    )
                                ) {
                                    vSD[i].voucher_image = element["voucher_image"].toString()
                                    mainVSD[i].voucher_image =
                                        element["voucher_image"].toString()
                                    break
                                }
                            }

                        }
                    }
                    // The new results go to the current tab, which the request was made from;
                    // selectedTab!! requires that setupUI has already run.
                    selectedTab!!.addNewData(vsd.result!!)
                    selectedTab!!.updateData()
                    fillCount(1)
                } else {
                    // Status 403 ends the session: stored login details are cleared, a toast is
                    // shown, LoginActivity opens and the host activity finishes. Any other failure
                    // shows its message.
                    val errorMsg = if (vsd.status == 404) getString(R.string.error_message_customer_not_found)
                    else getString(R.string.common_server_error)
                    if (vsd.status == 403) {
                        val appDt = AppData(context)
                        appDt.clearLoginDetails()
                        Toast.makeText(
                            context,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(context, LoginActivity::class.java)

                        startActivity(intent)
                        act.finish()
                    } else Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                }
            })

        loginViewModel.voucherStatementTransfer.observe(
            this@ViewAll_Vouchers,
            Observer { vsd ->
                if (dataLoaded[2] == false) {
                    dataLoaded[2] = true;
                }
                if (vsd.success == true) {
                    // Same flow as the redeemed observer, for tab 2.
                    vSD.addAll(vsd.result!!)

                    mainVSD.addAll(vSD.clone() as ArrayList<VoucherStatementDataDetails>)

                    if (vsd.result!!.size > 0) {
                        for (i in 0 until vSD.size) {
                            for (j in 0 until voucherData.size) {
                                val element =
                                    voucherData.get(j) as LinkedTreeMap<String, Any?>
                                if (vSD[i].Type!!.equals(
                                        element["voucher_type"].toString(),
                                        true
                                    )
                                ) {
                                    vSD[i].voucher_image = element["voucher_image"].toString()
                                    mainVSD[i].voucher_image =
                                        element["voucher_image"].toString()
                                    break
                                }
                            }

                        }
                    }
                    selectedTab!!.addNewData(vsd.result!!)
                    selectedTab!!.updateData()

                    fillCount(2)
                } else {
                    val errorMsg = if (vsd.status == 404) getString(R.string.error_message_customer_not_found)
                    else getString(R.string.common_server_error)
                    // As with redeemed vouchers, only 403 ends the session here.
                    if (vsd.status == 403) {
                        val appDt = AppData(context)
                        appDt.clearLoginDetails()
                        Toast.makeText(
                            context,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(context, LoginActivity::class.java)

                        startActivity(intent)
                        act.finish()
                    } else Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                }
            })

        loginViewModel.errorMessage.observe(this@ViewAll_Vouchers, Observer {
            // An empty message means no error.
            if (it != "") {

                // These three exact strings count as an expired session and go through the same
                // logout path as a 403 response.
                if (it == "HTTP 401 " || it == "Session expired or invalid" || it == "HTTP 401 Unauthorized") {
                    val appDt = AppData(context)
                    appDt.clearLoginDetails()
                    Toast.makeText(
                        context,
                        getString(R.string.error_session_expired_login_again),
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(context, LoginActivity::class.java)

                    startActivity(intent)
                    act.finish()
                } else if (!Network_status().isOnline(context as DashboardContainer)) {
                    Toast.makeText(
                        context,
                        getString(R.string.networknotavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }


            }
        })
    }


    /**
     * Creates a tab with the given text on the voucher TabLayout but does not add it; the caller
     * must add it.
     */
    fun addNewTab(txt: String, weight: Float): TabLayout.Tab {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.myVoucher_layout)
        val tab = tabLayout.newTab()
        tab.setText(txt)
        tabLayout.getChildAt(0)


        return tab
    }

    /*
    * Gives the tab at the given position a zero width and the given layout weight,
    * so the tabs share the strip's width by weight.
    * */
    private fun setTabWidthAsWrapContent(tabPosition: Int, wght: Float) {
        val tabLayout = requireView().findViewById(R.id.myVoucher_layout) as TabLayout
        // Relies on the TabLayout's first child being the LinearLayout strip holding one view per
        // tab; tabPosition must be less than the tab count.
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        val tabView: LinearLayout = tabStrip.getChildAt(tabPosition) as LinearLayout
        val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = wght
        // A zero width lets LinearLayout divide the space by weight; with all three tabs at 1f,
        // each gets a third.
        layoutParams.width = 0
        tabView.layoutParams = layoutParams
    }

    /**
     * Sums a numeric string field over that tab's mainSD: active for 0, redeemed for 1,
     * transferred for 2. For example, active values "2", "" and "5" give 7. A non-numeric value
     * makes toInt throw NumberFormatException, and tabPos must index an existing holder entry.
     */
    fun fillCount(tabPos: Int) {
        var voucherCt = 0
        val selectedSD = ALLVoucherTabsHolder[tabPos].mainSD
        if (tabPos == 0) {
            for (i in 0 until selectedSD.size) {
                val dd = selectedSD[i]
                if (dd.active != null && dd.active != "") {
                    voucherCt += "${dd.active}".toInt()
                }
            }
        } else if (tabPos == 1) {
            for (i in 0 until selectedSD.size) {
                val dd = selectedSD[i]
                if (dd.redeemed != null && dd.redeemed != "") {
                    voucherCt += "${dd.redeemed}".toInt()
                }
            }
        } else if (tabPos == 2) {
            for (i in 0 until selectedSD.size) {
                val dd = selectedSD[i]
                if (dd.Transfered != null && dd.Transfered != "") {
                    voucherCt += "${dd.Transfered}".toInt()
                }
            }
        } else if (tabPos == 3) {
            for (i in 0 until selectedSD.size) {
                val dd = selectedSD[i]
                if (dd.Transfered != null && dd.Expired != "") {
                    voucherCt += "${dd.Expired}".toInt()
                }
            }
        }


        // Other positions leave the label unchanged; the text is the total label, a space, the
        // count and a trailing space.
        if (tabPos in 0..3)
            (requireView().findViewById(R.id.totalVouchersTxt) as TextView).text =
                getString(R.string.common_total_vouchers) +
                        " " + (voucherCt).toString() + " "
    }


    /*
     * Rebuilds the active, redeemed and transferred tabs, attaches the pager adapter
     * and loads the redeemed or transferred vouchers the first time their tab is shown.
     * */
    private fun setupUI() {

        val tab_layout = requireView().findViewById<TabLayout>(R.id.myVoucher_layout)
        // setupUI runs on every successful active response and can also run from onStart, so
        // existing tabs are cleared first to avoid duplicates.
        tab_layout.removeAllTabs()
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.active_voucher)))
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.redeemed_voucher)))
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.transferred_voucher)))

        setTabWidthAsWrapContent(0, 1f)
        setTabWidthAsWrapContent(1, 1f)
        setTabWidthAsWrapContent(2, 1f)
        tab_layout.tabGravity = TabLayout.GRAVITY_FILL
        // The adapter receives the tab count (3), the combined list vSD and this fragment.
        val adpater = ViewAllVouchersAdpater(
            requireContext(),
            childFragmentManager,
            tab_layout.getTabCount(),
            vSD,
            this
        )

        val viewPager = requireView().findViewById<ViewPager>(R.id.myVoucher_pager)
        viewPager.adapter = adpater
        (requireView().findViewById(R.id.myVoucher_pager) as ViewPager).setOffscreenPageLimit(3)
        // The holder must already have an entry at selectedTabPosition for this lookup.
        selectedTab = ALLVoucherTabsHolder[selectedTabPosition]

        // Swipes in the pager move the tab indicator; the tab listener below moves the pager when
        // a tab is tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout))

        (requireView().findViewById(R.id.myVoucher_layout) as TabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Switches the current page, refreshes it, then either recounts or fetches. Tab 0
            // never fetches here, because its data comes from the request in onCreate.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectedTab = ALLVoucherTabsHolder[tab!!.position]
                selectedTabPosition = tab.position;
                (requireView().findViewById(R.id.myVoucher_pager) as ViewPager).currentItem =
                    tab.position
                var adapter1 = (requireView().findViewById(R.id.myVoucher_pager) as ViewPager).adapter

                adapter1!!.notifyDataSetChanged()
                selectedTab!!.updateData()
                // Example: the first selection of tab 1, with dataLoaded[1] false, calls
                // getRedeemedVouchers; the redeemed observer then sets the flag, appends the
                // results and calls fillCount(1).
                if (dataLoaded[tab.position]) {
                    selectedTab!!.updateData()
                    fillCount(tab.position)
                } else if (tab.position == 1) {
                    loginViewModel.getRedeemedVouchers(
                        AppData(context).getAccessToken(),
                        AppData(context).getCRMID()
                    )
                } else if (tab.position == 2) {
                    loginViewModel.getTransferVouchers(
                        AppData(context).getAccessToken(),
                        AppData(context).getCRMID()
                    )
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Like onTabSelected, but when the data is not yet loaded it also refreshes and
            // recounts right away before fetching.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                selectedTab = ALLVoucherTabsHolder[tab!!.position]
                selectedTabPosition = tab.position;
                (requireView().findViewById(R.id.myVoucher_pager) as ViewPager).currentItem =
                    tab.position
                var adapter1 = (requireView().findViewById(R.id.myVoucher_pager) as ViewPager).adapter

                adapter1!!.notifyDataSetChanged()


                if (dataLoaded[tab.position]) {
                    selectedTab!!.updateData()

                    fillCount(tab.position)
                } else {
                    selectedTab!!.updateData()

                    fillCount(tab.position)
                    if (tab.position == 1) {
                        loginViewModel.getRedeemedVouchers(
                            AppData(context).getAccessToken(),
                            AppData(context).getCRMID()
                        )
                    } else if (tab.position == 2) {
                        loginViewModel.getTransferVouchers(
                            AppData(context).getAccessToken(),
                            AppData(context).getCRMID()
                        )
                    }
                }

            }
        })
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the listener reference once detached, so onButtonPressed does nothing afterwards.
        listener = null
    }

    /**
     * Callback for passing a URI from this fragment to its listener.
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        fun onFragmentInteraction(uri: Uri)
    }
}


/**
 * Argument key for this fragment's "type" value.
 */
private const val ARG_PARAM1 = "type"
