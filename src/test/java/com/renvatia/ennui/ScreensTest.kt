/*
 * Starts the smaller screens under Robolectric and checks what they show: the about screen's
 * layout, the exercise screen's extras and image, and the web screen's loaded url and its link
 * handling through WebLinkClient.
 */
package com.renvatia.ennui

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.AppTest
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ScreensTest : AppTest() {

    @Test
    fun aboutShowsTheAboutUsLayout() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The first child of android.R.id.content is the root of the layout set on the activity.
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        assertTrue(content.getChildAt(0) is FakeBoldTextView)
        // app_name is the only visible text in the whole layout.
        assertEquals(listOf(activity.getString(R.string.app_name)), textsOf(content))
    }

    // fake bold lives in the native Paint, which only Robolectric's native graphics keeps
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fakeBoldTextViewDrawsItsTextBold() {
        // Built directly with no attributes, so the bold comes from the class itself, not from a
        // layout.
        assertTrue(FakeBoldTextView(app, null).paint.isFakeBoldText)
    }

    @Test
    fun exerciseShowsItsExtrasLoadsTheImageAndGoesBack() {
        val file = File(app.cacheDir, "move.png")
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        val intent = Intent(app, ExerciseActivity::class.java)
            .putExtra("title", "深蹲").putExtra("desc", "双脚与肩同宽").putExtra("img", Uri.fromFile(file).toString())
        val activity = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()

        assertEquals("深蹲", activity.findViewById<TextView>(R.id.exercise_title).text.toString())
        assertEquals("双脚与肩同宽", activity.findViewById<TextView>(R.id.exercise_tv_desc).text.toString())
        val imageView = activity.findViewById<ImageView>(R.id.exercise_iv)
        // The image is set only after loading, so the test waits until the view has a drawable.
        awaitMain { imageView.drawable != null }

        activity.findViewById<ImageView>(R.id.exercise_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webLoadsTheUrlAndConfiguresTheView() {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "https://example.org/a")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.web)

        // lastLoadedUrl records the last url passed to loadUrl on this view.
        assertEquals("https://example.org/a", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun webWithoutUrlStaysBlank() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get().findViewById<WebView>(R.id.web)
        // Without a url extra loadUrl is never called.
        assertNull(shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun onlyHttpsLinksAreLoadedInTheView() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get().findViewById<WebView>(R.id.web)
        // The client is created on its own and tried against a view that has loaded nothing yet,
        // so any url recorded comes from the client.
        val client = WebActivity.WebLinkClient()

        // An http link gives false and the client loads nothing itself; an https link gives true
        // and is loaded into the same view.
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://example.org/b")))
        assertNull(shadowOf(web).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.org/c")))
        assertEquals("https://example.org/c", shadowOf(web).lastLoadedUrl)
    }

    /**
     * A fixed request, a main-frame GET with a gesture, no redirect and no headers, in which only
     * the url varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
