/*
 * Drives the signed-in dashboard through its content screens against the stub server and checks
 * each screen against the stub's own data (server.properties, notificationsOf) rather than copied
 * values. Each test signs in, opens a screen by drawer menu id or by
 * showMemberBenefits/showMemberOffers, then reads views by id, taps, types or searches, calling
 * idle after every action so server answers and fragment transactions have landed before anything
 * is asserted. The helpers all read through the fragment now in main_content, so a stale reference
 * after navigation sees the old screen. The screens list lets the last two tests run one failure
 * case across every screen in turn.
 */
package com.ralmemex.dep

import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.ralmemex.dep.fragments.Aboutus_Contactus
import com.ralmemex.dep.fragments.Aboutus_Contactus_Contactus
import com.ralmemex.dep.fragments.Aboutus_Contactus_aboutus
import com.ralmemex.dep.fragments.FaqsAndNotications_Faq
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications
import com.ralmemex.dep.fragments.HotelsAndResortsDetail
import com.ralmemex.dep.fragments.HotelsAndRestaurantsList
import com.ralmemex.dep.fragments.MemberBenefitsDetail
import com.ralmemex.dep.fragments.MemberOffersDetail
import com.ralmemex.dep.fragments.MemberOffersList
import com.ralmemex.dep.fragments.NotificationDetails
import com.ralmemex.dep.fragments.PrivacyPolicy
import com.ralmemex.dep.fragments.Restaurants_Bars_Details
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.InputStream
import java.util.Collections

/** J17-J23: hotel details, restaurants & bars, member benefits, offers, about/contact, notifications & FAQ, privacy & terms. */
class ContentJobsTest : AppTestBase() {

    /**
     * The !! makes a test fail here, not later, when nothing has been placed in main_content yet.
     */
    private fun DashboardContainer.current(): Fragment = supportFragmentManager.findFragmentById(R.id.main_content)!!

    /** Opens the drawer item with this menu id, as a tap on its row does. */
    private fun DashboardContainer.drawer(menuId: String): Fragment {
        // The row position comes from matching menu_id in the stored menu list, so tests don't
        // depend on the drawer's order; an id with no entry passes -1. A bare new View stands in
        // for the tapped row.
        onDrawerItemSelected(View(this), (AppData(this).menuData as List<*>).indexOfFirst { (it as Map<*, *>)["menu_id"] == menuId })
        // The screen's server call must finish before current() is read, or the fragment returned
        // would not yet show its data.
        idle()
        return current()
    }

    private fun DashboardContainer.back() {
        // The pop runs synchronously, so the previous fragment is back in main_content before idle
        // lets its recreated view fetch and draw.
        supportFragmentManager.popBackStackImmediate()
        idle()
    }

    private fun Fragment.view(id: Int): View = requireView().findViewById(id)

    private fun Fragment.text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * Counts the adapter's items, not the laid-out rows, so items scrolled off screen count too.
     */
    private fun Fragment.rows(id: Int = R.id.th_list_view) = (view(id) as RecyclerView).adapter!!.itemCount

