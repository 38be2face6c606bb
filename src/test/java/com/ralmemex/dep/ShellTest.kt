/*
 * Robolectric tests of the app shell, run against the shared `server` test double: the welcome
 * slides, the update dialog, the drawer menu, signing in and out, session expiry, the member card,
 * the renewal notice, the settings restart and menu reordering. The private helpers read the
 * fragment in main_content and the rows of the drawer's RecyclerView. Every tap is followed by
 * idle(), so queued main-looper work and server replies finish before anything is checked.
 * Expected values come from the server's own data (menuOrder, content, properties), so the checks
 * follow that data. The signed-in state lives in AppData and outlasts any one activity, so loops
 * that sign in several accounts clear it between rounds.
 */
package com.ralmemex.dep

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ralmemex.dep.fragments.Aboutus_Contactus
import com.ralmemex.dep.fragments.EditMenuOrder
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications
import com.ralmemex.dep.fragments.GuestDashbaord
import com.ralmemex.dep.fragments.HotelsAndResortsDetail
import com.ralmemex.dep.fragments.HotelsAndRestaurantsList
import com.ralmemex.dep.fragments.MemberDashboard
import com.ralmemex.dep.fragments.PrivacyPolicy
import com.ralmemex.dep.fragments.Renew_Membership
import com.ralmemex.dep.fragments.SettingsPage
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExtiDialog
import com.ralmemex.dep.view.ActivityWelcome
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.security.Permission
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** J1 start, J2 app shell, J3 sign in, J4 sign out, J11 member card, J25 settings, J27 menu order. */
class ShellTest : AppTestBase() {
    /**
     * Returns null when no fragment is attached to main_content. Tests check the class of the
     * result to learn which screen is in front.
     */
    private fun screen(d: DashboardContainer): Fragment? = d.supportFragmentManager.findFragmentById(R.id.main_content)

    /**
     * The drawer fragment's root view is the RecyclerView itself. The !! makes a missing drawer
     * fragment fail the test at once.
     */
    private fun drawer(d: DashboardContainer) =
        d.supportFragmentManager.findFragmentById(R.id.fragment_navigation_drawer)!!.requireView() as RecyclerView

