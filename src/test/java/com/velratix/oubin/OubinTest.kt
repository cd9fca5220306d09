/*
 * Covers the oubin screens and views. The permission statement activity shows its text, listens on
 * the default EventBus while alive and closes on a PermissionEvent or an outside touch.
 * CommonWebAct loads its url in a single web fragment. An error view and a loading view wire up
 * their children in onFinishInflate.
 */
package com.velratix.oubin

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.renvatia.ennui.R
import com.velratix.oubin.utils.PermissionStatementActivity
import com.velratix.oubin.web.CommonWebAct
import com.velratix.oubin.web.view.CommonErrorView
import com.velratix.oubin.web.view.CommonPageLoading
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

class OubinTest : AppTest() {

    /**
     * Returns the controller rather than the activity, so a test can also drive pause, stop and
     * destroy; a null content leaves the extra out.
     */
    private fun statement(content: String?) = Robolectric.buildActivity(
        PermissionStatementActivity::class.java,
        Intent().apply { content?.let { putExtra("intent_content", it) } }
    ).setup()

    @Test
    fun statementShowsItsTextAndClosesOnAPermissionEvent() {
        val activity = statement("需要相机权限用于拍照").get()
        assertEquals("需要相机权限用于拍照", activity.findViewById<TextView>(R.id.text).text.toString())
        assertTrue(EventBus.getDefault().isRegistered(activity))

        // The event reaches the activity before the next line, which checks that it finishes.
        EventBus.getDefault().post(PermissionStatementActivity.PermissionEvent())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun statementWithoutContentKeepsTheLayoutText() {
        // An empty content counts as none: the text from the layout stays.
        val activity = statement("").get()
        assertEquals(activity.getString(R.string.permission_statement_default), activity.findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun aTouchOutsideClosesTheStatementAndClosingUnregistersIt() {
        val controller = statement("x")
        val activity = controller.get()
        val now = SystemClock.uptimeMillis()
        // ACTION_OUTSIDE is the touch an activity gets when a tap lands outside its window.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertTrue(activity.isFinishing)

        // After destroy the activity is off the bus, so the post below reaches no subscriber and
        // must simply not fail.
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(activity))
        EventBus.getDefault().post(PermissionStatementActivity.PermissionEvent())
    }

    @Test
    fun commonWebShowsTheUrlInItsFragment() {
        val activity = Robolectric.buildActivity(CommonWebAct::class.java, Intent().putExtra("url", "https://example.org/help")).setup().get()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        // The fragment's view is the WebView itself.
        val web = activity.webFragment!!.view as WebView
        assertEquals("https://example.org/help", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun commonWebWithoutUrlLoadsNothing() {
        val activity = Robolectric.buildActivity(CommonWebAct::class.java).setup().get()
        assertNull(shadowOf(activity.webFragment!!.view as WebView).lastLoadedUrl)
    }

    @Test
    fun errorViewHandsItsRefreshClickToTheListener() {
        val errorView = CommonErrorView(app, null)
        // The view is built without its layout, so the refresh button is added by hand and
        // onFinishInflate is called as inflation would, letting the view find the button by id.
        errorView.addView(TextView(app).apply { id = R.id.btn_refresh })
        errorView.onFinishInflate()
        var clicked = false
        errorView.setRefrshBtClickListner { clicked = true }

        errorView.findViewById<View>(R.id.btn_refresh).performClick()
        assertTrue(clicked)
    }

    @Test
    fun pageLoadingIsSquareAndRunsItsAnimationOnlyWhileShown() {
        val loading = CommonPageLoading(app, null)
        // Two 100 ms frames make it a real animation whose running state can be checked.
        val animation = AnimationDrawable().apply { addFrame(ColorDrawable(0), 100); addFrame(ColorDrawable(-1), 100) }
        val image = ImageView(app).apply { id = R.id.sceneadsdk_loading_view; background = animation }
        loading.addView(image)
        loading.onFinishInflate()
        // Asked for an exact 500 by 300, the loading view still measures square, at the
        // sceneadsdk_progress_loading_bg_width size.
        loading.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        val size = app.resources.getDimensionPixelOffset(R.dimen.sceneadsdk_progress_loading_bg_width)
        assertEquals(listOf(size, size), listOf(loading.measuredWidth, loading.measuredHeight))

        loading.visibility = View.VISIBLE
        assertTrue(animation.isRunning)
        // Hiding the view stops the animation and hides the image too; showing it again shows the
        // image even when it has no background.
        loading.visibility = View.GONE
        assertFalse(animation.isRunning)
        assertEquals(View.GONE, image.visibility)

        image.background = null
        loading.visibility = View.VISIBLE
        assertEquals(View.VISIBLE, image.visibility)
    }
}
