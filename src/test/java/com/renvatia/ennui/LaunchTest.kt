/*
 * Finds the launcher activity through the package manager, so the test follows whatever activity
 * the manifest marks for launch, then checks the dialog's visible texts.
 */
package com.renvatia.ennui

import android.content.Intent
import android.widget.Button
import app.main.ui.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest

/**
 * The app's start: the launcher activity, found in the manifest as Android finds it, is started
 * and what its screen shows is printed. On a first start that is the agreement dialog.
 */
class LaunchTest : AppTest() {

    @Test
    fun firstStartShowsTheAgreementDialog() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws if the launcher class is not an Activity, so a wrong manifest entry
        // fails here rather than later.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AgreementDialog && dialog.isShowing)
        val shown = textsOf(dialog.window!!.decorView)
        println("Started ${activity.javaClass.name}; the screen shows:")
        shown.forEach { println("  | $it") }
        // textsOf skips hidden views and the list is compared whole, so the order matters and no
        // other text may show.
        assertEquals(listOf("请阅读并同意《用户协议》和《隐私政策》后开始使用。", "不同意", "同意"), shown)
        assertTrue(dialog.findViewById<Button>(R.id.agreement_agree).isShown)
    }
}