    /** The drawer row at [position], scrolled into view. */
    private fun drawerRow(d: DashboardContainer, position: Int): View {
        // A RecyclerView binds view holders only for rows on screen, so the row is scrolled into
        // view first.
        drawer(d).scrollToPosition(position)
        // This lets the layout pass run; without it, findViewHolderForAdapterPosition can return
        // null and the !! below fails.
        idle()
        return drawer(d).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The titles the drawer shows, top to bottom. */
    private fun drawerTitles(d: DashboardContainer) =
        (0 until drawer(d).adapter!!.itemCount).map { drawerRow(d, it).findViewById<TextView>(R.id.tv_title).text.toString() }

    /** Taps the drawer item with this menu id. */
    private fun tapDrawer(d: DashboardContainer, menuId: String) {
        // The row index comes from AppData.menuData, so this relies on that list being in the
        // drawer's order. An unknown menu id gives -1 from indexOfFirst, and drawerRow then fails
        // on its !!.
        drawerRow(d, (AppData(d).menuData as List<*>).indexOfFirst { (it as Map<*, *>)["menu_id"] == menuId }).performClick()
        idle()
        Thread.sleep(300) // a user looks at the screen before the next tap: its own short timers run
        // This second idle runs whatever those timers posted during the sleep.
        idle()
    }

    /** The menu's names in the server's data, in a language. */
    private fun menuNames(ids: List<String>, lang: String) = ids.map { id ->
        server.content.getAsJsonArray("menu").map { it.asJsonObject }.first { it["menu_id"].asString == id }
            .getAsJsonObject("menu_name")[lang].asString
    }

    /** Whether the server still accepts this token (any signed-in call answers 401 once it does not). */
    private fun tokenWorks(token: String): Boolean {
        // transactionHistory serves only as a signed-in probe. Only a 401 counts as refused; any
        // other status reads as the token still working.
        val c = URL(server.url() + "site/api/data/transactionHistory").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", token)
        return c.responseCode != 401
    }

    /**
     * Gives null when the latest dialog is no longer showing or has no view with this id. Callers
     * can then tell "no dialog" apart from its text.
     */
    private fun shownDialogText(id: Int) = ShadowDialog.getLatestDialog().takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

    /**
     * The app's first start: the slides, then Skip/Done leads to the shell with no sign-in.
     */
    @Test
    fun startShowsWelcomeSlidesAndSkipOpensTheGuestShell() {
        // setup() runs create, start and resume. idle() then lets the startup server calls finish
        // before the slides are counted.
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        idle()
        // There are three slides and one dot per slide. On the last slide (index 2), the Skip
        // button reads Done.
        assertEquals(3, welcome.layouts.size)
        assertEquals(3, welcome.dotsLayout.childCount)
        welcome.viewPager.currentItem = 2
        assertEquals(welcome.getString(R.string.done), welcome.btnSkip.text.toString())
        // Leaving the slides without signing in must open the shell as a guest, with
        // GuestDashbaord in front.
        welcome.btnSkip.performClick()
        val shell = startNext(welcome) as DashboardContainer
        assertTrue(screen(shell) is GuestDashbaord)
        assertFalse(AppData(shell).checkLoggedIn())
    }

    @Test
    fun outdatedAppGetsTheBlockingUpdateDialog() {
        // The server is made to report version 2.4, which the welcome screen must treat as needing
        // an update. It shows a dialog naming that version, which cannot be cancelled, and it
        // loads no slides (layouts stays empty).
        server.setVersion("2.4")
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialogText(R.id.dialog_message).contains("2.4"))
        assertEquals(welcome.getString(R.string.update_now), dialogText(R.id.dialogDoneBtn))
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(0, welcome.layouts.size)
        dialog.findViewById<Button>(R.id.dialogDoneBtn).performClick()
        assertEquals("market://details?id=com.ralmemex.dep", shadowOf(welcome).nextStartedActivity.dataString)
    }