    /**
     * Needs a view holder for that position, so the list must already be laid out there; otherwise
     * the !! throws.
     */
    private fun Fragment.row(position: Int, id: Int): View = (view(id) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Null when the pager has no adapter, which then fails any assertEquals against a number.
     */
    private fun Fragment.slides(id: Int = R.id.view_pager) = (view(id) as ViewPager).adapter?.count

    /** A finger's tap on one row of the list (these lists listen to raw touches). */
    private fun Fragment.tapRow(position: Int) {
        // Robolectric views have no size until measured; 1080 wide and up to 20000 high lets every
        // row of these short lists be laid out with a real position to aim at.
        val list = view(R.id.th_list_view) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = row(position, R.id.th_list_view)
        // Down and up share the down time t; the up is stamped 50 ms later, a short press.
        val t = SystemClock.uptimeMillis()
        // Touches the row's centre in list coordinates: a row with top 200 and height 100 is
        // touched at y 250.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        idle()
    }

    /** Types a keyword and presses the keyboard's search key. */
    private fun Fragment.search(keyword: String) {
        val box = view(R.id.searchTxt) as EditText
        box.setText(keyword)
        // onEditorAction runs the box's editor-action listener with the search action, as the
        // keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    private fun Fragment.selectTab(position: Int) {
        (view(R.id.tab_layout) as TabLayout).getTabAt(position)!!.select()
        idle()
    }

    /**
     * single() fails when the host holds no child of that type or more than one.
     */
    private inline fun <reified T : Fragment> Fragment.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The stub's i-th hotel; tests take expected texts from it, and one edits it before opening
     * the screen that fetches it.
     */
    private fun hotel(i: Int): JsonObject = server.properties.getAsJsonArray("hotels")[i].asJsonObject

    private fun JsonObject.s(key: String) = get(key).asString

    /** Records the image addresses the app hands to Glide, loading none of them. */
    private fun imageAddresses(dc: DashboardContainer): MutableList<String> {
        // Synchronized because Glide calls buildLoadData on its own threads while the test reads
        // the list; readers copy it with toList first.
        val seen = Collections.synchronizedList(ArrayList<String>())
        // prepend puts this factory ahead of Glide's own String loaders, and handles accepts every
        // model, so each String address passes through buildLoadData.
        Glide.get(dc).registry.prepend(String::class.java, InputStream::class.java, object : ModelLoaderFactory<String, InputStream> {
            override fun build(factory: MultiModelLoaderFactory) = object : ModelLoader<String, InputStream> {
                override fun handles(model: String) = true
                override fun buildLoadData(model: String, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
                    // Null load data means nothing is fetched; the address is only recorded.
                    seen.add(model)
                    return null
                }
            }

            // The loaders hold nothing to release.
            override fun teardown() {}
        })
        return seen
    }

    /** Each screen of these jobs, opened from its own start. */
    private val screens: List<(DashboardContainer) -> Unit> = listOf(
        { dc -> dc.drawer("2") }, { dc -> dc.drawer("3") }, { dc -> dc.showMemberBenefits(View(dc)) },
        { dc -> dc.showMemberOffers(View(dc)) }, { dc -> dc.drawer("4") }, { dc -> dc.drawer("6") },
        { dc -> dc.drawer("5") }, { dc -> dc.drawer("11") })

    @Test
    fun hotelDetailsShowTheFirstHotelWithOutletsOffersAndBooking() {
        val dc = signIn("80001001", "123456")
        // Menu id 2 opens the first hotel's details directly.
        val detail = dc.drawer("2") as HotelsAndResortsDetail
        val h = hotel(0)
        assertEquals(h.s("property_name"), detail.text(R.id.hotelName))
        assertTrue(detail.text(R.id.hotelLocation).contains(h.s("property_phone1")))
        assertEquals(h.s("property_desc"), detail.text(R.id.offerDescription))
        // One slide per entry of the hotel's image array.
        assertEquals(h["image"].asJsonArray.size(), detail.slides())
        // swipes through the slides add no timer thread
        val timers = { Thread.getAllStackTraces().keys.count { it.name == "MoveNext" } }
        // Counts live threads named MoveNext before the swipes; the count may fall but must not
        // grow.
        val before = timers()
        (detail.view(R.id.view_pager) as ViewPager).run { repeat(3) { currentItem = (currentItem + 1) % 2 } }
        assertTrue(timers() <= before)
        // Two fixed rows plus one per social link: three links give five rows.
        assertEquals(2 + h["social"].asJsonArray.size(), detail.rows(R.id.th_icon_view)) // e-mail, website, social
        assertEquals(3, detail.rows()) // restaurant, bar, spa: not the front desk

        // Book Now shows a dialog; its openLink button starts an activity whose data is the
        // hotel's booking link.
        detail.view(R.id.bookNow).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.openLink).performClick()
        assertEquals(h.s("property_booknow_link"), shadowOf(dc).nextStartedActivity.dataString)

        // Tapping the first outlet replaces the screen with that outlet's details.
        detail.tapRow(0)
        assertEquals("Jade Court", (dc.current() as Restaurants_Bars_Details).text(R.id.resName))
        dc.back()
        // The hotel screen is back after the pop, and its View All Promotions button leads to the
        // offers list.
        dc.current().view(R.id.viewAllPromotions).performClick()
        idle()
        assertTrue(dc.current() is MemberOffersList)
    }

    @Test
    fun restaurantsListSearchesAndOpensAnOutlet() {
        val dc = signIn("80001001", "123456")
        hotel(1)["outlets"].asJsonArray[0].asJsonObject.remove("outlet_booknow_link") // a phone number only
        val list = dc.drawer("3") as HotelsAndRestaurantsList
        // Four outlets across all hotels in the stub data.
        assertEquals(4, list.rows()) // the restaurants and bars of every hotel
        list.search("tea")
        // The keyword narrows the list to the single matching outlet.
        assertEquals(1, list.rows())
        list.tapRow(0)
        val outlet = dc.current() as Restaurants_Bars_Details
        assertEquals("Tea House", outlet.text(R.id.resName))
        assertTrue(outlet.text(R.id.offerDescription).contains("Taiwanese home cooking"))
        assertTrue(outlet.text(R.id.outletDetails).contains("Daily 07:00 - 22:00"))
        assertTrue(outlet.text(R.id.outletDetails).contains("Taiwanese"))
        outlet.view(R.id.bookNow).performClick()
        // With its booking link removed above, Book Now dials the outlet's phone number as a tel:
        // URI.
        assertEquals("tel:+886 2 7700 2010", shadowOf(dc).nextStartedActivity.dataString)
    }

