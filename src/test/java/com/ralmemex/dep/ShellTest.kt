package com.ralmemex.dep

import com.ralmemex.dep.util.AppData
import com.ralmemex.dep.view.ActivityWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ShellTest : AppTestBase() {
    @Test
    fun startShowsWelcomeSlides() {
        val welcome = Robolectric.buildActivity(ActivityWelcome::class.java).setup().get()
        idle()
        assertEquals(3, welcome.layouts.size)
        assertEquals(3, welcome.dotsLayout.childCount)
    }

    @Test
    fun memberSignsIn() {
        val dashboard = signIn("80001001", "123456")
        val appData = AppData(dashboard)
        assertTrue(appData.checkLoggedIn())
        assertTrue(appData.isMember())
    }
}
