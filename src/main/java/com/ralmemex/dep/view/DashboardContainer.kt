/*
 * Runs the main screen: a navigation drawer plus one content container whose fragment is swapped
 * through showFragment. On creation it applies the stored locale, then builds the drawer from the
 * menu cached in AppData, or requests the menu through UserdataViewModel when the cache is empty.
 * The observer of that response saves the menu, slider images, region, languages, voucher types
 * and card or profile images back into AppData before the drawer is built. Drawer picks, top-bar
 * buttons, View-taking click handlers and notification intent extras all route through displayView
 * and showFragment. Logout and session expiry clear login details and restart at LoginActivity,
 * and both view models' loading streams share one progress dialog field.
 */
package com.ralmemex.dep.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.fragments.Aboutus_Contactus
import com.ralmemex.dep.fragments.EditMenuOrder
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications
import com.ralmemex.dep.fragments.GuestDashbaord
import com.ralmemex.dep.fragments.HotelsAndResortsDetail
import com.ralmemex.dep.fragments.HotelsAndRestaurantsList
import com.ralmemex.dep.fragments.MemberBenefitsDetail
import com.ralmemex.dep.fragments.MemberDashboard
import com.ralmemex.dep.fragments.MemberOffersDetail
import com.ralmemex.dep.fragments.MemberOffersList
import com.ralmemex.dep.fragments.MyProfile
import com.ralmemex.dep.fragments.NonMemberDashboard
import com.ralmemex.dep.fragments.NotificationDetails
import com.ralmemex.dep.fragments.PrivacyPolicy
import com.ralmemex.dep.fragments.RedeemVocucherCongratulation
import com.ralmemex.dep.fragments.Renew_Membership
import com.ralmemex.dep.fragments.SettingsPage
import com.ralmemex.dep.fragments.Transaction_history
import com.ralmemex.dep.fragments.TransferVoucherCongratulation
import com.ralmemex.dep.fragments.ViewAll_Vouchers
import com.ralmemex.dep.fragments.VoucherStatement
import com.ralmemex.dep.model.CountryDetailsData
import com.ralmemex.dep.model.MenuOrderContainer
import com.ralmemex.dep.model.MenuOrderDataDetails
import com.ralmemex.dep.model.MenuOrderVoucherDetails
import com.ralmemex.dep.model.NotificationsDetailsData
import com.ralmemex.dep.model.TopSliderImage
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.Constants
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.util.ExtiDialog
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.viewmodel.LoginViewModel
import com.ralmemex.dep.viewmodel.UserdataViewModel

import kotlinx.android.synthetic.main.activity_members_main.*

import java.util.ArrayList
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Implements DrawerFragment.FragmentDrawerListener so drawer taps arrive in onDrawerItemSelected.
 * The drawer itself is built in setupMenu, only after menu data is available.
 */
class DashboardContainer : AppCompatActivity(), DrawerFragment.FragmentDrawerListener {

    /**
     * Assigned at the start of onCreate. Anything that runs earlier, such as attachBaseContext,
     * must build its own AppData instead.
     */
    lateinit var appDAta: AppData

    /**
     * Runs at construction, before onCreate, so the companion can hand out the application context
     * as soon as an instance exists.
     */
    init {
        instance = this
    }

    companion object {
        private var instance: DashboardContainer? = null

        @JvmStatic
        fun applicationContext(): Context {
            // The !! throws a NullPointerException if called before any DashboardContainer has
            // been constructed in the process.
            return instance!!.applicationContext
        }
    }

    /**
     * Wraps the base context in the stored language's Locale before passing it to super, so every
     * resource lookup in this activity uses that language. It creates a fresh AppData because
     * appDAta is not assigned yet at this point.
     */
    override fun attachBaseContext(newBase: Context) {
        val appData = AppData(newBase)
        val lang = appData.getLocalLang()
        val context = ContextWrapper.wrap(newBase, Locale(lang))
        super.attachBaseContext(context)
    }


