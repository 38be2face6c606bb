/*
 * Two classes live here. VoucherScreens is an abstract base whose helpers read screens as the user
 * sees them: visible texts, list rows, finger taps, the latest dialog and voucher counts.
 * VoucherJobsTest uses those helpers to test the voucher statement, its type strip, the "view all"
 * tabs, the detail page and redeeming. Each action helper idles afterwards, so replies and queued
 * work settle before anything is read. counts reads [active, redeemed, transferred] for one
 * voucher id of one card from the server's data. TransferJobsTest builds on the same base.
 */
package com.ralmemex.dep

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ralmemex.dep.fragments.RedeemVocucherCongratulation
import com.ralmemex.dep.fragments.RedeemVoucherStep1
import com.ralmemex.dep.fragments.ViewAll_Vouchers
import com.ralmemex.dep.fragments.VoucherDetailPage
import com.ralmemex.dep.util.ALLVoucherTabsHolder
import com.ralmemex.dep.view.DashboardContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the voucher job tests share: the screens as the user sees them. */
abstract class VoucherScreens : AppTestBase() {
    /**
     * Unlike the nullable version in ShellTest, this fails at once when no screen is in
     * main_content.
     */
    fun screen(d: DashboardContainer): Fragment = d.supportFragmentManager.findFragmentById(R.id.main_content)!!

    /** The texts shown inside [v], in order. */
    fun shown(v: View): List<String> = if (!v.isShown) listOf() else when (v) {
        is TextView -> listOf(v.text.toString().trim())
        is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * The text is trimmed, so padding in the layout does not affect comparisons.
     */
    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString().trim()

    /** The rows of a list as the user scrolls through it: each row's texts. */
    fun rows(rv: RecyclerView): List<List<String>> = (0 until rv.adapter!!.itemCount).map {
        // Each row is scrolled into view so it is bound. shown then skips anything not visible,
        // such as hidden buttons.
        rv.scrollToPosition(it)
        idle()
        shown(rv.findViewHolderForAdapterPosition(it)!!.itemView)
    }

    /** A finger tap on the row at [position] of a list. */
    fun tap(rv: RecyclerView, position: Int) {
        // The row must already be bound. A down then an up at the same timestamp, 2 px inside the
        // row's top-left corner, reach touch listeners as a real tap would, not only click
        // listeners.
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.left + 2f, row.top + 2f, 0))
        idle()
    }

    fun click(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The decor view of the latest dialog, so click and text can find ids inside it. It throws if
     * no dialog has ever been shown.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** Opens "my vouchers" as its dashboard tile does and taps the voucher row at [position]; returns its detail page. */
    fun openVoucher(dashboard: DashboardContainer, position: Int): Fragment {
        // The View is passed only as the argument the tile's handler takes.
        dashboard.showMYVouchers(View(dashboard))
        idle()
        val list = screen(dashboard).requireView().findViewById<RecyclerView>(R.id.vs_list_view)
        list.scrollToPosition(position)
        idle()
        // The row's bgContainer is the part that opens the voucher detail page.
        click(list.findViewHolderForAdapterPosition(position)!!.itemView, R.id.bgContainer)
        return screen(dashboard)
    }

    /**
     * first throws if the card has no voucher with this id.
     */
    fun counts(card: String, id: String) = server.vouchersOf(card).first { it["id"].asString == id }
        .let { listOf(it["active"].asInt, it["redeemed"].asInt, it["transferred"].asInt) }
}

class VoucherJobsTest : VoucherScreens() {
    /** The page of "view all" in front, and its texts. */
    fun page(all: ViewAll_Vouchers): List<String> = shown(all.selectedTab!!.requireView())

    /** The redeem form of the voucher at [position] of the statement, filled in; returns it. */
    fun redeemForm(dashboard: DashboardContainer, position: Int, pin: String, outletPin: String): View {
        // Opens the voucher at this position and taps Redeem, which puts RedeemVoucherStep1 in
        // front.
        click(openVoucher(dashboard, position).requireView(), R.id.voucherRedeemButton)
        val form = (screen(dashboard) as RedeemVoucherStep1).requireView()
        form.findViewById<TextView>(R.id.etPassword).text = pin
        form.findViewById<TextView>(R.id.ePropertyPin).text = outletPin
        return form
    }

