/*
 * Robolectric tests for AboutActivity. Each test builds and sets up the activity, clicks its
 * views, and checks finishing, started intents, toasts, view visibility and the clipboard. The tap
 * test walks through a countdown on the app name: taps that only toast come before the tap that
 * reveals the info, and a click on the revealed info copies its whole text.
 */
package com.midaza.shortvideo.greathit

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.midaza.shortvideo.greathit.activity.AboutActivity
import com.xm.ark.base.services.ModuleService
import com.xm.ark.support.functions.FunctionEntrance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

class AboutActivityTest : AppTest() {

    /**
     * The clipboard is looked up again on every use through the application context, so it sees
     * whatever clip the activity has set.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun start() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun showsTheVersionAndBackCloses() {
        val activity = start()
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.about_app_version).text.toString())
        activity.findViewById<View>(R.id.about_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreementAndPrivacyRowsOpenTheirPages() {
        val activity = start()
        activity.findViewById<View>(R.id.about_proto).performClick()
        // nextStartedActivity takes the oldest recorded start off Robolectric's queue, so the
        // second click's intent is read by a second call.
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, agreement.action)
        assertEquals(FunctionEntrance.AGREEMENT_URL, agreement.dataString)

        activity.findViewById<View>(R.id.about_privacy).performClick()
        assertEquals(FunctionEntrance.POLICY_URL, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun tappingTheNameCountsDownThenShowsTheInfoWhichCopies() {
        val activity = start()
        val name = activity.findViewById<View>(R.id.about_app_name)
        val info = activity.findViewById<TextView>(R.id.app_info)
        // The first four taps toast nothing. Taps five, six and seven toast a remaining count of
        // 3, 2 and 1, so only the fifth and seventh are asserted.
        repeat(4) { name.performClick() }
        assertNull(latestToast())
        name.performClick()
        assertEquals("还有3展示设备信息", latestToast())
        repeat(2) { name.performClick() }
        assertEquals("还有1展示设备信息", latestToast())
        // The eighth tap still leaves the info hidden; it becomes visible only on the ninth.
        name.performClick()
        assertEquals(View.GONE, info.visibility)

        name.performClick()
        assertEquals(View.VISIBLE, info.visibility)
        val text = info.text.toString()
        // The expected prefix holds the channel value twice, then the activity channel and a
        // device entry. The text must end with the SDK version followed by a space, so the test
        // app's meta-data must match these values.
        assertTrue(text, text.startsWith("渠道：official===official 活动渠道：organic 设备:"))
        assertTrue(text, text.endsWith("sdk版本:${ModuleService.STAND_IN_VERSION} "))

        info.performClick()
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", latestToast())
    }

    @Test
    fun emptyInfoCopiesNothing() {
        // When the info was never revealed, its text is empty, and a click on it must neither set
        // a clip nor toast.
        start().findViewById<View>(R.id.app_info).performClick()
        assertFalse(clipboard.hasPrimaryClip())
        assertNull(latestToast())
    }
}