    lateinit var loginViewModel: LoginViewModel
    lateinit var menudataViewModel: UserdataViewModel

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        appDAta = AppData(this)
        // When Constants.tokenValue still equals the literal compared here, it is replaced with
        // the device token from AppData. Any other value is left as it is.
        if (Constants.tokenValue == "1233")
            Constants.tokenValue = appDAta.getDeviceToken()
        // Reset on each creation so setupMenu attaches the button listeners once for this activity
        // instance.
        menuClickedAdded = false
        // observeViewModel only touches menudataViewModel, so it can run before loginViewModel is
        // fetched. observeLogoutViewModel, by contrast, must wait until after the assignment
        // below.
        menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
        observeViewModel()
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)


        // Must come before any synthetic view access (editMenuButton, menuSignBtn, drawer_layout)
        // and before setupMenu, or those properties resolve to null views.
        setContentView(R.layout.activity_members_main)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.ic_menu)
        }
        if (appDAta.checkLoggedIn()) {
            editMenuButton.visibility = View.VISIBLE
            menuSignBtn.text = getString(R.string.title_sign_out)
        } else {
            editMenuButton.visibility = View.GONE
            menuSignBtn.text = getString(R.string.title_sign_in)
        }
        // With an empty cache the drawer is built later by the menu observer. Otherwise it is
        // built now, and the selected filter country name is reset to the one stored in settings.
        val menuData = appDAta.menuData
        if (menuData.size == 0)
            loadMenuData()
        else {
            appDAta.setFilterSelectedCountryName(appDAta.getFilterSettingCountryName())
            setupMenu(menuData)
        }
        observeLogoutViewModel()

        val fm = supportFragmentManager
        // The true flag makes this fire for child fragments too. Every fragment start resets the
        // top bar to its transparent style with white tint.
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                super.onFragmentStarted(fm, f)
                swicthTopMenu(false)
            }
        }, true)
    }

    /**
     * Rebuilds the drawer from the cached menu. setupMenu also calls displayView(0), so reloading
     * always returns the content area to the dashboard.
     */
    fun reloadMenu() {
        val menuData = appDAta.menuData
        setupMenu(menuData)
    }

    fun observeLogoutViewModel() {
        // A non-empty message marks a completed logout. Login details are cleared, and the
        // activity is replaced by LoginActivity.
        loginViewModel.logoutDone.observe(this, Observer { warnMessage ->
            if (warnMessage != "") {
                appDAta.clearLoginDetails()
                Toast.makeText(this, getString(R.string.message_logged_out_successfully), Toast.LENGTH_LONG).show()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        })

        loginViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true)
                showLoading()
            else
                hideLoading()
        })

        // These three exact strings are treated as session expiry, which forces a fresh login. Any
        // other message shows a server-error toast when the device is online and a no-network
        // toast when it is offline. A null message skips the expiry check and goes straight to the
        // online test.
        loginViewModel.errorMessage.observe(this, Observer { errorMessage ->
            if (errorMessage != "") {
                if (errorMessage != null) {
                    if ((errorMessage == "HTTP 401 " || errorMessage == "Session expired or invalid" || errorMessage == "HTTP 401 Unauthorized")) {
                        appDAta.clearLoginDetails()
                        Toast.makeText(
                            this,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_LONG
                        ).show()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    } else if (Network_status().isOnline(this)) {
                        if (errorMessage != "")
                            Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    } else
                        Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                } else if (Network_status().isOnline(this)) {
                    if (errorMessage != "")
                        Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Holds the single progress dialog shared by both view models' loading observers. Null means
     * no dialog is showing.
     */
    var dialog: AlertDialog? = null
    /**
     * Returns early when a dialog already exists, so repeated true loading events from both view
     * models never stack dialogs. The dialog cannot be cancelled; it stays until hideLoading runs.
     */
    fun showLoading() {
        if (dialog != null)
            return
        val dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogView)
        dialog = dialogBuilder.show()
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Clearing the field after dismissing lets the next showLoading create a new dialog.
     */
    fun hideLoading() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Dismisses any progress dialog still showing and clears the field when the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

    /**
     * Sends the menu request with user type "1" for members, "2" for non-members and "0"
     * otherwise, plus an empty countries list. The cityName, birthDate and weddingtDate fields of
     * the profile must be non-null, or the !! calls throw before any request is made.
     */
    private fun loadMenuData() {

        val countries = ArrayList<String>()
        val userType = if (appDAta.isMember()) {
            "1"
        } else if (appDAta.isNonMember()) {
            "2"
        } else {
            "0"
        }
        val userTypeId = appDAta.cardDetails.typeId.toString()

        val profileDetails = appDAta.profileDetails
        val token = appDAta.getAccessToken()
        val CRMID = appDAta.getCRMID()
        val languageId = appDAta.getLanguageId()
        val deviceToken = appDAta.getDeviceToken()
        val email = profileDetails.email.toString()
        val cityName = profileDetails.cityName!!
        val birthDate = profileDetails.birthDate!!
        val weddingDate = profileDetails.weddingtDate!!

        menudataViewModel.getMenuOrderDetails(
            token, countries, CRMID, languageId, userType,
            deviceToken, email, "Android", userTypeId, cityName, birthDate, weddingDate
        )
    }

    /**
     * Handles the menu response, its errors and its loading flag. A successful response is the
     * only place where the menu cache and the related AppData values are filled from the server.
     */
    fun observeViewModel() {
        menudataViewModel.data.observe(this, Observer { menuData ->
            var detailsData: MenuOrderContainer?
            if (menuData.success == false && menuData.status != null && menuData.status == 1002) {
                val dialogViewNew = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
                val dialogBuilderNew = AlertDialog.Builder(this)
                    .setView(dialogViewNew)
                val dialog = dialogBuilderNew.show()

                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.findViewById<TextView>(R.id.dialog_message)!!.setText(menuData.message)
                dialog.findViewById<TextView>(R.id.dialog_message)!!.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimaryDark
                    )
                )
                dialog.findViewById<ImageView>(R.id.iconImage)!!.visibility = View.GONE

                dialog.findViewById<TextView>(R.id.thanksTxt)!!.visibility = View.GONE
                dialog.findViewById<View>(R.id.underline)!!.visibility = View.GONE
                dialog.findViewById<Button>(R.id.dialogDoneBtn)!!.text = getString(R.string.update_now)
                dialog.setCancelable(false)

                // The button only launches the store and never dismisses the dialog, so the screen
                // stays blocked on return.
                dialog.findViewById<Button>(R.id.dialogDoneBtn)!!.setOnClickListener {
                    val appPackageName = getPackageName() // Package name of the application
                    // The market: scheme is tried first. If no installed activity handles it,
                    // ActivityNotFoundException drops to the web store URL.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)
                            )
                        )
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                            )
                        )
                    }
                }
            } else {
                // Any response that is not the status-1002 case must carry data. The !! throws if
                // data is null.
                detailsData = menuData.data
                val menuDataDetails = detailsData!!.menu as ArrayList<MenuOrderDataDetails>
                setupMenu(menuDataDetails)
                // Caching the menu lets the next onCreate skip the network call and build the
                // drawer directly.
                appDAta.saveMenuData(menuDataDetails)
                //Top Slider Images-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                val topSliderList = ArrayList<String>()
                val topSliderArray = menuData.topslider
                // The len > 0 guard is what keeps the do-while from reading index 0 of an empty
                // list. Each top_slider_image must be non-null.
                val len = topSliderArray.size
                if (len > 0) {
                    var i = 0
                    do {
                        var topSliderImage: TopSliderImage = topSliderArray[i]
                        topSliderList.add(topSliderImage.top_slider_image!!)
                    } while (++i < len)
                }
                appDAta.setTopSlider(topSliderList)
                //Top Slider Images-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

                var newRegionId = appDAta.getSettingsCountry()

                // A logged-in user's region comes from the server's country field and replaces the
                // one saved in settings.
                if (appDAta.checkLoggedIn()) {
                    newRegionId = detailsData.country!!
                }
                var newRegionName = ""
                //-------------------------------------------------------------
                var allLanguagesDatas = detailsData.countrylanguage
                // With no region yet, the first region whose language list contains the current
                // languageId is chosen. For example, with regions A (languages 1, 2) and B
                // (language 3) and languageId 3, A finds no match; i becomes 2 while scanning B, a
                // match is found, and regions[1], region B, supplies both id and name. If nothing
                // matches, the id stays empty.
                if (newRegionId == "") {
                    // Pick the first region offering the current language
                    val languageId = appDAta.getLanguageId()
                    var regions = allLanguagesDatas
                    var regionCount = regions.size
                    if (regionCount > 0) {
                        var i = 0
                        var region: CountryDetailsData
                        var languageCount: Int
                        loop@ do {
                            // i is incremented on read, so the region being scanned is regions[i - 1]
                            // below.
                            region = regions[i++]
                            var regionLanguages = region.language
                            var j = 0
                            languageCount = regionLanguages!!.size
                            // Regions with an empty language list are skipped without reading
                            // index 0.
                            if (languageCount > 0) {
                                do {
                                    if (regionLanguages.get(j++).language_id == languageId) {
                                        newRegionId = regions[i - 1].region_id!!
                                        newRegionName = regions[i - 1].region_name!!
                                        break@loop
                                    }
                                } while (j < languageCount)
                            }
                        } while (i < regionCount)
                    }
                    // Persisted even when the search found nothing, in which case the empty id is
                    // saved.
                    appDAta.setSettingsCountry(newRegionId)
                }
                //-------------------------------------------------------------

                if (newRegionName == "") {
                    val regions: ArrayList<CountryDetailsData> = detailsData.countrylanguage
                    val regionCount = regions.size
                    if (regionCount > 0) {
                        var i = 0
                        do {
                            val region = regions[i++]
                            if (region.region_id!! == newRegionId) {
                                newRegionName = region.region_name!!
                            }
                        } while (i < regionCount)
                    }
                }
                // The region named "All" becomes an empty filter name. Both the stored setting and
                // the current selection are overwritten, so they agree after each menu load.
                if (newRegionName != "") {
                    if(newRegionName == "All"){
                        newRegionName = ""
                    }
                    appDAta.setFilterSettingCountryName(newRegionName)
                    appDAta.setFilterSelectedCountryName(newRegionName)
                }


                appDAta.setAllLanguagesData(detailsData.countrylanguage)
                //Voucher Types------------------------------------
                appDAta.saveVoucherTypes(detailsData.voucherdetail as ArrayList<MenuOrderVoucherDetails>)

                // userdetail must be non-null in a successful response, or the !! throws here.
                val userdDetails = detailsData.userdetail!!
                //-------------------------------------------------------------------
                if (userdDetails.card_image != null && userdDetails.card_image != "") {
                    val cardDetails = appDAta.cardDetails
                    cardDetails.cardImage = userdDetails.card_image!!
                    appDAta.saveCardDetails(cardDetails)
                }

                // card_title is stored as the card's colorCode, again only when it is non-empty.
                if (userdDetails.card_title != null && userdDetails.card_title != "") {
                    val cardDetails = appDAta.cardDetails
                    cardDetails.colorCode = userdDetails.card_title.toString()
                    appDAta.saveCardDetails(cardDetails)
                }
                //-------------------------------------------------------------------
                if (userdDetails.profile_image != null && userdDetails.profile_image != "") {
                    val profileDetails = appDAta.profileDetails
                    profileDetails.image = userdDetails.profile_image!!
                    appDAta.saveProfileDetails(profileDetails)
                }
            }
        })

        // Uses the same session-expiry strings and online check as the logout error observer.
        // Expiry sends the user back to LoginActivity.
        menudataViewModel.errorMessage.observe(this, Observer { errorMessage ->
            if (errorMessage != "") {
                if (errorMessage == "Session expired or invalid" || errorMessage == "HTTP 401 Unauthorized" || errorMessage == "HTTP 401 ") {
                    appDAta.clearLoginDetails()
                    Toast.makeText(this, getString(R.string.error_session_expired_login_again),
                        Toast.LENGTH_LONG)
                        .show()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else if (Network_status().isOnline(this)) {
                    if (errorMessage != "")
                        Toast.makeText(this, getString(R.string.common_server_error), Toast.LENGTH_SHORT)
                            .show()
                } else
                    Toast.makeText(this, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
            }
        })

        menudataViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading == true)
                showLoading()
            else
                hideLoading()
        })
    }

    /**
     * Guards setupMenu so the click listeners are attached once, even though the drawer is rebuilt
     * on every menu reload.
     */
    var menuClickedAdded: Boolean = false

    /**
     * Looks up the DrawerFragment in the layout on every call and re-initialises it with the
     * drawer layout and the given menu. Because it ends with displayView(0), each call also resets
     * the content area to the dashboard.
     */
    fun setupMenu(menuData: ArrayList<MenuOrderDataDetails>) {
        drawerFragment = supportFragmentManager.findFragmentById(R.id.fragment_navigation_drawer) as DrawerFragment
        drawerFragment.init(R.id.fragment_navigation_drawer, drawer_layout, menuData)

        if (!menuClickedAdded) {
            menuClickedAdded = true
            findViewById<ImageView>(R.id.show_menu_1).setOnClickListener { showDrawer() }
            show_menu_4.setOnClickListener { showDrawer() }
            home_btn.setOnClickListener { onHomePressed() }
            home_btn2.setOnClickListener { onHomePressed() }

            back_btn2.setOnClickListener { onBackPressed() }
            back_btn.setOnClickListener { onBackPressed() }
        }
        var showContactUs: Boolean = false
        displayView(0)
        // The showContactUs extra is read and then set to false in the intent, so Contact Us opens
        // on top of the dashboard only once, not on every menu rebuild. Any failure reading it
        // counts as false.
        try {
            showContactUs = intent.getBooleanExtra("showContactUs", false)
            intent.putExtra("showContactUs", false)
        } catch (e: Exception) {
            showContactUs = false
        }
        if (showContactUs)
            showFragment(Aboutus_Contactus.newInstance(true), getString(R.string.title_about_contact))
    }

    fun showDrawer() {
        drawer_layout.openDrawer(GravityCompat.START)
    }

    /**
     * Like the handlers below, it skips the transaction when the current fragment is already of
     * the target type, which avoids duplicate back-stack entries.
     */
    fun viewALlVouchers(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is ViewAll_Vouchers)
            showFragment(ViewAll_Vouchers(), getString(R.string.title_my_vouchers))
    }

    fun showManageProfile(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is MyProfile)
            showFragment(MyProfile(), getString(R.string.title_my_profile))
    }

    fun showTransactionHistory(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is Transaction_history)
            showFragment(Transaction_history(), getString(R.string.title_transaction_history))
    }

    fun showMYVouchers(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is VoucherStatement)
            showFragment(VoucherStatement(), getString(R.string.title_my_vouchers))
    }

    /**
     * The list is reused only when it is already showing type "2". A HotelsAndRestaurantsList of
     * any other type is replaced with a type "2" one.
     */
    fun showRestaurantsAndBars(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is HotelsAndRestaurantsList)
            showFragment(HotelsAndRestaurantsList.newInstance("2"), getString(R.string.title_restaurants_bars))
        else if (currentFragment.type != "2")
            showFragment(HotelsAndRestaurantsList.newInstance("2"), getString(R.string.title_restaurants_bars))
    }

    fun showHotelsAndResorts(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is HotelsAndResortsDetail)
            showFragment(HotelsAndResortsDetail(), "")
    }

    fun showMemberBenefits(view: View) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is MemberBenefitsDetail)
            showFragment(MemberBenefitsDetail(), "")
    }

    /**
     * No current-fragment check here, so every call pushes a new MemberOffersList onto the back
     * stack.
     */
    fun showMemberOffers(view: View) {
        showFragment(MemberOffersList(), getString(R.string.title_member_offers))
    }

    /**
     * Chooses the navigation buttons: dashboards hide back and home, showHomeIcone shows only
     * home, and everything else shows only back. hasBg then picks the white bar or the transparent
     * bar. The transparent bar's own title is set only in the transparent case.
     */
    fun setUpTopBar(title: String, hasBg: Boolean, isDashboard: Boolean = false, showHomeIcone: Boolean = false) {
        if (isDashboard) {
            back_btn.visibility = View.GONE
            back_btn2.visibility = View.GONE
            home_btn.visibility = View.GONE
            home_btn2.visibility = View.GONE
        } else if (showHomeIcone) {
            back_btn.visibility = View.GONE
            back_btn2.visibility = View.GONE
            home_btn.visibility = View.VISIBLE
            home_btn2.visibility = View.VISIBLE
        } else {
            back_btn.visibility = View.VISIBLE
            back_btn2.visibility = View.VISIBLE
            home_btn.visibility = View.GONE
            home_btn2.visibility = View.GONE
        }

        // Titles are shown bold via <strong>, except for language id 9 which gets the plain text
        if (appDAta.getLanguageId() != "9") {
            val titleNew = "<strong>$title</strong>"
            // The two-argument Html.fromHtml exists from API 24 on, which is why the check is > M
            // (API 23). Older versions use the deprecated single-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                toolbar_title.text = Html.fromHtml(titleNew, Html.FROM_HTML_MODE_COMPACT)
            else
                toolbar_title.text = Html.fromHtml(titleNew)
        } else
            toolbar_title.text = title
        if (hasBg) {
            whiteMenuBar.visibility = View.VISIBLE
            transparentMenuBar.visibility = View.GONE
        } else {
            transparentMenuBar.visibility = View.VISIBLE
            whiteMenuBar.visibility = View.GONE
            if (appDAta.getLanguageId() != "9") {
                val titleNew = "<strong>$title</strong>"
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    toolbar_title_white.text = Html.fromHtml(titleNew, Html.FROM_HTML_MODE_COMPACT)
                else
                    toolbar_title_white.text = Html.fromHtml(titleNew)
            } else
                toolbar_title_white.text = title
        }
    }

    /**
     * Sets up the top bar according to the fragment type, closes the drawer and clears the action
     * bar title, then replaces main_content. For example, a NonMemberDashboard gets
     * setUpTopBar(title, false, true): the transparent bar with no back or home button, and no
     * back-stack entry.
     */
    fun showFragment(
        fragment: Fragment,
        title: String,
        params: String = "",
        ignoreBuilds: Boolean = false
    ) {
        if (fragment is NonMemberDashboard)
            setUpTopBar(title, false, true)
        else if (fragment is GuestDashbaord)
            setUpTopBar(title, true, true)
        else if (fragment is MemberBenefitsDetail || fragment is HotelsAndResortsDetail)
            setUpTopBar(title, false, false, true)
        else if (fragment is MemberOffersList || fragment is HotelsAndRestaurantsList || fragment is MyProfile || fragment is MemberDashboard || fragment is HotelsAndResortsDetail
            || fragment is Aboutus_Contactus || fragment is VoucherStatement || fragment is Renew_Membership || fragment is FaqsAndNotications_Notifications || fragment is PrivacyPolicy
        )
            // isDashboard is true only for MemberDashboard, so that fragment shows neither back
            // nor home. The others in this group show the home button.
            setUpTopBar(title, true, (fragment is MemberDashboard), true)
        else
            setUpTopBar(title, true, (fragment is MemberDashboard), false)
        drawer_layout.closeDrawer(GravityCompat.START)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val ab = supportActionBar
        if (ab != null)
            ab.title = ""

        if (ignoreBuilds)
            // popBackStack with null and POP_BACK_STACK_INCLUSIVE pops every entry. It is queued
            // before the replace below, so the new fragment lands on an empty back stack.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // The two dashboards are never added to the back stack. That is why back on a dashboard
        // reaches the exit dialog in onBackPressed instead of popping to an earlier screen.
        if (fragment is NonMemberDashboard || fragment is GuestDashbaord)
            ft.replace(R.id.main_content, fragment).commit()
        else
            ft.replace(R.id.main_content, fragment).addToBackStack(null).commit()
    }

    fun showSettingsPage(view: View) {
        showFragment(SettingsPage(), getString(R.string.title_settings))
    }

    /**
     * true gives the transparent bar a bordered background with black icons and a dark title.
     * false restores the transparent background with white icons and title. The fragment-start
     * callback always calls it with false.
     */
    fun swicthTopMenu(showWhite: Boolean) {
        if (showWhite) {
            transparentMenuBar.setBackgroundResource(R.drawable.border_set)
            show_menu_4.setColorFilter(Color.argb(255, 0, 0, 0)) // Black Tint
            home_btn2.setColorFilter(Color.argb(255, 0, 0, 0)) // Black Tint
            back_btn2.setColorFilter(Color.argb(255, 0, 0, 0)) // Black Tint
            toolbar_title_white.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        } else {
            transparentMenuBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            show_menu_4.setColorFilter(Color.argb(255, 255, 255, 255)) // White Tint
            home_btn2.setColorFilter(Color.argb(255, 255, 255, 255)) // White Tint
            back_btn2.setColorFilter(Color.argb(255, 255, 255, 255)) // White Tint
            toolbar_title_white.setTextColor(ContextCompat.getColor(this, R.color.white_text_color))
        }
    }

    override fun onRestart() {
        super.onRestart()

    }

    /**
     * When logged in, this asks for confirmation first. Yes sends a logout with the current access
     * token and CRMID, and the outcome arrives through the logoutDone and errorMessage observers.
     * When not logged in, it goes straight to LoginActivity and closes this activity.
     */
    fun logOutLogIn(view: View) {
        if (appDAta.checkLoggedIn()) {
            drawer_layout.closeDrawer(GravityCompat.START)
            val dialogViewNew = LayoutInflater.from(this).inflate(R.layout.common_confirmation_dialog, null)
            val dialogBuilderNew = AlertDialog.Builder(this)
                .setView(dialogViewNew)
            val dialog = dialogBuilderNew.show()
            val backgroundNew = ColorDrawable(Color.TRANSPARENT)
            // Insets the transparent dialog background by 30 pixels on every side, leaving a
            // margin around the dialog content.
            val insetNew = InsetDrawable(backgroundNew, 30)
            dialog.window!!.setBackgroundDrawable(insetNew)
            dialog.setCancelable(true)
            dialog.findViewById<Button>(R.id.yesBtn)!!.setOnClickListener {
                dialog.dismiss()
                val oldToken = appDAta.getAccessToken()
                loginViewModel.logout(oldToken, appDAta.getCRMID())
            }
            dialog.findViewById<Button>(R.id.noBtn)!!.setOnClickListener {
                dialog.dismiss()
            }
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    fun showEditMenuScreen(view: View) {
        showFragment(EditMenuOrder(), getString(R.string.title_edit_menu_order))
    }

    fun onHomePressed() {
        displayView(0)
    }

    /**
     * Back first closes an open drawer. On a dashboard it shows ExtiDialog instead of leaving. On
     * either congratulation screen it shows VoucherStatement with the back stack cleared, so back
     * cannot return to the congratulation screen. Everything else gets the default pop.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START)
        else {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
            if (currentFragment != null && (currentFragment is NonMemberDashboard || currentFragment is GuestDashbaord))
                ExtiDialog(this, this).show()
            else if (currentFragment != null && (currentFragment is TransferVoucherCongratulation || currentFragment is RedeemVocucherCongratulation)) {
                showFragment(VoucherStatement(), getString(R.string.title_my_vouchers), "", true)
            } else
                super.onBackPressed()
        }
    }

    /**
     * Notification extras are processed on every start. They are blanked after being read, so
     * later starts do not open the same screen again.
     */
    override fun onStart() {
        super.onStart()
        getExtraParameterActual()
    }

    /**
     * position indexes the cached menu list, whose entries are read as Gson LinkedTreeMap objects
     * keyed by "menu_id". For example, menu_id "4" maps to displayView(2) and opens About and
     * Contact, while "7", "1" and "8" all go home. Any id not listed changes nothing.
     */
    override fun onDrawerItemSelected(view: View, position: Int) {
        val menuInfo = appDAta.menuData[position] as LinkedTreeMap<String, String>
        val fragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (menuInfo["menu_id"].toString() == "7" || menuInfo["menu_id"].toString() == "1" || menuInfo["menu_id"].toString() == "8") {
            displayView(0)
        } else if (menuInfo["menu_id"].toString() == "12") {
            if (fragment !is MemberDashboard)
                showFragment(MemberDashboard(), getString(R.string.title_dashboard_memeber))
        } else if (menuInfo["menu_id"].toString() == "4") {
            displayView(2)
        } else if (menuInfo["menu_id"].toString() == "2") {
            showHotelsAndResorts(View(this))
        } else if (menuInfo["menu_id"].toString() == "3") {
            showRestaurantsAndBars(View(this))
        } else if (menuInfo["menu_id"].toString() == "5") {
            displayView(5)
        } else if (menuInfo["menu_id"].toString() == "9") {
            displayView(9)
        } else if (menuInfo["menu_id"].toString() == "6") {
            displayView(6)
        } else if (menuInfo["menu_id"].toString() == "11") {
            displayView(11)
        }
        updateNotificationCount(8)
    }

    /**
     * setIntent is needed because getExtraParameterActual reads the activity's intent property.
     * Without it the new notification's extras would be ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getExtraParameterActual()
    }

    /**
     * Holds the notification type taken from the intent. It is reset to empty once handled.
     */
    var notificationType = ""
    /**
     * A missing NotificationType extra makes the !! throw, which is caught and leaves the type
     * empty, so nothing happens. The extra is blanked after reading. Types "1" and "6" open an
     * offer detail, "7" opens a notification detail built from extras, and any other non-empty
     * type opens the notifications and FAQ list.
     */
    fun getExtraParameterActual() {
        var stype: String
        try {
            stype = intent.getStringExtra("NotificationType")!!
            notificationType = stype
            intent.putExtra("NotificationType", "")
        } catch (e: Exception) {
            stype = ""
            notificationType = stype
        }
        if (notificationType == "")
            return
        if (notificationType == "1" || notificationType == "6") {
            // If offerId is missing, the exception is swallowed and no screen opens for this
            // notification.
            try {
                val offerId = intent.getStringExtra("offerId")!!
                intent.putExtra("offerId", "")
                showFragment(MemberOffersDetail.newInstance(null, offerId.toString()), getString(R.string.title_offer_details))
            } catch (e: Exception) {

            }
        } else if (notificationType == "7") {
            var hotelName = ""
            var desc = ""
            var imageUrl = ""
            var title = ""
            var time = ""

            // Stop reading at the first missing extra; the remaining fields stay empty
            run readExtras@{
                try {
                    title = intent.getStringExtra("title")!!
                } catch (e: Exception) {
                    return@readExtras
                }
                try {
                    imageUrl = intent.getStringExtra("imagePath")!!
                } catch (e: Exception) {
                    return@readExtras
                }
                try {
                    hotelName = intent.getStringExtra("hotelName")!!
                } catch (e: Exception) {
                    return@readExtras
                }
                try {
                    desc = intent.getStringExtra("fullDesc")!!
                } catch (e: Exception) {
                    return@readExtras
                }
                try {
                    time = intent.getStringExtra("createdOn")!!
                } catch (e: Exception) {
                    return@readExtras
                }

                // Blanks the extras after reading so a later onStart or onNewIntent cannot rebuild
                // the same detail screen.
                try {
                    intent.putExtra("title", "")
                    intent.putExtra("imagePath", "")
                    intent.putExtra("hotelName", "")
                    intent.putExtra("fullDesc", "")
                    intent.putExtra("createdOn", "")
                } catch (e: Exception) {
                    return@readExtras
                }
            }
            notificationType = ""
            // Built from the five values read above, with empty strings in the remaining
            // constructor positions. It is shown even when some or all extras were missing.
            val notificationDetails = NotificationsDetailsData(
                "", hotelName, imageUrl, desc, "", title, "",
                time, ""
            )
            showFragment(NotificationDetails.newInstance(notificationDetails), getString(R.string.title_offer_details))
        } else
            showFragment(FaqsAndNotications_Notifications(), getString(R.string.title_notifications_faq))

        notificationType = ""
    }

    /**
     * Pushes GuestDashbaord unless it is already the current fragment.
     */
    fun showMemberDashboard() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is GuestDashbaord)
            showFragment(GuestDashbaord(), getString(R.string.title_guest_dashboard))
    }

    /**
     * Pushes GuestDashbaord unless it is already the current fragment.
     */
    fun showNonMemberDashboard() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content)
        if (currentFragment !is GuestDashbaord)
            showFragment(GuestDashbaord(), getString(R.string.title_guest_dashboard))
    }

    /**
     * Assigned in setupMenu. It must not be read before the first setupMenu call, or lateinit
     * throws.
     */
    private lateinit var drawerFragment: DrawerFragment
    /**
     * Maps position codes to screens and skips the transaction when the target is already showing.
     * Code 0 picks the dashboard by membership and also marks the first launch as done for members
     * and non-members.
     */
    private fun displayView(position: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_content)
        when (position) {
            0 -> {
                if (appDAta.isMember()) {
                    appDAta.setFirstTimeLaunch(false)
                    showMemberDashboard()
                } else if (appDAta.isNonMember()) {
                    appDAta.setFirstTimeLaunch(false)
                    showNonMemberDashboard()
                } else {
                    if (fragment !is GuestDashbaord)
                        showFragment(GuestDashbaord(), getString(R.string.title_guest_dashboard))
                }
            }
            // Codes 5 and 11 both show PrivacyPolicy, told apart by isPrivacyPolicy. For
            // example, if the terms version is showing, isPrivacyPolicy is false, so code 5
            // replaces it with the privacy policy version made with newInstance("1").
            5 -> {
                if (fragment !is PrivacyPolicy)
                    showFragment(PrivacyPolicy.newInstance("1"), getString(R.string.title_privacy_policy))
                else if(!fragment.isPrivacyPolicy)
                    showFragment(PrivacyPolicy.newInstance("1"), getString(R.string.title_privacy_policy))
            }
            1 -> {
                if (fragment !is Transaction_history)
                    showFragment(Transaction_history(), "2131821022")
            }
            2 -> {
                if (fragment !is Aboutus_Contactus)
                    showFragment(Aboutus_Contactus(), getString(R.string.title_about_contact))
            }
            6 -> {
                if (fragment !is FaqsAndNotications_Notifications)
                    showFragment(FaqsAndNotications_Notifications(), getString(R.string.title_notifications_faq))
            }
            9 -> {
                if (fragment !is Renew_Membership)
                    showFragment(Renew_Membership(), getString(R.string.nonmember_online_membership))
            }
            // The reverse of code 5: a PrivacyPolicy already showing the privacy policy is
            // replaced with the terms version. One already showing terms is left as it is.
            11 -> {
                if (fragment !is PrivacyPolicy)
                    showFragment(PrivacyPolicy(), getString(R.string.voucher_dtails_terms_and_conditions))
                else if(fragment.isPrivacyPolicy)
                    showFragment(PrivacyPolicy(), getString(R.string.voucher_dtails_terms_and_conditions))
            }
        }
    }

    fun updateNotificationCount(count: Int) {
    }

}
