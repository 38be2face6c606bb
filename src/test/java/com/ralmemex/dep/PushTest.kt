/*
 * Feeds data messages straight to MyFirebaseMessagingService.onMessageReceived, takes the
 * notification it posts, and launches DashboardContainer with that notification's content intent
 * to see which screen opens. Each test first runs usedBefore, since the tests expect the
 * notification channel and the stored menu to exist. push compares the posted notifications before
 * and after by identity to pick out the one new notification. Later messages go to the already
 * running dashboard as new intents, so both a cold start and a running app are covered.
 */
package com.ralmemex.dep

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.RemoteMessage
import com.ralmemex.dep.fragments.FaqsAndNotications_Notifications
import com.ralmemex.dep.fragments.MemberOffersDetail
import com.ralmemex.dep.fragments.NotificationDetails
import com.ralmemex.dep.util.MyFirebaseMessagingService
import com.ralmemex.dep.view.ActivityWelcome
import com.ralmemex.dep.view.DashboardContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J28: a push message as Firebase's server delivers it, the notification it posts, and where opening it leads. */
class PushTest : AppTestBase() {
    /** Hands the message to the app's messaging service; returns the notification it posted. */
    private fun push(vararg data: Pair<String, String>): Notification {
        val posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val before = posted.allNotifications
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The builder needs a recipient address; only the data map matters to the service.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data.toMap()).build())
        idle()
        // Identity comparison picks the new notification; single fails if none or more than one
        // was posted.
        return posted.allNotifications.single { n -> before.none { it === n } }
    }

    /**
     * The intent wrapped in the notification's PendingIntent, which the tests launch as tapping
     * would.
     */
    private fun opened(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    private fun screen(d: DashboardContainer): Fragment? = d.supportFragmentManager.findFragmentById(R.id.main_content)

    /** The app as a user left it: started once (its channel made, its menu stored). */
    private fun usedBefore() {
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        idle()
        // Skipping the welcome screen and starting the next activity runs the app's first-start
        // work.
        welcome.btnSkip.performClick()
        startNext(welcome)
    }

    @Test
    fun pushPostsANotificationThatOpensItsDetail() {
        usedBefore()
        val notification = push("notificationType" to "7", "title" to "Welcome to Gold", "body" to "Your card is now Gold.",
            "hotelName" to "Harbourfront Grand Hotel", "fullDesc" to "20% off dining at every hotel.", "createdOn" to "2026-12-01 12:30:00")
        assertEquals("GMS_APP_NOTIFICATIONS", notification.channelId)
        // The channel must already exist on the manager for the notification to show.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        assertEquals("Welcome to Gold", shadowOf(notification).contentTitle)
        assertEquals("Your card is now Gold.", shadowOf(notification).contentText)
        val shell = Robolectric.buildActivity(DashboardContainer::class.java, opened(notification)).setup().get()
        idle()
        val view = (screen(shell) as NotificationDetails).requireView()
        assertEquals("Welcome to Gold", view.findViewById<TextView>(R.id.title).text.toString())
        // The createdOn day shows as day/month abbreviation/year after the hotel name and " | ",
        // and its time in 12-hour form below.
        assertEquals("Harbourfront Grand Hotel | 01/Dec/2026", view.findViewById<TextView>(R.id.hotelName).text.toString())
        assertEquals("12:30 PM", view.findViewById<TextView>(R.id.textTxt).text.toString())
    }

    @Test
    fun offerPushesOpenTheOfferAndOthersTheList() {
        usedBefore()
        // Type 6 with an orderId opens that offer's detail on a cold start.
        val offer = opened(push("notificationType" to "6", "title" to "Dim Sum Weekends", "orderId" to "F1"))
        val shell = Robolectric.buildActivity(DashboardContainer::class.java, offer).setup()
        idle()
        assertTrue(screen(shell.get()) is MemberOffersDetail)
        assertEquals("Dim Sum Weekends", screen(shell.get())!!.requireView().findViewById<TextView>(R.id.offerTitle).text.toString())
        // the app is open already: the notification comes to it as a new intent
        shell.newIntent(opened(push("notificationType" to "3", "title" to "News")))
        idle()
        assertTrue(screen(shell.get()) is FaqsAndNotications_Notifications)
        // Type 1 with an orderId also opens the offer's detail.
        shell.newIntent(opened(push("notificationType" to "1", "title" to "Dim Sum Weekends", "orderId" to "F1")))
        idle()
        assertTrue(screen(shell.get()) is MemberOffersDetail)
    }
}