    @Test
    fun memberBenefitsExpandOneAtATime() {
        val dc = signIn("80001001", "123456")
        dc.showMemberBenefits(View(dc))
        idle()
        val benefits = dc.current() as MemberBenefitsDetail
        assertEquals(hotel(0).s("property_name"), benefits.text(R.id.name))
        assertEquals(server.properties.getAsJsonArray("topslider").size(), benefits.slides())
        val list = benefits.view(R.id.planDetials) as ExpandableListView
        assertEquals(hotel(0)["benefits"].asJsonArray.size(), list.expandableListAdapter.groupCount)
        // An ExpandableListView keeps groups open on its own, so group 0 being closed after group
        // 1 opens shows the screen collapses the others.
        list.expandGroup(0)
        list.expandGroup(1)
        assertFalse(list.isGroupExpanded(0))
        assertTrue(list.isGroupExpanded(1))
    }

    @Test
    fun offersListSearchesAndOpensAnOffer() {
        val dc = signIn("80001001", "123456")
        dc.showMemberOffers(View(dc))
        idle()
        val offers = dc.current() as MemberOffersList
        assertEquals(3, offers.rows()) // the expired offer is not listed
        offers.search("spa")
        assertEquals(1, offers.rows())
        offers.tapRow(0)
        val offer = dc.current() as MemberOffersDetail
        assertEquals("Spa Escape", offer.text(R.id.offerTitle))
        // Only the prefix is checked, so the date that follows doesn't matter.
        assertTrue(offer.text(R.id.offerValidity).startsWith("Valid until"))
        offer.view(R.id.bookNow).performClick() // no link: straight to the dialler
        assertEquals("tel:+65 6000 1030", shadowOf(dc).nextStartedActivity.dataString)
    }

