/*
 * Shows the stored menu entries as rows the user can reorder by drag and drop, and sends the
 * chosen order through UserdataViewModel. createMenu builds one row per entry of AppData's menu
 * list and tags each row with its menu_id. The drag listener swaps two rows. Save walks the rows
 * in screen order, maps the tags back to entries, stores that list locally and posts the ids,
 * while Reset calls the four-argument getMenuOrderDetails. The view model and its four LiveData
 * observers are set up once in onStart, and they drive the host DashboardContainer's loading
 * indicator, menu reload and error handling.
 */
package com.ralmemex.dep.fragments

import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.internal.LinkedTreeMap
import com.ralmemex.dep.R
import com.ralmemex.dep.model.MenuOrderDataDetails
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.FragmentFirebaseAnlytics
import com.ralmemex.dep.util.Network_status
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.viewmodel.UserdataViewModel
import kotlinx.android.synthetic.main.activity_edit_menu.*

class EditMenuOrder : Fragment() {

    // Created in onStart, which runs after onViewCreated, so the Save and Reset click handlers
    // depend on onStart having happened before any click.
    lateinit var menudataViewModel:UserdataViewModel
    private val DEFAULT_SHADOW_RADIUS = 30.0f
    private val DEFAULT_SHADOW_DISTANCE = 15.0f
    private val DEFAULT_SHADOW_ANGLE = 45.0f
    private val DEFAULT_SHADOW_COLOR = Color.DKGRAY
    // Set to false on every view inflation and to true only on the onStart that first creates the
    // view model.
    var alreadyAdded = false
    // Root view stored in onViewCreated; createMenu and the editMenuData observer read its
    // context, so it has to be assigned before createMenu runs.
    lateinit var myView:View
    // Raw list from AppData.menuData whose elements are handled as Gson LinkedTreeMap objects;
    // Save looks up entries in it by menu_id.
    lateinit var menuData:ArrayList<*>



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        alreadyAdded = false
        return inflater.inflate(R.layout.activity_edit_menu, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The observers belong to the fragment and are registered once, so a view recreated from
        // the back stack neither adds more of them nor gets the last result again.
        if(!this::menudataViewModel.isInitialized){
            alreadyAdded = true
            menudataViewModel = ViewModelProviders.of(this).get(UserdataViewModel::class.java)
            observeViewModel()

        }
    }

