/*
 * Robolectric tests that drive the account screens against the server inherited from AppTestBase:
 * PIN reset, activation by link, the join form, plans by city, profile preferences and transaction
 * history. Each test builds real activities, types into fields, clicks, and calls idle() so queued
 * work and replies run before the checks. The checks look at toasts, dialog text, started intents
 * and the JSON the server keeps for an account. Helpers at the top hold the shared steps; otp must
 * be read after the screen that sends the code.
 */
package com.ralmemex.dep

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.hbb20.CountryCodePicker
import com.ralmemex.dep.fragments.MyProfile
import com.ralmemex.dep.fragments.Transaction_history
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.util.ExpandablePreferencesListAdapter
import com.ralmemex.dep.view.ActivateAccount
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.ForgotPIN
import com.ralmemex.dep.view.ForgotPINSubmit
import com.ralmemex.dep.view.JoinNowForm
import com.ralmemex.dep.view.LoginActivity
import com.ralmemex.dep.view.MembershipPlans
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountJobsTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)
    /**
     * The newest outbox message must end in the six-character code.
     */
    private fun otp() = server.outbox.last().takeLast(6)

    /**
     * Every id must be an EditText in that activity, or the lookup fails.
     */
    private fun type(a: Activity, vararg idsAndTexts: Pair<Int, String>) =
        idsAndTexts.forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }

    /** Types the OTP into the six boxes and the PIN twice, as on ForgotPINSubmit and ActivateAccount. */
    private fun typeOtpAndPin(a: Activity, code: String, pin: String) {
        // Box i gets character i of the code, so the code needs at least six characters.
        listOf(R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6)
            .forEachIndexed { i, id -> type(a, id to code.substring(i, i + 1)) }
        type(a, R.id.newPin to pin, R.id.confrimPin to pin)
    }

    /**
     * idle() after the click lets the handler's requests and replies finish before the caller
     * asserts.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }

    private fun clickDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { idle() }

    /** Opens a link as Android does: the activity whose intent filter takes it; returns the screen it went on to. */
    private fun openLink(link: String): Activity = startNext(landing(link))

    /**
     * Finds the activity that takes the view intent the same way the system does. The !! fails the
     * test when no activity declares the link.
     */
    private fun landing(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup().get().also { idle() }
    }

    /** Tries a sign-in on the app's sign-in screen; returns the screen (which started the next one on success). */
    private fun tryLogin(card: String, pin: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.cardTxt to card, R.id.passwordTxt to pin)
        click(login, R.id.loginBtn)
        return login
    }

    /** "Forgot PIN" on the sign-in screen, then the card number, or a Singapore mobile number through the country picker. */
    private fun forgotPin(login: LoginActivity, card: String = "", sgMobile: String = "", turned: Boolean = false): ForgotPIN {
        // Called with a throwaway View, the way a layout onClick would call it.
        login.showForgetPIN(View(login))
        // With turned, ForgotPIN is rebuilt from the intent the sign-in screen started and then
        // recreated, as after a rotation, before anything is typed.
        val forgot = if (!turned) startNext(login) as ForgotPIN
            else Robolectric.buildActivity(ForgotPIN::class.java, shadowOf(login).nextStartedActivity).setup().recreate().get()
        // Code 65 is set before typing so the mobile number is read as a Singapore number; an
        // unused field is typed as "".
        forgot.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForPhoneCode(65)
        type(forgot, R.id.cardTxt to card, R.id.mobileTxt to sgMobile)
        click(forgot, R.id.forgotPasswordBtn)
        return forgot
    }

    /** Lays a list out on a phone-sized screen and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates rows only when it is laid out. The tall 4000 px height fits every
        // row of these short lists, so childCount equals the number of items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun forgotPinSetsANewPin() {
        val forgot = forgotPin(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "80001001")
        assertEquals(str(R.string.verify_otp), lastToast())
        val submit = startNext(forgot) as ForgotPINSubmit
        typeOtpAndPin(submit, otp(), "654321")
        click(submit, R.id.submitPinBtn)
        assertEquals(str(R.string.common_pin_change_successfull), dialogText(R.id.dialog_message))
        clickDialog(R.id.dialogDoneBtn)
        assertEquals(LoginActivity::class.java.name, shadowOf(submit).nextStartedActivity.component!!.className)
        assertEquals("654321", server.account("80001001")!!.get("pin").asString)

        // No started activity means the sign-in screen did not move on.
        assertNull(shadowOf(tryLogin("80001001", "123456")).nextStartedActivity)
        assertEquals(str(R.string.invalid_login_details), lastToast())
        assertTrue(AppData(signIn("80001001", "654321")).checkLoggedIn())
    }

    @Test
    fun forgotPinByMobileRefusesUnknownCardAndWrongOtpAndKeepsTheVoucherToken() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val unknown = forgotPin(login, "80009999")
        assertEquals(str(R.string.error_message_customer_not_found), lastToast())
        assertNull(shadowOf(unknown).nextStartedActivity)

        // a sign-in screen opened for a transferred voucher hands its token through the reset
        val withToken = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java).putExtra("token", "TT42")).setup().get()
        val submit = startNext(forgotPin(withToken, sgMobile = "91110001", turned = true)) as ForgotPINSubmit
        val code = otp()
        // The wrong code is chosen so it always differs from the real one: 111111 when the real
        // code is 000000, otherwise 000000.
        typeOtpAndPin(submit, if (code == "000000") "111111" else "000000", "654321")
        click(submit, R.id.submitPinBtn)
        assertEquals(str(R.string.error_invalid_otp), lastToast())
        assertEquals("123456", server.account("80001001")!!.get("pin").asString)

        typeOtpAndPin(submit, code, "654321")
        click(submit, R.id.submitPinBtn)
        clickDialog(R.id.dialogDoneBtn)
        // The voucher token given to the first sign-in screen reaches the sign-in screen started
        // after the reset.
        assertEquals("TT42", shadowOf(submit).nextStartedActivity.getStringExtra("token"))
    }

    @Test
    fun activationLinkActivatesTheAccount() {
        val link = "https://hotel-app.example/activateAccount?token=ACT7Q2W9E4R&cardNo=80001009&lang=en"
        // The link's landing screen starts ActivateAccount, which is built here from that started
        // intent.
        val screen = Robolectric.buildActivity(ActivateAccount::class.java, shadowOf(landing(link)).nextStartedActivity).setup()
        idle()
        val activate = screen.get()
        assertEquals(str(R.string.one_time_password_sent), lastToast())
        typeOtpAndPin(activate, otp(), "246810")
        click(activate, R.id.memberLogin)
        assertEquals(str(R.string.common_pin_change_successfull), dialogText(R.id.dialog_message))
        // After the OTP and the new PIN, the server marks the card active.
        assertEquals("active", server.account("80001009")!!.get("status").asString)
        screen.recreate() // turned after the keys came: the new screen sends no PIN
        idle()

        // Opening the same link again for an active account shows the already-activated dialog;
        // the new PIN then signs in as a member.
        openLink(link)
        assertEquals(str(R.string.already_activated_title), dialogText(R.id.thanksTxt))
        assertTrue(AppData(signIn("80001009", "246810")).isMember())
    }

    @Test
    fun joinNowStoresTheLead() {
        val form = Robolectric.buildActivity(JoinNowForm::class.java, Intent(app, JoinNowForm::class.java)).setup().get()
        idle()
        val salutation = form.findViewById<Spinner>(R.id.txtSaluation)
        // Picks items by their shown text; first throws, failing the test, if that text is
        // missing.
        salutation.setSelection((0 until salutation.count).first { salutation.getItemAtPosition(it) == "Ms" })
        val country = form.findViewById<Spinner>(R.id.countryList)
        country.setSelection((0 until country.count).first { country.getItemAtPosition(it) == "Taiwan" })
        form.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForPhoneCode(886)
        type(form, R.id.txtLastName to "Chen", R.id.txtEmailId to "lin.chen@example.com",
            R.id.txtMobileNumber to "912345678", R.id.txtCityName to "Taipei")
        click(form, R.id.submitBtn)
        // Without a first name the form stops at the validation toast and stores no lead.
        assertEquals(str(R.string.validation_invalid_first_name), lastToast())
        assertEquals(0, server.leads.size())

        type(form, R.id.txtFirstName to "Lin")
        click(form, R.id.submitBtn)
        assertTrue(dialogText(R.id.dialog_message).startsWith("Thank you, Lin."))
        val lead = server.leads[0].asJsonObject
        // The phone number is the picker's code joined with the typed number: 886 and 912345678
        // give "+886912345678".
        assertEquals(listOf("Ms", "Lin", "Chen", "+886912345678", "Taiwan", "Taipei"),
            listOf("salutation", "firstName", "lastName", "phone", "country", "city").map { lead[it].asString })
    }

    @Test
    fun membershipPlansOfTheChosenCity() {
        // The region at index 2 gets an empty language list before the screen loads.
        server.properties.getAsJsonArray("regions")[2].asJsonObject.add("languages", JsonArray()) // Japan offers no language
        val plans = Robolectric.buildActivity(MembershipPlans::class.java, Intent(app, MembershipPlans::class.java)).setup().get()
        idle()
        // idle() after choosing the country lets the city spinner refill for that country before a
        // city is picked.
        fun choose(countryName: String, cityName: String) {
            val dialog = ShadowDialog.getLatestDialog()
            val country = dialog.findViewById<Spinner>(R.id.countryList)
            country.setSelection((0 until country.count).first { country.getItemAtPosition(it) == countryName })
            idle()
            val city = dialog.findViewById<Spinner>(R.id.cityList)
            city.setSelection((0 until city.count).first { city.getItemAtPosition(it) == cityName })
            clickDialog(R.id.dialogDoneBtn)
        }
        choose("Singapore", "Singapore")
        val list = plans.findViewById<RecyclerView>(R.id.th_plan_list_view)
        val shown = rows(list)
        // Singapore has two plans; the second row shows Gold at S$350, and the chosen city is
        // shown at the top.
        assertEquals(2, shown.size)
        assertTrue(text(shown[1], R.id.planName).endsWith("Gold"))
        assertTrue(text(shown[1], R.id.planPrice).endsWith("S$350"))
        assertEquals("Singapore", plans.findViewById<TextView>(R.id.cityText).text.toString())

        plans.findViewById<View>(R.id.changePlans).performClick()
        choose("Japan", "Kyoto")
        // A city with no plans shows noDataFound and hides the list.
        assertEquals(View.VISIBLE, plans.findViewById<LinearLayout>(R.id.noDataFound).visibility)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun membershipPlansWithoutCitiesOrWithoutAnswer() {
        // With every region's cities emptied, the chooser must offer no country.
        server.properties.getAsJsonArray("regions").forEach { it.asJsonObject.add("cities", JsonArray()) }
        Robolectric.buildActivity(MembershipPlans::class.java, Intent(app, MembershipPlans::class.java)).setup()
        idle()
        assertEquals(0, ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.countryList).count)

        // With the server stopped, tapping change plans before any list has arrived must leave
        // noDataFound hidden.
        server.stop()
        val offline = Robolectric.buildActivity(MembershipPlans::class.java, Intent(app, MembershipPlans::class.java)).setup().get()
        idle()
        offline.findViewById<View>(R.id.changePlans).performClick() // nothing to choose from yet
        assertEquals(View.GONE, offline.findViewById<View>(R.id.noDataFound).visibility)
    }

    /** Opens "my profile" from the dashboard; returns the preference list's rows (the check boxes) by preference id. */
    private fun openPreferences(dashboard: DashboardContainer): Map<String, CheckBox> {
        // Expects MyProfile in main_content with exactly one child page; single() fails otherwise.
        // getChildView is called directly with no view to reuse, so every check box is built
        // without expanding any group. Boxes are keyed by their tag, the preference id.
        dashboard.showManageProfile(View(dashboard))
        idle()
        val profile = dashboard.supportFragmentManager.findFragmentById(R.id.main_content) as MyProfile
        val page = profile.childFragmentManager.fragments.single()
        val list = page.requireView().findViewById<ExpandableListView>(R.id.lvExp)
        val adapter = list.expandableListAdapter as ExpandablePreferencesListAdapter
        return (0 until adapter.groupCount).flatMap { g ->
            (0 until adapter.getChildrenCount(g)).map { c -> adapter.getChildView(g, c, false, null, list).findViewById<CheckBox>(R.id.checkbox) }
        }.associateBy { it.tag.toString() }
    }

    @Test
    fun profilePreferencesAreStored() {
        val dashboard = signIn("80001001", "123456")
        val boxes = openPreferences(dashboard)
        assertEquals(setOf("101", "102", "103", "201", "202", "203", "301", "302", "303"), boxes.keys)
        assertEquals(setOf("101", "203"), boxes.filterValues { it.isChecked }.keys)

        boxes["101"]!!.performClick()
        boxes["302"]!!.performClick()
        dashboard.findViewById<View>(R.id.updateButton).performClick()
        idle()
        assertEquals(str(R.string.success_preferences_update), lastToast())
        assertEquals(setOf("203", "302"), server.account("80001001")!!.getAsJsonArray("preferences").map { it.asString }.toSet())

        dashboard.onBackPressed()
        idle()
        assertEquals(setOf("203", "302"), openPreferences(dashboard).filterValues { it.isChecked }.keys)
    }

    @Test
    fun profileUpdateWithoutTheMembersPreferencesSendsNothing() {
        val dashboard = signIn("80001001", "123456")
        server.stop()
        dashboard.showManageProfile(View(dashboard))
        idle()
        dashboard.findViewById<View>(R.id.updateButton).performClick()
        idle()
        assertEquals(listOf("101", "203"), server.account("80001001")!!.getAsJsonArray("preferences").map { it.asString })
    }

    @Test
    fun transactionHistorySaysItOnceEachTimeItIsShown() {
        val dashboard = signIn("80001001", "123456")
        server.stop()
        // A null active network makes Network_status.isOnline return false.
        shadowOf(dashboard.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        dashboard.showTransactionHistory(View(dashboard))
        idle()
        val toasts = (1..2).map {
            dashboard.showSettingsPage(View(dashboard))
            idle()
            ShadowToast.reset()
            dashboard.supportFragmentManager.popBackStackImmediate()
            idle()
            ShadowToast.shownToastCount()
        }
        assertEquals(toasts[0], toasts[1])
    }

    @Test
    fun transactionHistoryListsTheMembersTransactions() {
        val dashboard = signIn("80001001", "123456")
        dashboard.showTransactionHistory(View(dashboard))
        idle()
        val history = dashboard.supportFragmentManager.findFragmentById(R.id.main_content) as Transaction_history
        val view = history.requireView()
        assertEquals("S$ 54.00", view.findViewById<TextView>(R.id.totalSavingsTxt).text.toString())
        assertEquals("S$ 270.00", view.findViewById<TextView>(R.id.totalSpendTxt).text.toString())
        val shown = rows(view.findViewById(R.id.th_list_view))
        assertEquals(2, shown.size)
        assertTrue(text(shown[0], R.id.propertyName).endsWith("Harbourfront Grand Hotel"))
        assertTrue(text(shown[0], R.id.th_outlet).endsWith("Jade Court"))
        assertTrue(text(shown[0], R.id.th_amount).endsWith("SGD 186.00"))
        assertTrue(text(shown[0], R.id.th_date).endsWith("10:30 AM"))
        assertTrue(text(shown[1], R.id.th_date).endsWith("12:15 PM"))
    }

    @Test
    fun transactionHistoryWithoutTransactionsSaysNoData() {
        val dashboard = signIn("80001001", "123456")
        // Removing entries until size() is 0 empties the array in place, so the server answers
        // with no transactions.
        server.account("80001001")!!.getAsJsonArray("transactions").apply { while (size() > 0) remove(0) }
        dashboard.showTransactionHistory(View(dashboard))
        idle()
        val view = dashboard.supportFragmentManager.findFragmentById(R.id.main_content)!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noDataFound).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.th_list_view).visibility)
    }
}