    @Test
    fun statementShowsVouchersByTypeWithCounts() {
        val dashboard = signIn("80001001", "123456")
        dashboard.showMYVouchers(View(dashboard))
        idle()
        val v = screen(dashboard).requireView()
        // The strip lists "All" followed by the three types in the data.
        assertEquals(listOf("All", "Dining", "Stay", "Spa"), rows(v.findViewById(R.id.vs_type_list_view)).flatten())
        assertEquals("Total vouchers: 5", text(v, R.id.allVoucherCount))
        // The available count is the sum of the active counts below: 3 + 1 + 0 = 4.
        assertEquals("Available vouchers: 4", text(v, R.id.totalVocuhers))
        // Each row's second text is its date, which changes with the day, so it is dropped.
        val list = v.findViewById<RecyclerView>(R.id.vs_list_view)
        // each row without its date: title, total, redeemed, active, button
        assertEquals(listOf(
            listOf("S\$50 dining credit", "Total vouchers:", "4", "Redeemed", "1", "Active", "3", "Redeem / Transfer"),
            listOf("One complimentary room night", "Total vouchers:", "1", "Redeemed", "0", "Active", "1", "Redeem"),
            listOf("60-minute massage", "Total vouchers:", "1", "Redeemed", "0", "Active", "0", "Availed")
        ), rows(list).map { it.take(1) + it.drop(2) })

        // Tapping strip item 1 (Dining) filters both the heading and the list to dining.
        tap(v.findViewById(R.id.vs_type_list_view), 1)
        assertEquals("DINING", text(v, R.id.voucherTypeName))
        assertEquals("Available dining vouchers: 3", text(v, R.id.totalVocuhers))
        assertEquals(listOf("S\$50 dining credit"), rows(list).map { it[0] })

        // the dining row's holder now shows the availed spa voucher: its button opens no other voucher
        tap(v.findViewById(R.id.vs_type_list_view), 3)
        // The Availed button must not open a detail page.
        click(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.redeemVoucherBtn)
        assertFalse(screen(dashboard) is VoucherDetailPage)
    }

    @Test
    fun typeStripHighlightsOnlyTheSelectedTypeWhenScrolled() {
        // eight voucher types: more than the strip shows at once
        val types = server.voucherData.getAsJsonArray("types")
        // Four copies of type 3 are added with ids 4 to 7, so the strip has 8 items, more than fit
        // on screen. The change is made before sign-in, so the statement includes them.
        for (i in 4..7) types.add(types[3].asJsonObject.deepCopy().apply { addProperty("voucher_id", "$i"); addProperty("voucher_type", "spa$i") })
        val dashboard = signIn("80001001", "123456")
        dashboard.showMYVouchers(View(dashboard))
        idle()
        val strip = screen(dashboard).requireView().findViewById<RecyclerView>(R.id.vs_type_list_view)
        // A highlighted row's image carries this white SRC_ATOP tint. The == comparison relies on
        // PorterDuffColorFilter comparing color and mode.
        val white = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        // the rows highlighted as the user scrolls along the strip
        val highlighted = (0 until strip.adapter!!.itemCount).flatMap { p ->
            strip.scrollToPosition(p)
            idle()
            (0 until strip.childCount).map { strip.getChildAt(it) }
                .filter { it.findViewById<ImageView>(R.id.tb_image).colorFilter == white }.map { strip.getChildAdapterPosition(it) }
        }
        // Across every scroll position, only position 0 ("All", the default) may be highlighted. A
        // recycled holder that kept its tint would add another position.
        assertEquals(listOf(0), highlighted.distinct())
    }