    override fun onResume() {
        super.onResume()
        (activity as DashboardContainer).setUpTopBar(getString(R.string.title_edit_menu_order),true,false,true)
        var fragmentFirebaseAnlytics = FragmentFirebaseAnlytics()
        // A new analytics helper is created on every resume and records screen time under the
        // class's simple name.
        fragmentFirebaseAnlytics.addScreenTime(this::class.java.kotlin.simpleName.toString(),requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before createMenu, which reads myView.context.
        myView = view
        createMenu()
        view.findViewById<LinearLayout>(R.id.menuOrderResetBtn).setOnClickListener {
            val appData = AppData(context)
            // Members map to "1", non-members to "2" and anyone else to "0"; Save uses "" for that
            // last case instead.
            val guestTypeId = if(appData.isMember()) "1"
            else if(appData.isNonMember()) "2"
            else "0"
            menudataViewModel.getMenuOrderDetails(appData.getAccessToken(),appData.getCRMID(),appData.getLanguageId(),guestTypeId)

        }
        view.findViewById<LinearLayout>(R.id.menuOrderSaveBtn).setOnClickListener {

            // The order comes from the container's current children, so it reflects every swap
            // done by dragging.
            var menuDetailsArray= ArrayList<MenuOrderDataDetails>()
            var dataLayout = view.findViewById<LinearLayout>(R.id.editMenuOrderContainer)
            var total = dataLayout.childCount
            var menu_order = ArrayList<String>()
            if(total>0){
                // Positions run in on-screen order; each row's tag was set from the same map value
                // in createMenu, so comparing it with data["menu_id"] recovers that row's entry.
                for(i in 0..total-1){
                    val child = view.findViewById<LinearLayout>(R.id.editMenuOrderContainer).getChildAt(i) as LinearLayout
                    for (any in menuData) {
                        var data = any as LinkedTreeMap<String, Any>
                        if(data["menu_id"] == child.tag){
                            var menuDetails = MenuOrderDataDetails(
                                menu_id = data["menu_id"].toString(),
                                menu_icon = data["menu_icon"].toString(),
                                menu_name = data["menu_name"].toString()
                            )
                            menuDetailsArray.add(menuDetails)
                            // Inserting at position i keeps ids in screen order; for example rows
                            // showing ids B, A, C produce menu_order [B, A, C].
                            menu_order.add(i,menuDetails.menu_id.toString())
                            // Stops at the first matching entry, so each row contributes at most
                            // one id even if menu_id repeats.
                            break
                        }
                    }
                }
            }

            val appData = AppData(myView.context)
            // The new order is stored locally before the request is sent, whatever the request's
            // outcome.
            appData.saveMenuData(menuDetailsArray)
            val profileDetails = appData.profileDetails
            val guestTypeId = if(appData.isMember()) "1"
            else if(appData.isNonMember()) "2"
            else ""
            val cardDetails = appData.cardDetails
            // Twelve-argument overload: null city, birth date and wedding date are sent as empty
            // strings, and the platform is sent as the fixed string "Android".
            menudataViewModel.getMenuOrderDetails(appData.getAccessToken(),
                                                    menu_order ,
                                                    appData.getCRMID(),
                                                    appData.getLanguageId(),
                                                    guestTypeId,
                                                    appData.getDeviceToken(),
                                                    profileDetails.email.toString(),
                                                    "Android",
                                                    cardDetails.typeId.toString(),
                                                    profileDetails.cityName ?: "",
                                                    profileDetails.birthDate ?: "",
                                                    profileDetails.weddingtDate ?: "")
            (activity as DashboardContainer).showLoading()
        }
    }

    // Observers use the fragment, not its view, as lifecycle owner; progress is the host activity
    // captured when they are registered.
    fun observeViewModel(){
        val progress = activity as DashboardContainer
        // A null value counts as not loading and hides the indicator.
        menudataViewModel.loading.observe(this , Observer { isLoading->
            if(isLoading == true){
                progress.showLoading()
            } else {
                progress.hideLoading()
            }
        })

        // On success the host hides loading and reloads its menu; the server message is toasted
        // whether or not the call succeeded.
        menudataViewModel.data.observe(this,Observer { data ->
            if(data.success==true) {
                progress.hideLoading()
                progress.reloadMenu()
                sendBackToHome()
            }
            Toast.makeText(context,data.message,Toast.LENGTH_SHORT).show()
        })

        // The message is toasted first; on success data.data is asserted non-null and its menu
        // list replaces the locally saved menu before the host reloads.
        menudataViewModel.editMenuData.observe(this,Observer { data->
            Toast.makeText(myView.context,data.message,Toast.LENGTH_SHORT).show()

            if(data.success==true){
                val appData = AppData(context)
                val menuDetails = data.data!!
                appData.saveMenuData(menuDetails.menu as ArrayList<MenuOrderDataDetails>)
                progress.hideLoading()
                progress.reloadMenu()
                sendBackToHome()
            }
        })

        // An empty string means no error, so only hiding the loading indicator at the end runs.
        menudataViewModel.errorMessage.observe(this,Observer {error->
            if(error != "") {
                when (error) {
                    "Session expired or invalid","HTTP 401 ","HTTP 401 Unauthorized" -> {
                        val appdata = AppData(context)
                        appdata.clearLoginDetails()
                        Toast.makeText(
                            context,
                            getString(R.string.error_session_expired_login_again),
                            Toast.LENGTH_LONG
                        ).show()
                        // Stored login is cleared, the login screen opens and the host finishes;
                        // return@Observer skips the generic message below.
                        startActivity(Intent(context, LoginActivity::class.java))
                        progress.finish()
                        progress.hideLoading()
                        return@Observer

                    }
                }
                val networkStatus = Network_status()
                // Online means the server failed, so a generic server error is shown; offline
                // shows the network-unavailable message.
                if (networkStatus.isOnline(context as DashboardContainer)) {
                    if (error != "") {
                        Toast.makeText(context, getString(R.string.common_server_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show()
                }
            }
            // Runs for every emission, including the empty string.
            progress.hideLoading()
        })
    }

    // Appends one row per stored entry to editMenuOrderContainer; it runs on each onViewCreated
    // against a freshly inflated container.
    fun createMenu(){
        val appData = AppData(myView.context)
        menuData = appData.menuData
        menuData.forEach {
            val details = it as LinkedTreeMap<String,Any>
            // Inflated without attaching so the row can be tagged and then added explicitly.
            val menuView = LayoutInflater.from(context).inflate(R.layout.edit_menu_item_row, editMenuOrderContainer, false) as ViewGroup
            menuView.tag = details["menu_id"]
            // The row layout must have its ImageView at child index 0 and its TextView at index 1.
            val menuImage = menuView[0] as ImageView
            editMenuOrderContainer.addView(menuView)

            // The icon address is the fixed asset base path with menu_icon appended.
            val imageFullUrl = "https://assets.example/assets/images/menu/"+details["menu_icon"]

            // Glide delivers into a SimpleTarget, so the drawable is set by hand when ready and
            // nothing is set if loading fails.
            Glide.with(myView.context).load(imageFullUrl)
                .apply(RequestOptions.fitCenterTransform())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        menuImage.setImageDrawable(resource)
                    }
                })

            val menuName = menuView[1] as TextView
            // menu_name may carry HTML markup; compact mode is used from API 24 on, the legacy
            // call below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menuName.text = Html.fromHtml(details["menu_name"].toString(), Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                menuName.text = Html.fromHtml(details["menu_name"].toString())
            }

            menuView.setOnTouchListener(ChoiceTouchListener())
            menuView.setOnDragListener(ChoiceDragListener())

        }

    }

