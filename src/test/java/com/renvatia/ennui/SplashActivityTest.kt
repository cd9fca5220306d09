/*
 * Drives the splash screen's consent step. A first start shows the agreement dialog: its agree
 * button stores agree in the sp_data preferences and opens MainActivity, while disagree closes
 * without doing either. A stored agree skips the dialog.
 */
package com.renvatia.ennui

import android.content.Context
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest

class SplashActivityTest : AppTest() {

    private val prefs get() = app.getSharedPreferences("sp_data", Context.MODE_PRIVATE)

    @Test
    fun agreeingStoresConsentOpensTheMainScreenAndClosesTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Agree is clicked on the dialog shown during setup, then its effects are checked.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.agreement_agree).performClick()

        assertTrue(prefs.getBoolean("agree", false))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingStoresNothingAndClosesTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.agreement_disagree).performClick()

        // Disagreeing leaves the key absent rather than stored as false.
        assertFalse(prefs.contains("agree"))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun storedConsentOpensTheMainScreen() {
        // commit writes before the splash is built, so the stored consent is already there when it
        // starts.
        prefs.edit().putBoolean("agree", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // With consent stored no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