    @Test
    fun aboutAndContactTabsShowPagesOneAndTwo() {
        val dc = signIn("80001001", "123456")
        dc.drawer("4")
        dc.drawer("5")
        // Opening 4 then 5 and popping rebuilds Aboutus_Contactus from the back stack, the path on
        // which its header slider must reappear.
        dc.back() // the header slider comes back with the screen
        val host = dc.current() as Aboutus_Contactus
        val about = host.page<Aboutus_Contactus_aboutus>()
        assertEquals("About Us", about.text(R.id.title))
        assertTrue(about.text(R.id.description).contains("Our loyalty programme"))
        // The about page's slider holds two slides.
        assertEquals(2, host.slides(R.id.view_pager2))

        // Tab 1 holds the contact page.
        host.selectTab(1)
        val contact = host.page<Aboutus_Contactus_Contactus>()
        assertEquals("Contact Us", contact.text(R.id.title))
        assertEquals("Singapore", contact.text(R.id.countryName))
        assertEquals(hotel(0).s("property_name"), contact.text(R.id.hotelName))
        assertEquals(hotel(0).s("property_phone1"), contact.text(R.id.phoneNumber))
        assertEquals(1, host.slides(R.id.view_pager1))
        // Click to Call uses ACTION_DIAL with "tel:" plus the first hotel's phone.
        contact.view(R.id.clickToCallBtn).performClick()
        val dial = shadowOf(dc).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + hotel(0).s("property_phone1"), dial.dataString)
    }

    @Test
    fun notificationsOpenAndAreDeletedAndFaqExpands() {
        val dc = signIn("80001001", "123456")
        // Installed before the FAQ page opens so its image address is captured.
        val images = imageAddresses(dc)
        // The stub's live list for this card; its size falls as the app's delete requests reach
        // the server.
        val mine = server.notificationsOf("80001001")
        val host = dc.drawer("6") as FaqsAndNotications_Notifications
        // The list sits in a child fragment of the same type as the host.
        val list = host.page<FaqsAndNotications_Notifications>()
        assertEquals(2, list.rows(R.id.notificationsList))
        // Tapping a row's background opens that notification's detail.
        list.row(0, R.id.notificationsList).findViewById<View>(R.id.notificationBgC).performClick()
        idle()
        assertEquals(mine[0].asJsonObject.s("notification_title"), (dc.current() as NotificationDetails).text(R.id.title))
        dc.back()

        // Ticking the first row and deleting removes one notification from the server and from the
        // list.
        list.row(0, R.id.notificationsList).findViewById<View>(R.id.checkBtnC).performClick()
        list.view(R.id.deleteBtn).performClick()
        idle()
        assertEquals(1, mine.size())
        assertEquals(1, list.rows(R.id.notificationsList))
        // Select all then delete empties both, and the empty-state view shows.
        list.view(R.id.selectAll).performClick()
        list.view(R.id.deleteBtn).performClick()
        idle()
        assertEquals(0, mine.size())
        assertEquals(View.VISIBLE, list.view(R.id.noDataFound).visibility)

        host.selectTab(1)
        val faq = host.page<FaqsAndNotications_Faq>()
        val questions = faq.view(R.id.planDetials) as ExpandableListView
        assertEquals(3, questions.expandableListAdapter.groupCount)
        // Builds the first group's row straight from the adapter to read its title.
        assertEquals("How do I join?", questions.expandableListAdapter.getGroupView(0, true, null, questions).findViewById<TextView>(R.id.txtOutelTitle).text.toString())
        // a question opened: the list grows to show every row and the dividers between them
        fun layOut(height: Int) {
            questions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            questions.layout(0, 0, 1080, height)
        }
        // A first layout at 2000 gives the list views for the item click to act on.
        layOut(2000)
        // A click on flat position 0 expands group 0.
        questions.performItemClick(View(dc), 0, 0)
        // Lays out again at the height the screen set after the expansion; the next checks need
        // the last row visible and ending within that height, so the set height covers every row
        // and divider.
        layOut(questions.layoutParams.height)
        assertTrue(questions.isGroupExpanded(0))
        assertEquals(questions.count - 1, questions.lastVisiblePosition)
        assertTrue(questions.getChildAt(questions.childCount - 1).bottom <= questions.height)
        val deadline = System.currentTimeMillis() + 10000
        // Glide resolves addresses on its own threads, so this polls up to 10 s for a page image
        // address.
        while (!images.toList().any { it.contains("/page/") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The recorded addresses are the failure message, so a miss shows what was requested
        // instead.
        assertTrue(images.toList().toString(), images.toList().contains("https://portal.example/assets/uploads/page/faq.jpg"))
    }

    @Test
    fun privacyPolicyAndTermsShowPagesFourAndFive() {
        val dc = signIn("80001001", "123456")
        val privacy = dc.drawer("5") as PrivacyPolicy
        assertEquals("Privacy Policy", privacy.text(R.id.title))
        assertEquals(View.GONE, privacy.view(R.id.topSLider).visibility) // the page has no images
        assertEquals(2, (privacy.view(R.id.planDetials) as ExpandableListView).expandableListAdapter.groupCount)
        // Menu id 11 reuses the PrivacyPolicy screen for the terms page.
        val terms = dc.drawer("11") as PrivacyPolicy
        assertEquals("Terms and Conditions", terms.text(R.id.title))
        assertTrue(terms.text(R.id.description).contains("Membership is personal"))
    }

    @Test
    fun searchesWithNoMatchShowNoDataFound() {
        val dc = signIn("80001001", "123456")
        val restaurants = dc.drawer("3")
        restaurants.search("zzz") // the server answers "no record"
        assertEquals(View.VISIBLE, restaurants.view(R.id.noDataFound).visibility)
        // The empty list is hidden, not just emptied.
        assertEquals(View.GONE, restaurants.view(R.id.th_list_view).visibility)
        dc.showMemberOffers(View(dc))
        idle()
        val offers = dc.current()
        offers.search("zzz") // the server answers an empty list
        assertEquals(View.VISIBLE, offers.view(R.id.noDataFound).visibility)
        assertEquals(View.GONE, offers.view(R.id.th_list_view).visibility)
    }

    @Test
    fun withoutNetworkEveryScreenSaysSo() {
        val dc = signIn("80001001", "123456")
        // With the server down and no active network, each screen's connectivity check fails and
        // it should toast networknotavailable.
        server.stop()
        shadowOf(dc.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (open in screens) {
            // Cleared each pass so lastToast reflects only this screen.
            org.robolectric.shadows.ShadowToast.reset()
            open(dc)
            idle()
            assertEquals(dc.getString(R.string.networknotavailable), lastToast())
        }
    }

    @Test
    fun expiredSessionSendsEveryScreenBackToSignIn() {
        for (open in screens) {
            // A fresh sign-in each pass, as an expired session finishes the dashboard.
            val dc = signIn("80001001", "123456")
            // Later server calls carry this stored token, which the stub doesn't accept.
            AppData(dc).setAccessToken("expired")
            open(dc)
            idle()
            assertEquals(dc.getString(R.string.error_session_expired_login_again), lastToast())
            // The app returns to sign-in, finishes the dashboard and clears the signed-in state.
            assertEquals(LoginActivity::class.java.name, shadowOf(dc).nextStartedActivity.component!!.className)
            assertTrue(dc.isFinishing)
            assertFalse(AppData(dc).checkLoggedIn())
        }
    }
}
