package com.ralmemex.dep

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.android.material.textfield.TextInputEditText
import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.view.DashboardContainer
import com.ralmemex.dep.view.LoginActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The job tests' set-up: the stand-in server of stubs/ with the app pointed at it; the app's server calls run on its own threads. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        System.setProperty("api.base.url", server.url())
        // Android creates the manifest's content providers (Firebase's init) as the process starts; Robolectric doesn't
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        // A device has an ANDROID_ID; Robolectric's host has none until one is set
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // A fresh install starts in Chinese; the tests compare English texts, so English is chosen as Settings stores it
        AppData(app).run { setLanguageId("9"); setLocalLang("en") }
    }

    @After
    fun stopServer() {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * Runs the main looper's work, then lets time pass as for a user, so the screens' short timers (60 ms) run too,
     * until the app's server calls (its RxJava threads) have ended and their answers have been handled.
     */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3) { looper.idle() }
        Thread.sleep(150)
        repeat(2) { looper.idle() }
        val end = System.currentTimeMillis() + 10_000
        while ((Thread.getAllStackTraces().keys.any { it.name.startsWith("RxNewThreadScheduler") } || !looper.isIdle) &&
            System.currentTimeMillis() < end) {
            Thread.sleep(20)
            looper.idle()
        }
    }

    /** Signs in on the app's own sign-in screen; returns the activity it went on to (the dashboard). */
    fun signIn(card: String, pin: String): DashboardContainer {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextInputEditText>(R.id.cardTxt).setText(card)
        login.findViewById<TextInputEditText>(R.id.passwordTxt).setText(pin)
        login.findViewById<View>(R.id.loginBtn).performClick()
        idle()
        return startNext(login) as DashboardContainer
    }

    /** Creates the activity that [from] started, as Android would. */
    fun startNext(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get().also { idle() }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
}
