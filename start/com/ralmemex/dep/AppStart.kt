/*
 * The app's start here: Robolectric is its host. Starts the stand-in server of stubs/, points the app at it, and
 * opens the launcher activity that the manifest names, created as Android creates it. Prints the texts visible on
 * the screen (the activity and any dialog over it) and, where Robolectric's native graphics run, writes a PNG of it.
 * Run by start.sh (surefire, -Dtest=AppStart); not a test.
 */
package com.ralmemex.dep

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StubServer.start()
        System.setProperty("api.base.url", server.url())
        System.getProperty("start.serverVersion")?.takeIf { it.isNotEmpty() }?.let { server.setVersion(it) }
        try {
            // Android creates the manifest's content providers (Firebase's init) as the process starts; Robolectric doesn't
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
            }
            val context = app
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activity = Robolectric.buildActivity(
                Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java), launcher
            ).setup().get()
            for (i in 0..50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            println("== launcher activity: ${activity.javaClass.name}")
            printTexts(activity.window.decorView)
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog:"); printTexts(it.window!!.decorView) }
            val root = activity.window.decorView
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE" && root.width > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val png = File("target/start-screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screen drawn to ${png.absolutePath}")
            }
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