    fun sendBackToHome(){

    }

    // On ACTION_DOWN starts a drag with the touched row as local state and consumes the touch;
    // every other action returns false.
    private class ChoiceTouchListener : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.action == MotionEvent.ACTION_DOWN) {

                // The clip is empty because the drop handler reads localState, not clip data.
                val data = ClipData.newPlainText("", "")
                val shadowBuilder = View.DragShadowBuilder(v)
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    v!!.startDragAndDrop(data, shadowBuilder, v, 0)
                } else{
                    @Suppress("DEPRECATION")
                    v!!.startDrag(data, shadowBuilder, v, 0)
                }
                return true
            } else {
                return false
            }
        }
    }

    // Inner so it can reach the fragment's editMenuOrderContainer; returning true for every event
    // keeps the row receiving events up to ACTION_DROP.
    inner class ChoiceDragListener : View.OnDragListener {
        override fun onDrag(v: View?, event: DragEvent?): Boolean {

            if (event!!.action == DragEvent.ACTION_DROP) {
                // Dropped, reassign View to ViewGroup
                actionDrop(v, event)
            }
            return true
        }

        // Swaps the positions of the dragged row and the row it was dropped on
        fun actionDrop(v: View?, event: DragEvent?) {
            // localState is the dragged row set by ChoiceTouchListener, and v is the row it was
            // dropped on.
            val view = event!!.localState as View
            v as View
            // Example: rows [A,B,C,D] with A dropped on C give viewIndex 2 and newViewIndex 0; C
            // moves to 0 giving [C,A,B,D], then A goes to 2 giving [C,B,A,D]. Dropping a row on
            // itself leaves the order unchanged.
            val viewIndex = editMenuOrderContainer.indexOfChild(v)
            val newViewIndex = editMenuOrderContainer.indexOfChild(view)
            editMenuOrderContainer.removeView(v)
            editMenuOrderContainer.addView(v, newViewIndex)
            editMenuOrderContainer.removeView(view)
            editMenuOrderContainer.addView(view, viewIndex)
            v.tag
        }
    }
}
