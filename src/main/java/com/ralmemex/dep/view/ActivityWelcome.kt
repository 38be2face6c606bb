/*
 * Runs the app's entry screen: it applies the stored locale, records the push device token and
 * creates a notification channel. Logged-in users then go straight to launch. Other users trigger
 * a force-update check on LoginViewModel, and the observer of that check either shows an update
 * dialog or calls launch. On Android 13 and later, launch first asks for notification permission
 * when notifications are off, and the permission callback continues into moveNext. moveNext shows
 * nothing unless a language id is stored; otherwise it opens the dashboard for logged-in users and
 * sets up three welcome slides with dot indicators and a skip/done button.
 */
package com.ralmemex.dep.view

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ralmemex.dep.R
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.Constants
import com.ralmemex.dep.util.ContextWrapper
import com.ralmemex.dep.viewmodel.LoginViewModel

import java.util.Locale

class ActivityWelcome : AppCompatActivity() {
    lateinit var myViewPagerAdapter: MyViewPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var dotsLayout: LinearLayout
    /**
     * Rebuilt by addBottomDots on every page change, with one indicator per slide.
     */
    lateinit var dots: Array<ImageView>
    /**
     * Starts empty so the page listener's last-slide check always has an array to read before
     * moveNext fills it.
     */
    var layouts: IntArray = IntArray(0)
    lateinit var btnSkip: Button
    lateinit var btnNext: Button
    /**
     * Holds the single loading dialog; a non-null value means one is showing, which stops
     * showLoading from stacking a second one.
     */
    var dialog: android.app.AlertDialog? = null

    lateinit var prefManager: AppData
    lateinit var loginViewModel: LoginViewModel

    /**
     * Runs before onCreate, so AppData is built from newBase; resources then resolve in the stored
     * language before any layout is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale(AppData(newBase).getLocalLang())))
    }

    override fun onResume() {
        super.onResume()
    }

    fun showLoading() {
        if (dialog != null) return
        val view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        dialog = AlertDialog.Builder(this)
            .setView(view)
            .show()
        // Back presses cannot dismiss the spinner; only hideLoading closes it.
        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * When no dialog is showing this only resets the field, so it can be called after every load
     * result.
     */
    fun hideLoading() {
        dialog?.dismiss()
        dialog = null
    }