    /** A finger tap on the row at [position] of a list laid out on a phone-sized screen, with no waiting. */
    fun tapNow(rv: RecyclerView, position: Int) {
        // Gives the list a real 1080×300 layout so its children have positions to touch. No idle
        // follows, so the tap lands before pending work runs. getChildAt(position) matches the
        // adapter position only while the list is unscrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 300)
        val row = rv.getChildAt(position)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.left + 2f, row.top + 2f, 0))
    }

    @Test
    fun typeTapsBeforeTheStatementOrAfterItFailedChangeNothing() {
        val dashboard = signIn("80001001", "123456")
        // While this monitor is held the server cannot answer, so the type tap lands before the
        // statement arrives. Only the main looper is idled inside the block.
        synchronized(server) { // the server answers only after the tap
            dashboard.showMYVouchers(View(dashboard))
            shadowOf(Looper.getMainLooper()).idle()
            tapNow(screen(dashboard).requireView().findViewById(R.id.vs_type_list_view), 1)
        }
        // Once the block is released the statement arrives. Its totals must be the server's,
        // untouched by the early tap.
        idle()
        assertEquals("Total vouchers: 5", text(screen(dashboard).requireView(), R.id.allVoucherCount))

        // An inactive account makes the statement request fail with "Customer not found.". A type
        // tap afterwards must still just update the heading.
        server.account("80001001")!!.addProperty("status", "inactive")
        dashboard.supportFragmentManager.popBackStackImmediate()
        dashboard.showMYVouchers(View(dashboard))
        idle()
        assertEquals("Customer not found.", lastToast())
        val v = screen(dashboard).requireView()
        tapNow(v.findViewById(R.id.vs_type_list_view), 1)
        assertEquals("DINING", text(v, R.id.voucherTypeName))
    }

    @Test
    fun allVouchersScreenLetsItsActivityBeRecreated() {
        // The signed-in activity is finished and a new one is built from its intent. "View all" is
        // opened there before the activity is recreated.
        val dashboard = signIn("80001001", "123456").apply { finish() }
        val again = Robolectric.buildActivity(DashboardContainer::class.java, dashboard.intent).setup()
        again.get().viewALlVouchers(View(again.get()))
        idle()
        again.recreate() // turned: Android makes the screens anew
        // Only the main looper is run after recreation. The recreated activity with its restored
        // tab fragments must not be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.get().isFinishing)
    }

    @Test
    fun viewAllLoadsEachTabWhenFirstOpenedAndFiltersByType() {
        val dashboard = signIn("80001001", "123456")
        dashboard.viewALlVouchers(View(dashboard))
        idle()
        val all = screen(dashboard) as ViewAll_Vouchers
        val v = all.requireView()
        val tabs = v.findViewById<TabLayout>(R.id.myVoucher_layout)
        assertEquals(listOf("Active", "Redeemed", "Transferred"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        // Each row shows three texts. Keeping the indices where i % 3 < 2 keeps title and count:
        // [t0,c0,x0,t1,c1,x1] becomes [t0,c0,t1,c1].
        assertEquals(listOf("S\$50 dining credit", "3", "One complimentary room night", "1"), page(all).filterIndexed { i, _ -> i % 3 < 2 })
        assertEquals("Total vouchers:  4", text(v, R.id.totalVouchersTxt))
        // The Redeemed tab is not opened yet and already shows "No records found". Its data loads
        // only when the tab is first selected.
        assertTrue(shown(ALLVoucherTabsHolder[1].requireView()).contains("No records found"))

        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("S\$50 dining credit", "1"), page(all).take(2))
        assertEquals("Total vouchers:  1", text(v, R.id.totalVouchersTxt))
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(listOf("No records found"), page(all))
        assertEquals("Total vouchers:  0", text(v, R.id.totalVouchersTxt))

        tabs.getTabAt(0)!!.select()
        // Spinner position 2 filters the active tab down to the room-night voucher.
        v.findViewById<Spinner>(R.id.categorySpinner).setSelection(2)
        idle()
        assertEquals(listOf("One complimentary room night", "1"), page(all).take(2))
        assertEquals("Total vouchers:  1", text(v, R.id.totalVouchersTxt))
    }

    @Test
    fun detailOpenedFromAllVouchersGoesBackToTheList() {
        val dashboard = signIn("80001001", "123456")
        dashboard.viewALlVouchers(View(dashboard))
        idle()
        // Tapping the first row of the tab in front opens its detail page. Back must return to the
        // list with its data still shown.
        tap((screen(dashboard) as ViewAll_Vouchers).selectedTab!!.requireView().findViewById(R.id.vs_type_list_view), 0)
        assertTrue(screen(dashboard) is VoucherDetailPage)
        dashboard.onBackPressed()
        idle()
        assertEquals(listOf("S\$50 dining credit", "3"), page(screen(dashboard) as ViewAll_Vouchers).take(2))
    }

    @Test
    fun failedTabLoadShowsItsMessage() {
        val dashboard = signIn("80001001", "123456")
        dashboard.viewALlVouchers(View(dashboard))
        idle()
        val v = screen(dashboard).requireView()
        // The failure is set after the first tab has loaded. Each of the other tabs then fails on
        // its first opening and shows the server's message.
        server.account("80001001")!!.addProperty("status", "inactive")
        for (tab in listOf(1, 2)) {
            // Toasts are cleared so that lastToast comes from this tab's load.
            ShadowToast.reset()
            v.findViewById<TabLayout>(R.id.myVoucher_layout).getTabAt(tab)!!.select()
            idle()
            assertEquals("Customer not found.", lastToast())
        }
    }

    @Test
    fun detailShowsTermsAndTheButtonsTheVoucherAllows() {
        val dashboard = signIn("80001001", "123456")
        val dining = openVoucher(dashboard, 0).requireView()
        // The third text (index 2) is the validity date, which changes with the day, so it is
        // dropped.
        assertEquals(listOf("S\$50 dining credit", "Valid until", "Active", "3", "S\$50 dining credit", "Terms & conditions",
            "Valid at all restaurants and bars. Not valid with other offers.", "Redeem", "Transfer voucher"), shown(dining).filterIndexed { i, _ -> i != 2 })
        assertTrue(dining.findViewById<View>(R.id.voucherTransferButton).isEnabled)
    }

    @Test
    fun detailButtonsFollowTheVoucher() {
        val dashboard = signIn("80001001", "123456")
        // not transferable: no transfer button
        val stay = openVoucher(dashboard, 1).requireView()
        assertTrue(stay.findViewById<View>(R.id.voucherRedeemButton).isShown)
        assertFalse(stay.findViewById<View>(R.id.voucherTransferButton).isShown)
        // expired, none left: both dimmed and off
        val spa = openVoucher(dashboard, 2).requireView()
        assertFalse(spa.findViewById<View>(R.id.voucherRedeemButton).isEnabled)
        assertFalse(spa.findViewById<View>(R.id.voucherTransferButton).isEnabled)
        // opened from the redeemed tab of "view all": no buttons
        dashboard.viewALlVouchers(View(dashboard))
        idle()
        (screen(dashboard) as ViewAll_Vouchers).requireView().findViewById<TabLayout>(R.id.myVoucher_layout).getTabAt(1)!!.select()
        idle()
        // Row 0 of the Redeemed tab opens a detail page that hides bottomBtns but still shows the
        // terms.
        tap(ALLVoucherTabsHolder[1].requireView().findViewById(R.id.vs_type_list_view), 0)
        val redeemed = screen(dashboard) as VoucherDetailPage
        assertFalse(redeemed.requireView().findViewById<View>(R.id.bottomBtns).isShown)
        assertTrue(shown(redeemed.requireView()).contains("Valid at all restaurants and bars. Not valid with other offers."))
    }

    @Test
    fun redeemShowsTheCodeAsQrAndUsesTheVouchersUp() {
        val dashboard = signIn("80001001", "123456")
        // 411001 is the outlet PIN of Jade Court. Quantity position 1 means 2 vouchers, as the
        // dialog confirms.
        val form = redeemForm(dashboard, 0, "123456", "411001")
        form.findViewById<Spinner>(R.id.txtQuantity).setSelection(1)
        click(form, R.id.redeemVoucherBtn)
        assertTrue(shown(dialog()).contains("You are about to redeem 2 vouchers"))
        click(dialog(), R.id.dialogLoginBtn)

        val done = (screen(dashboard) as RedeemVocucherCongratulation).requireView()
        val code = text(done, R.id.voucherCode)
        assertTrue(code.matches(Regex("RD\\d{8}")))
        assertEquals("'2' vouchers \"S\$50 dining credit\" at Jade Court, Harbourfront Grand Hotel", text(done, R.id.voucherNameTxt))
        // The date is two digits, a three-letter month and a four-digit year, and the time is
        // hh:mm with AM or PM.
        assertTrue(text(done, R.id.voucherDate).matches(Regex("\\d\\d/\\w{3}/\\d{4}")))
        assertTrue(text(done, R.id.voucherTime).matches(Regex("\\d\\d:\\d\\d [AP]M")))
        val qr = (done.findViewById<ImageView>(R.id.voucherQRCode).drawable as BitmapDrawable).bitmap
        assertEquals(code, decode(qr))
        // V3001 goes from [3,1,0] to [1,3,0]: the two vouchers redeemed move from active to
        // redeemed.
        assertEquals(listOf(1, 3, 0), counts("80001001", "V3001"))
    }

    fun decode(b: Bitmap): String {
        // The pixels are copied row by row (stride = width). ZXing then binarizes them and reads
        // the QR code, the same way as decodeQr in ShellTest.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun redeemRefusesEmptyFieldsAndWrongPins() {
        val dashboard = signIn("80001001", "123456")
        // Each key is voucher position, PIN and outlet PIN. The stay voucher at position 1 is
        // refused at this outlet.
        val expect = mapOf(
            listOf(0, "", "411001") to "Enter your PIN",
            listOf(0, "123456", "") to "Please enter the outlet PIN.",
            listOf(0, "654321", "411001") to "Incorrect PIN.",
            listOf(0, "123456", "499999") to "Outlet not found. Please check the outlet PIN.",
            listOf(1, "123456", "411001") to "This voucher cannot be redeemed.")
        for ((entry, message) in expect) {
            val form = redeemForm(dashboard, entry[0] as Int, entry[1] as String, entry[2] as String)
            click(form, R.id.redeemVoucherBtn)
            // The confirmation dialog appears only when the form passes its own checks. Clicking
            // through it when present lets server refusals show as toasts.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.dialogLoginBtn)?.performClick()
            idle()
            assertEquals(entry.toString(), message, lastToast())
            assertTrue(screen(dashboard) is RedeemVoucherStep1)
        }
        // After every refusal, neither voucher's counts have changed.
        assertEquals(listOf(3, 1, 0), counts("80001001", "V3001"))
        assertEquals(listOf(1, 0, 0), counts("80001001", "V3002"))
    }
}