    @Test
    fun guestShellListsTheServersMenuOpensEachItemAndAsksBeforeExit() {
        // Nobody has signed in here, so the drawer must follow the server's guest order,
        // menuOrder(null).
        val shell = Robolectric.buildActivity(DashboardContainer::class.java).setup().get()
        idle()
        val ids = server.menuOrder(null)
        // Drawer titles are read from the server's names under key "9", the language the English
        // shell uses. The settings test switches to "6".
        assertEquals(menuNames(ids, "9"), drawerTitles(shell))
        // Startup also stores the top slider list and the default settings country "1" in AppData.
        assertEquals(server.properties.getAsJsonArray("topslider").map { it.asString }, AppData(shell).getTopSlider())
        assertEquals("1", AppData(shell).getSettingsCountry())
        assertEquals(shell.getString(R.string.title_sign_in), shell.findViewById<Button>(R.id.menuSignBtn).text.toString())
        assertEquals(View.GONE, shell.findViewById<View>(R.id.editMenuButton).visibility)
        // This maps each drawer menu id to the screen class it must open. Ids 5 and 11 share
        // PrivacyPolicy and differ only in its isPrivacyPolicy flag, which is checked below. mapOf
        // keeps insertion order, so "1" comes last and leaves the guest dashboard in front before
        // back is pressed.
        val opens = mapOf("2" to HotelsAndResortsDetail::class, "3" to HotelsAndRestaurantsList::class,
            "6" to FaqsAndNotications_Notifications::class, "4" to Aboutus_Contactus::class,
            "5" to PrivacyPolicy::class, "11" to PrivacyPolicy::class, "1" to GuestDashbaord::class)
        for ((id, screenClass) in opens) {
            tapDrawer(shell, id)
            assertTrue("drawer $id", screenClass.isInstance(screen(shell)))
            if (id == "5" || id == "11") assertEquals(id == "5", (screen(shell) as PrivacyPolicy).isPrivacyPolicy)
        }
        // Pressing back on the home screen asks before leaving, through ExtiDialog. Choosing No
        // must close the dialog and keep the activity alive.
        shell.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is ExtiDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.noBtn).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(shell.isFinishing)
    }

    @Test
    fun memberSignsInFromTheDrawer() {
        // For a guest, menuSignBtn starts LoginActivity rather than asking to sign out.
        val guest = Robolectric.buildActivity(DashboardContainer::class.java).setup().get()
        idle()
        guest.findViewById<Button>(R.id.menuSignBtn).performClick()
        val login = startNext(guest) as LoginActivity
        // Card 80001001 with PIN 123456 is Alex Tan's member account. The values checked below are
        // the ones the server holds for it.
        login.findViewById<TextInputEditText>(R.id.cardTxt).setText("80001001")
        login.findViewById<TextInputEditText>(R.id.passwordTxt).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        idle()
        val member = startNext(login) as DashboardContainer
        val appData = AppData(member)
        assertTrue(appData.checkLoggedIn() && appData.isMember())
        assertEquals("CRM1001", appData.getCRMID())
        assertEquals("Alex Tan", appData.customerName)
        assertEquals("80001001", appData.cardDetails.cardNo)
        // Savings and spend are kept as display strings with the S$ prefix and two decimals.
        assertEquals("S$ 54.00", appData.totalSavings)
        assertEquals("S$ 270.00", appData.totalSpend)
        // The saved token must be one the server accepts, checked with a real HTTP call through
        // tokenWorks.
        assertTrue(tokenWorks(appData.getAccessToken()))
        assertEquals(member.getString(R.string.title_sign_out), member.findViewById<Button>(R.id.menuSignBtn).text.toString())
        // A member gets the server's order for this card, which can differ from the guest order.
        assertEquals(menuNames(server.menuOrder("80001001"), "9"), drawerTitles(member))
    }

    @Test
    fun signInRefusesWrongPinEmptyCardAndALockedDevice() {
        // The three refusals run in turn on one screen, so the failed-try count from one attempt
        // carries over to the next.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val card = login.findViewById<TextInputEditText>(R.id.cardTxt)
        val pin = login.findViewById<TextInputEditText>(R.id.passwordTxt)
        // Only a PIN with an empty card is entered. The card-length check refuses it before any
        // request is made, so loginKeysData stays null.
        pin.setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        idle()
        assertEquals(login.getString(R.string.validation_card_number_or_mobile_number_too_short), lastToast())
        assertNull(login.loginViewModel.loginKeysData.value)
        card.setText("80001001")
        // This is the right card with the wrong PIN. The server records exactly one failed try and
        // nothing is saved locally.
        pin.setText("654321")
        login.findViewById<View>(R.id.loginBtn).performClick()
        idle()
        assertEquals(login.getString(R.string.invalid_login_details), lastToast())
        assertEquals(1, server.account("80001001")["failedTries"].asInt)
        assertFalse(AppData(login).checkLoggedIn())
        // Account 80001004 is expected to be refused as signed in on another device. A dialog
        // shows instead of the dashboard, and no activity starts.
        card.setText("80001004")
        pin.setText("444555")
        login.findViewById<View>(R.id.loginBtn).performClick()
        idle()
        assertTrue(shownDialogText(R.id.dialog_message)!!.contains("another device"))
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(AppData(login).checkLoggedIn())
    }

    @Test
    fun guestJoinNowAndNonMemberSignIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // continueAsGuestClicked and joinNowClicked take a View only as their required argument.
        // Guest opens GuestDashbaord; Join now opens the shell on Aboutus_Contactus.
        login.continueAsGuestClicked(login.findViewById(R.id.loginBtn))
        assertTrue(screen(startNext(login) as DashboardContainer) is GuestDashbaord)
        login.joinNowClicked(login.findViewById(R.id.loginBtn))
        assertTrue(screen(startNext(login) as DashboardContainer) is Aboutus_Contactus)
        // A mobile number signs in as a non-member, with its own CRM id and menu order, and the
        // guest dashboard as home.
        val nonMember = signIn("6591110005", "555666")
        assertTrue(AppData(nonMember).isNonMember())
        assertEquals("CRM2001", AppData(nonMember).getCRMID())
        assertEquals(menuNames(server.menuOrder("6591110005"), "9"), drawerTitles(nonMember))
        assertTrue(screen(nonMember) is GuestDashbaord)
    }

    @Test
    fun memberSignsOutAfterConfirming() {
        val member = signIn("80001001", "123456")
        // The token is captured before signing out, so the check below can show the server was
        // told, not only that local data was cleared.
        val token = AppData(member).getAccessToken()
        // For a signed-in member this button asks for confirmation. Yes logs out, shows a toast
        // and goes to LoginActivity.
        member.findViewById<Button>(R.id.menuSignBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.yesBtn).performClick()
        idle()
        assertEquals(member.getString(R.string.message_logged_out_successfully), lastToast())
        assertTrue(startNext(member) is LoginActivity)
        assertFalse(AppData(member).checkLoggedIn())
        assertFalse(tokenWorks(token))
    }

    @Test
    fun expiredSessionGoesBackToSignIn() {
        val member = signIn("80001001", "123456")
        // This ends the session on the server directly and leaves AppData's token in place, so the
        // app learns of it only on its next start. getInputStream() is what sends the request;
        // close() releases it.
        URL(server.url() + "api/auth/logout").openConnection().apply { setRequestProperty("Authorization", AppData(member).getAccessToken()) }
            .getInputStream().close()
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        idle()
        val shell = startNext(welcome) as DashboardContainer
        // The welcome screen still goes on to the shell, which must report the expired session,
        // move on to LoginActivity and clear the local sign-in.
        assertEquals(shell.getString(R.string.error_session_expired_login_again), lastToast())
        assertTrue(startNext(shell) is LoginActivity)
        assertFalse(AppData(shell).checkLoggedIn())
    }

    @Test
    fun memberCardShowsNumberValidityAndQr() {
        val member = signIn("80001001", "123456")
        // Menu id 12 opens MemberDashboard, the member card screen.
        tapDrawer(member, "12")
        val card = screen(member) as MemberDashboard
        val view = card.requireView()
        // The card number is shown in groups of four digits.
        assertEquals("8000 1001", view.findViewById<TextView>(R.id.cardNumber).text.toString())
        assertEquals("Alex Tan", view.findViewById<TextView>(R.id.cardName).text.toString())
        // This account's card expires 300 days from today. It is shown as "dd MMM yy" with English
        // month names, so the expectation is built from today's date the same way.
        val expiry = LocalDate.now().plusDays(300)
        assertEquals(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH).format(expiry),
            view.findViewById<TextView>(R.id.cardValidText).text.toString())
        assertEquals("S$ 54.00", view.findViewById<TextView>(R.id.totalSavingTxt).text.toString())
        // The QR code is read back from the bitmap the ImageView holds. This checks what the code
        // encodes, not only that an image is set.
        val qr = (view.findViewById<ImageView>(R.id.qrCodeIcon).drawable as BitmapDrawable).bitmap
        assertEquals("80001001", decodeQr(qr))

        // card details that hold no number: no code, an empty number
        AppData(member).run { saveCardDetails(cardDetails.apply { cardNo = "" }) }
        // Popping the back stack leaves the card screen, so the next tap builds it again from the
        // changed card details.
        member.supportFragmentManager.popBackStackImmediate()
        tapDrawer(member, "12")
        // With an empty number the card screen still opens and shows the number as empty.
        assertEquals("", (screen(member) as MemberDashboard).requireView().findViewById<TextView>(R.id.cardNumber).text.toString())
    }

    /**
     * Copies the bitmap's ARGB pixels row by row (stride = width) into ZXing's luminance source.
     * HybridBinarizer turns them to black and white, and QRCodeReader returns the text. It throws
     * if no code is found, which fails the test.
     */
    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun renewNoticeOnlyForCardsExpiringWithinFiveDaysOrExpired() {
        // Card 80001002 expires in 3 days, 80001003 has expired, and 80001001 has 300 days left
        // (see the member card test). Only the first two may show the renewal section.
        for ((card, pin, notice) in listOf(
            Triple("80001002", "222333", "3"), Triple("80001003", "333444", "expired"), Triple("80001001", "123456", null))) {
            val member = signIn(card, pin)
            // Menu id 9 opens Renew_Membership.
            tapDrawer(member, "9")
            val view = (screen(member) as Renew_Membership).requireView()
            val section = view.findViewById<LinearLayout>(R.id.renewSection)
            if (notice == null) assertEquals(View.GONE, section.visibility)
            else {
                assertEquals(View.VISIBLE, section.visibility)
                val text = view.findViewById<TextView>(R.id.expiryingOn).text.toString()
                // The days-left message is two strings with the count between them:
                // expiring_on_message + " 3 " + expiring_on_days.
                assertEquals(if (notice == "3") member.getString(R.string.expiring_on_message) + " 3 " + member.getString(R.string.expiring_on_days)
                    else member.getString(R.string.membership_plans_expired), text)
            }
            // The sign-in in AppData would otherwise carry into the next round's signIn.
            AppData(member).clearLoginDetails()
        }
    }

    /** Runs [block], which ends the process as the app's restart does; the exit is stopped and ends the block instead. */
    private fun exitingApp(block: () -> Unit) {
        // checkExit throws, so System.exit inside the app becomes a SecurityException that the
        // catch below absorbs. checkPermission allows everything else, including putting the
        // manager back to null in finally.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        try {
            // Code after the exit call inside the app does not run, and exitingApp returns
            // normally.
            block()
        } catch (e: SecurityException) {
        } finally {
            // This runs even when the block throws something else, so later tests can exit as
            // usual.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun settingsChangeRegionAndLanguageAndRestartInIt() {
        val member = signIn("80001001", "123456")
        // showSettingsPage takes a View only as its argument; the button is passed to supply one.
        member.showSettingsPage(member.findViewById(R.id.menuSignBtn))
        idle()
        val view = (screen(member) as SettingsPage).requireView()
        val regions = view.findViewById<Spinner>(R.id.countryList)
        val languages = view.findViewById<Spinner>(R.id.languageList)
        // The three regions come from the server. Singapore and English are this member's current
        // settings.
        assertEquals(listOf("Singapore", "Taiwan", "Japan"), (0 until regions.count).map { regions.getItemAtPosition(it) })
        assertEquals("Singapore", regions.selectedItem)
        assertEquals("English", languages.selectedItem)
        // Choosing region 1 (Taiwan) reloads the language spinner with that region's languages,
        // Chinese first.
        regions.setSelection(1)
        idle()
        assertEquals(listOf("繁體中文", "English"), (0 until languages.count).map { languages.getItemAtPosition(it) })
        languages.setSelection(0)
        // Done saves the choices and restarts the app through System.exit, so it runs inside
        // exitingApp.
        exitingApp { view.findViewById<Button>(R.id.dialogDoneBtn).performClick() }
        val appData = AppData(member)
        // Chinese is saved as language id "6" and Taiwan as country "2".
        assertEquals("6", appData.getLanguageId())
        assertEquals("2", appData.getSettingsCountry())
        // The restart intent targets ActivityWelcome with FLAG_ACTIVITY_CLEAR_TASK set, which
        // drops the old task's screens.
        val restart = shadowOf(member).nextStartedActivity
        assertEquals(ActivityWelcome::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Building ActivityWelcome from the restart intent runs the start path again under the
        // saved settings.
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java, restart).setup().get()
        idle()
        assertEquals("bo", welcome.resources.configuration.locales[0].language)
        val chinese = startNext(welcome) as DashboardContainer
        // After the restart the drawer shows the names under key "6", still in this member's
        // order.
        assertEquals(menuNames(server.menuOrder("80001001"), "6"), drawerTitles(chinese))
        assertEquals("登出", chinese.findViewById<Button>(R.id.menuSignBtn).text.toString())

        chinese.showSettingsPage(chinese.findViewById(R.id.menuSignBtn))
        idle()
        val again = (screen(chinese) as SettingsPage).requireView()
        // Position 1 of the Taiwan language list is English. Saving it sets language id "9", and
        // the same restart path brings the English shell back.
        again.findViewById<Spinner>(R.id.languageList).setSelection(1)
        exitingApp { again.findViewById<Button>(R.id.dialogDoneBtn).performClick() }
        assertEquals("9", appData.getLanguageId())
        // This builds the welcome screen from the Chinese shell's restart intent and goes on to
        // its next activity.
        val english = startNext(Robolectric.buildActivity(ActivityWelcome::class.java, shadowOf(chinese).nextStartedActivity).setup().get())
        assertEquals("Sign out", english.findViewById<Button>(R.id.menuSignBtn).text.toString())
    }

    /** Drags [dragged] onto [target]: the drag starts, then ends in a drop on the target. */
    private fun drop(dragged: View, target: View) {
        // DragEvent has no public constructor, so its hidden static obtain is found by reflection.
        // The overload with the most parameters is taken, and arguments are built by parameter
        // type instead of by a fixed signature.
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxByOrNull { it.parameterCount }!!
        // obtain is not public, so reflection access must be switched on before invoke.
        obtain.isAccessible = true
        // ACTION_DRAG_STARTED goes first because a target only takes the drop if it accepted the
        // start.
        for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP)) {
            // This marks whether the action has already been placed in an int slot.
            var actionSet = false
            val args = obtain.parameterTypes.map {
                when (it) {
                    // Only the first int parameter gets the action; every later int gets 0.
                    Int::class.javaPrimitiveType -> if (actionSet) 0 else action.also { actionSet = true }
                    Float::class.javaPrimitiveType -> 0f
                    Boolean::class.javaPrimitiveType -> true
                    // Every parameter of type Object gets the dragged view, so the event carries
                    // it. Parameters of any other type get null.
                    Any::class.java -> dragged
                    else -> null
                }
            }
            // The event is sent straight to the target view. The static method is invoked with a
            // null receiver.
            target.dispatchDragEvent(obtain.invoke(null, *args.toTypedArray()) as DragEvent)
        }
    }

    @Test
    fun editMenuOrderSavesANewOrderAndResetsIt() {
        val member = signIn("80001001", "123456")
        val original = server.menuOrder("80001001")
        member.findViewById<Button>(R.id.editMenuButton).performClick()
        idle()
        val view = (screen(member) as EditMenuOrder).requireView()
        val rows = view.findViewById<LinearLayout>(R.id.editMenuOrderContainer)
        // Each row's tag holds its menu id. Before any change the rows follow the server's order
        // for this card.
        assertEquals(original, (0 until rows.childCount).map { rows.getChildAt(it).tag })
        drop(rows.getChildAt(2), rows.getChildAt(0))
        // This is the order expected after dropping row 2 on row 0. For example, [a,b,c,d] becomes
        // [c,a,b,d] after moving c to the front, then [c,b,a,d] after moving a from 1 to 2. In
        // effect the dragged row and the target swap places.
        val moved = original.toMutableList().apply { add(0, removeAt(2)); add(2, removeAt(1)) }
        assertEquals(moved, (0 until rows.childCount).map { rows.getChildAt(it).tag })
        // Saving must store the new order on the server and rebuild the drawer in it.
        view.findViewById<View>(R.id.menuOrderSaveBtn).performClick()
        idle()
        assertEquals(moved, server.menuOrder("80001001"))
        assertEquals(menuNames(moved, "9"), drawerTitles(member))
        // away and back: the screen does not report the saved order again
        member.showSettingsPage(View(member))
        // Opening settings replaces the edit screen, and the pop below brings it back.
        idle()
        // Toasts are cleared here so that only those shown on coming back are counted. None may
        // appear.
        ShadowToast.reset()
        member.supportFragmentManager.popBackStackImmediate()
        idle()
        assertEquals(0, ShadowToast.shownToastCount())
        // Reset must restore the original order both on the server and in the drawer.
        member.showEditMenuScreen(member.findViewById(R.id.editMenuButton))
        idle()
        (screen(member) as EditMenuOrder).requireView().findViewById<View>(R.id.menuOrderResetBtn).performClick()
        idle()
        assertEquals(original, server.menuOrder("80001001"))
        assertEquals(menuNames(original, "9"), drawerTitles(member))
    }
}