    fun observeViewModel() {

        // Only success == false with status 1002 shows the blocking update dialog; any other
        // result, including success, continues into launch. For example, success=false with
        // status=500 calls launch.
        loginViewModel.checkForceUpdate.observe(this) {
            if (it.success==false){
                if (it.status==1002){
                    val view = LayoutInflater.from(this).inflate(R.layout.forgotpin_confrimation_dialog, null)
                    val mDialog =
                        AlertDialog.Builder(this)
                            .setView(view).show()
                    mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    mDialog.findViewById<TextView>(R.id.dialog_message).text =
                        it.message
                    mDialog.findViewById<TextView>(R.id.dialog_message).setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark))
                    mDialog.findViewById<ImageView>(R.id.iconImage).visibility = View.GONE
                    mDialog.findViewById<TextView>(R.id.thanksTxt).visibility = View.GONE
                    mDialog.findViewById<View>(R.id.underline).visibility = View.GONE
                    mDialog.findViewById<Button>(R.id.dialogDoneBtn).text = getString(R.string.update_now)
                    // With no cancel option and a button that never dismisses the dialog, the user
                    // stays on this screen unless they update.
                    mDialog.setCancelable(false)
                    mDialog.findViewById<Button>(R.id.dialogDoneBtn).setOnClickListener {
                        val appPackageName = packageName

                        // Tries the market: scheme first; if no installed app handles it,
                        // ActivityNotFoundException falls back to the web store page for the same
                        // package name.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$appPackageName")
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                )
                            )
                        }
                    }
                } else{
                    launch()
                }
            }else{
                launch()
            }
        }


        // These three exact strings count as an expired session: login details are cleared, an
        // uppercase toast is shown, LoginActivity opens and this activity finishes. Any other
        // non-empty error only closes the loading dialog, and an empty string changes nothing.
        loginViewModel.errorMessage.observe(this) { error ->
            if (error == "Session expired or invalid" || error == "HTTP 401 Unauthorized"|| error == "HTTP 401 ") {
                AppData(this).clearLoginDetails()
                Toast.makeText(
                    this, getString(R.string.error_session_expired_login_again).toUpperCase(), Toast.LENGTH_LONG
                ).show()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }else{
                if(error!="") {
                    hideLoading()
                }
            }
        }

        loginViewModel.loading.observe(this) { isLoading ->
            if (isLoading == true) {
                showLoading()
            } else {
                hideLoading()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the layout inflates with AppTheme.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_welcome)
        // Observers are attached here, before checkForceUpdate is called later in this method.
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        observeViewModel()
        prefManager = AppData(this)
        prefManager.setWelcomeMessage(true)
        prefManager.clearAllFilters()
        // Seeds Constants with the stored device token, or an empty value when none is stored.
        if (prefManager.getDeviceToken() != "") {
            Constants.tokenValue = prefManager.getDeviceToken()
        } else {
            Constants.tokenValue = ""
        }
        // Notification channels only exist from Android 8.0 (O) on, so older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "GMS_APP_NOTIFICATIONS",
                "GMS_APP_NOTIFICATIONS", NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setDescription("GMS APP NOTIFICATION DetailsS")
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        // Firebase is initialized before the FirebaseMessaging token requests below.
        FirebaseApp.initializeApp(this)
        val appData = AppData(this)
        // With no access token stored, "Not Found" is recorded without asking Firebase. Otherwise
        // the token is fetched asynchronously, and a failed task or an empty result is also stored
        // as "Not Found".
        if (appData.getAccessToken() == "") {
            Constants.tokenValue = "Not Found"
            AppData(this).saveDeviceToken("Not Found")
        } else {

            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task: Task<String> ->
                    var tokenString =
                        if (!task.isSuccessful) "Not Found" else task.result.toString()
                    tokenString =
                        if (tokenString == "") "Not Found" else tokenString
                    Constants.tokenValue = tokenString
                    AppData(this).saveDeviceToken(tokenString)
                }

        }
        appData.clearMenuData()
        var token = ""
        // A user who is not logged in gets a fresh Firebase token, with "Not Found" saved on
        // failure or on an empty result. A logged-in user reuses the stored device token.
        if (!appData.checkLoggedIn()) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task: Task<String> ->
                    var tokenString =
                        if (!task.isSuccessful) "Not Found" else task.result.toString()
                    tokenString =
                        if (tokenString == "") "Not Found" else tokenString
                    Constants.tokenValue = tokenString
                    appData.saveDeviceToken(tokenString)
                }
                .addOnFailureListener { _: Exception ->
                    var token = "Not Found"
                    Constants.tokenValue = token
                    appData.saveDeviceToken(token)
                }

        } else {
            token = appData.getDeviceToken()
            Constants.tokenValue = token
        }

        // Logged-in users skip the force-update check. For the others, an empty language id falls
        // back to "9" before the check is sent.
        if (prefManager.checkLoggedIn()) {
            launch()
        } else{
            var languageId = appData.getLanguageId()
            if (languageId == "") {
                languageId = "9"
            }
            loginViewModel.checkForceUpdate(
                appData.getAccessToken(),
                appData.getCRMID(),
                languageId
            )
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, as the Activity Result API requires. The callback ignores the grant result and
     * always continues to moveNext.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            moveNext()
        }

    /**
     * The flag makes exactly one path reach moveNext: either the permission callback or the direct
     * call below.
     */
    fun launch() {
        var isNotificationRequested = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val areNotificationsEnabled = NotificationManagerCompat
                .from(this)
                .areNotificationsEnabled()

            if (!areNotificationsEnabled) {
                isNotificationRequested = true
                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (!isNotificationRequested) {
            moveNext()
        }
    }

    fun moveNext() {

        // With no stored language id, nothing further is shown. A logged-in user is sent to
        // launchHomeScreen, which finishes this activity, but the slide setup below still runs on
        // it.
        if (prefManager.getLanguageId() != "") {
            if (prefManager.checkLoggedIn()) {
                launchHomeScreen()
            }
        } else {
            return
        }
        layouts =
            intArrayOf(R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3)

        // Find the view pager that shows the welcome slides
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout

        // Button skip
        btnSkip = findViewById<View>(R.id.btn_skip) as Button
        // The first dot is marked before the adapter is attached, so page 0 starts out selected.
        addBottomDots(0)
        changeStatusBarColor()

        myViewPagerAdapter = MyViewPagerAdapter(this, layouts)

        viewPager.adapter = myViewPagerAdapter
        // Each page selection redraws the dots and switches the button text.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)

        // Button skip click event
        btnSkip.setOnClickListener {
            launchHomeScreen()
        }
    }

    /**
     * Creates three fresh ImageViews on each call, clears the container and adds them unselected,
     * with 10px left padding on all but the first, then marks currentPage. For example,
     * currentPage 2 selects the third dot. currentPage must be 0 to 2, or indexing throws.
     */
    fun addBottomDots(currentPage: Int) {
        dots = arrayOf(ImageView(this), ImageView(this), ImageView(this))
        dotsLayout.removeAllViews()
        var i = 0
        while (i < dots.size) {
            dots[i].setImageResource(R.drawable.slide_undselected)
            dotsLayout.addView(dots[i])
            if (i != 0) dots[i].setPadding(10, 0, 0, 0)
            i++
        }
        if (dots.size > 0) dots[currentPage].setImageResource(R.drawable.slide_selected)
    }

    /**
     * Offsets the pager's current index with no bounds check; current item 1 with i=1 gives 2.
     */
    fun getItem(i: Int): Int {
        return viewPager.currentItem + i
    }

    fun launchHomeScreen() {
        startActivity(Intent(this, DashboardContainer::class.java))
        // Finishing removes the welcome screen from the back stack, so pressing back on the
        // dashboard does not return here.
        finish()
    }

    //	viewpager change listener
    val viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Only the last index, 2 for three slides, shows "done"; every other page shows "skip".
        override fun onPageSelected(position: Int) {
            addBottomDots(position)

            // the skip button reads 'done' on the last slide
            if (position == layouts.size - 1) {
                btnSkip.text = getString(R.string.done)
            } else {
                btnSkip.text = getString(R.string.skip)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    //	Making notification bar transparent
    fun changeStatusBarColor() {
        // statusBarColor needs Lollipop or later, and it only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    //	View pager adapter
    class MyViewPagerAdapter(private val mContext: Context, private val layouts: IntArray) : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // Inflating with attach false and then calling addView lets the pager own the child.
            // The cast needs each slide layout's root to be a ViewGroup, or it throws
            // ClassCastException.
            val view = LayoutInflater.from(mContext).inflate(
                layouts[position],
                container,
                false
            ) as ViewGroup

            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * The pager passes back the same object instantiateItem returned, so it can be removed
         * directly as a View.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }
}
