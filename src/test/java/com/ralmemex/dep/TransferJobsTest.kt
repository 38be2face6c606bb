/*
 * Robolectric tests of transferring a voucher. Alex (80001001) sends a dining voucher to a mobile
 * number, and the fake server records the SMS, with link and PIN, in its outbox. The recipient
 * opens the link through AcceptVoucherDashboardLandingPage and accepts, either by signing in as a
 * member or by creating a non-member account. The helpers chain screens with startNext, so each
 * step needs the one before it to have started the next activity. The signed-in state sits in
 * AppData on the one application, so the helpers clear it to act as the recipient's phone. counts
 * gives [active, redeemed, transferred].
 */
package com.ralmemex.dep

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hbb20.CountryCodePicker
import com.ralmemex.dep.fragments.TransferVoucherCongratulation
import com.ralmemex.dep.fragments.TransferVoucherStep1
import com.ralmemex.dep.fragments.ViewAll_Vouchers
import com.ralmemex.dep.util.ALLVoucherTabsHolder
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.view.AcceptVoucherDashboard
import com.ralmemex.dep.view.AcceptVoucherDashboardLandingPage
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.TransferVoucherMember
import com.ralmemex.dep.view.TransferVouchersNonMemberStep2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class TransferJobsTest : VoucherScreens() {
    /**
     * Set by send, so tests can inspect the sender's dashboard after the transfer. Reading it
     * before send throws UninitializedPropertyAccessException.
     */
    lateinit var sender: DashboardContainer

    /** The transfer form of Alex's dining voucher, filled in; returns it. */
    fun transferForm(dashboard: DashboardContainer, first: String, mobile: String, pin: String): View {
        // Position 0 of Alex's statement is the S$50 dining voucher (V3001).
        click(openVoucher(dashboard, 0).requireView(), R.id.voucherTransferButton)
        val form = (screen(dashboard) as TransferVoucherStep1).requireView()
        form.findViewById<TextView>(R.id.txtFirstName).text = first
        form.findViewById<TextView>(R.id.txtLastName).text = "Lin"
        // The country code is set on the picker itself, so the mobile field holds only the local
        // number.
        form.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForPhoneCode(65)
        form.findViewById<TextView>(R.id.txtPhone).text = mobile
        form.findViewById<TextView>(R.id.txtPropertyPin).text = pin
        return form
    }

    /** Alex sends one dining voucher to this mobile (Singapore) as the app's transfer screen does; returns the SMS. */
    fun send(first: String, mobile: String): String {
        sender = signIn("80001001", "123456")
        // 123456 is Alex's own PIN. The transfer then waits for confirmation in a dialog, clicked
        // next.
        click(transferForm(sender, first, mobile, "123456"), R.id.transferVoucherBtn)
        click(dialog(), R.id.dialogLoginBtn)
        // The fake server's latest outbox entry is the SMS that this transfer produced.
        return server.outbox.last()
    }

    /** The recipient's phone opens the link of [sms]: the app's deep-link entry, then the screen it goes on to. */
    fun openLink(sms: String): Activity {
        // Takes the first https URL in the message, up to the next whitespace.
        val link = Regex("https://\\S+").find(sms)!!.value
        // The link arrives as an ACTION_VIEW intent, as a tap on it would deliver it. The landing
        // screen decides which activity comes next.
        val landing = Robolectric.buildActivity(AcceptVoucherDashboardLandingPage::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        idle()
        return startNext(landing)
    }

    /** Mei opens the link, signs in from it and taps accept; returns the accept screen. */
    fun acceptAsMei(sms: String): Activity {
        AppData(RuntimeEnvironment.getApplication()).clearLoginDetails() // Mei's phone: nobody signed in
        val accept = openLink(sms) as AcceptVoucherDashboard
        // With nobody signed in, the accept screen offers a member login. After login the flow
        // goes on to TransferVoucherMember, where submit accepts the voucher.
        click(accept.window.decorView, R.id.memberLogin)
        val login = startNext(accept)
        login.findViewById<TextView>(R.id.cardTxt).text = "80001002"
        login.findViewById<TextView>(R.id.passwordTxt).text = "222333"
        click(login.window.decorView, R.id.loginBtn)
        val member = startNext(login) as TransferVoucherMember
        click(member.window.decorView, R.id.submitActBtn)
        return member
    }

    @Test
    fun transferSendsTheRecipientALinkAndPin() {
        // 91110002 is Mei's mobile, the one acceptAsMei signs in as card 80001002.
        val sms = send("Mei", "91110002")
        assertTrue(sms, sms.matches(Regex("SMS to \\+6591110002: Mei, Alex Tan has sent you 1 x S\\$50 dining credit\\. " +
                "Open https://hotel-app\\.example/acceptVoucher\\?transferToken=\\w+&lang=co to accept it\\. Your PIN: \\d{6}")))
        // single() fails unless exactly one transfer was recorded. The SMS must carry that
        // transfer's token and end with its PIN.
        val transfer = server.transfers.single().asJsonObject
        assertTrue(sms.contains("transferToken=" + transfer["token"].asString) && sms.endsWith(transfer["pin"].asString))
        // V3001 started at [3,1,0] (see the refusal test), so one transfer moves one voucher from
        // active to transferred.
        assertEquals(listOf(2, 1, 1), counts("80001001", "V3001"))

        val dashboard = sender
        val done = (screen(dashboard) as TransferVoucherCongratulation).requireView()
        // A transfer code is "TR" followed by 8 digits.
        assertTrue(text(done, R.id.voucherCode).matches(Regex("TR\\d{8}")))
        assertEquals("voucher \"S\$50 dining credit\"", text(done, R.id.voucherNameTxt))
        assertEquals("80001001", text(done, R.id.txtCardNumber))
        // the transferred tab of "view all" now lists it
        dashboard.viewALlVouchers(View(dashboard))
        idle()
        (screen(dashboard) as ViewAll_Vouchers).requireView().findViewById<TabLayout>(R.id.myVoucher_layout).getTabAt(2)!!.select()
        idle()
        assertEquals(listOf("S\$50 dining credit", "1"), rows(ALLVoucherTabsHolder[2].requireView().findViewById(R.id.vs_type_list_view)).single().take(2))
    }

    @Test
    fun transferRefusesEmptyFieldsAndAWrongPin() {
        val dashboard = signIn("80001001", "123456")
        // Each key is first name, mobile and PIN. mapOf keeps this order, and each round opens the
        // voucher and fills the form afresh.
        val expect = mapOf(
            listOf("", "91110002", "123456") to "Please enter a first name.",
            listOf("Mei", "", "123456") to "Please enter a mobile number.",
            listOf("Mei", "91110002", "") to "Enter your PIN",
            listOf("Mei", "91110002", "654321") to "Incorrect PIN.")
        for ((entry, message) in expect) {
            click(transferForm(dashboard, entry[0], entry[1], entry[2]), R.id.transferVoucherBtn)
            assertEquals(entry.toString(), message, lastToast())
            // A refused transfer must leave the form in front.
            assertTrue(screen(dashboard) is TransferVoucherStep1)
        }
        // After all four refusals the counts are still [3,1,0] and no SMS was sent.
        assertEquals(listOf(3, 1, 0), counts("80001001", "V3001"))
        assertTrue(server.outbox.isEmpty())
    }

    @Test
    fun memberAcceptsTheVoucherFromTheLink() {
        val member = acceptAsMei(send("Mei", "91110002"))
        assertEquals("票券已轉讓給您。", text(dialog(), R.id.dialog_message)) // the link's language (Mei's) is Chinese
        // The sender's account gets a notification naming the recipient and the number of
        // vouchers.
        assertTrue(server.account("80001001")!!.getAsJsonArray("notifications").any { it.asJsonObject["notification_comment"].asString == "Mei Lin accepted the 1 voucher(s) you sent." })
        click(dialog(), R.id.dialogDoneBtn)
        // Done closes the accept screen. It leads to the sign-in screen, which goes on to Mei's
        // dashboard.
        assertTrue(member.isFinishing)

        val dashboard = startNext(startNext(member)) as DashboardContainer // the sign-in screen, which goes on to the dashboard
        dashboard.showMYVouchers(View(dashboard))
        idle()
        val list = screen(dashboard).requireView().findViewById<RecyclerView>(R.id.vs_list_view)
        // Mei's list shows, in her language, her own voucher and then the received one. The
        // received voucher is the last entry in her data, with 1 active.
        assertEquals(listOf("NT\$500 餐飲禮券", "S\$50 餐飲禮券"), rows(list).map { it[0] })
        assertEquals(listOf(1, 0, 0), counts("80001002", server.vouchersOf("80001002").last()["id"].asString))
    }

    @Test
    fun aUsedLinkSaysSo() {
        val sms = send("Mei", "91110002")
        acceptAsMei(sms)
        // Mei is now signed in, so the link skips the login and lands on TransferVoucherMember.
        val again = startNext(openLink(sms)) as TransferVoucherMember // Mei is signed in now
        click(again.window.decorView, R.id.submitActBtn)
        // Accepting a used link is refused with a toast, and Mei still holds exactly two vouchers.
        assertEquals("此票券已被接受。", lastToast())
        assertEquals(2, server.vouchersOf("80001002").size)
    }

    /** The new non-member's form, reached from the link's "create an account". */
    fun nonMemberForm(sms: String): TransferVouchersNonMemberStep2 {
        // Clears the sign-in so the link offers "create an account" instead of the member flow.
        AppData(RuntimeEnvironment.getApplication()).clearLoginDetails()
        val accept = openLink(sms)
        click(accept.window.decorView, R.id.createAnAccount)
        return startNext(accept) as TransferVouchersNonMemberStep2
    }

    /**
     * Salutation position 0 is the empty choice (see the list checked below). Submitting clicks
     * submitActBtn and idles.
     */
    fun fill(form: Activity, salutation: Int, email: String, pin: String, confirm: String) {
        form.findViewById<Spinner>(R.id.txtSaluation).setSelection(salutation)
        form.findViewById<TextView>(R.id.txtFirstName).text = "Sam"
        form.findViewById<TextView>(R.id.txtLastName).text = "Goh"
        form.findViewById<TextView>(R.id.txtEmailId).text = email
        form.findViewById<TextView>(R.id.txtNewPIN).text = pin
        form.findViewById<TextView>(R.id.txtConfirmNewPIN).text = confirm
        click(form.window.decorView, R.id.submitActBtn)
    }

    @Test
    fun newNonMemberAcceptsAndHoldsTheVoucher() {
        val form = nonMemberForm(send("Sam", "91234567"))
        // The mobile field comes prefilled from the transfer, country code included.
        assertEquals("6591234567", text(form.window.decorView, R.id.txtMobileNumber))
        assertEquals(listOf("", "Mr", "Mrs", "Ms", "Dr"), (0..4).map { form.findViewById<Spinner>(R.id.txtSaluation).getItemAtPosition(it) })
        assertEquals(listOf("English", "繁體中文"), (0..1).map { form.findViewById<Spinner>(R.id.txtLanguages).getItemAtPosition(it) })
        fill(form, 1, "sam.goh@example.com", "246810", "246810")
        assertEquals("The voucher has been transferred to you.", text(dialog(), R.id.dialog_message))
        click(dialog(), R.id.dialogDoneBtn)

        val sam = server.account("6591234567")!!
        // The new account is stored as a non-member, with salutation "1" (position 1, Mr) and
        // language "9".
        assertEquals(listOf("nonMember", "Sam", "Goh", "sam.goh@example.com", "1", "9"),
            listOf("type", "firstName", "lastName", "email", "salutation", "language").map { sam[it].asString })
        // The recipient can then sign in with the mobile number and the chosen PIN, and sees the
        // received voucher.
        val dashboard = signIn("6591234567", "246810")
        assertTrue(AppData(dashboard).isNonMember())
        dashboard.showMYVouchers(View(dashboard))
        idle()
        val list = screen(dashboard).requireView().findViewById<RecyclerView>(R.id.vs_list_view)
        assertEquals(listOf("S\$50 dining credit"), rows(list).map { it[0] })
    }

    @Test
    fun nonMemberFormRefusesMissingOrMismatchingEntries() {
        val form = nonMemberForm(send("Sam", "91234567"))
        // Each key is salutation position, e-mail, PIN and confirmation. A 4-digit PIN is refused
        // as incorrect.
        val expect = mapOf(
            listOf(0, "sam.goh@example.com", "246810", "246810") to "Please choose a salutation.",
            listOf(1, "sam.goh", "246810", "246810") to "Please enter a valid e-mail address.",
            listOf(1, "sam.goh@example.com", "2468", "2468") to "Incorrect PIN.",
            listOf(1, "sam.goh@example.com", "246810", "246811") to "The PINs do not match.")
        for ((entry, message) in expect) {
            fill(form, entry[0] as Int, entry[1] as String, entry[2] as String, entry[3] as String)
            assertEquals(entry.toString(), message, lastToast())
        }
        // After every refusal the form stays open, and the server has no account for this mobile.
        assertFalse(form.isFinishing)
        assertEquals(null, server.account("6591234567"))
    }
}
