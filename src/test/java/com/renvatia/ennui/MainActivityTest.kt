/*
 * Starts MainActivity under Robolectric to check two things. First, the tab bar drives a
 * ViewPager2 whose pages are created and dropped as tabs change, and each tab's title colour and
 * icon resource follow the selection. Second, a picked image coming back under request code 131 is
 * decoded and handed to ImageCallbackHolder.callback.
 */
package com.renvatia.ennui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.main.ui.TabItems
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import picker.image.result.callback.ImageCallbackHolder
import testsupport.AppTest
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class MainActivityTest : AppTest() {

    /**
     * Set by the callback under test; null means nothing was delivered.
     */
    private var received: Bitmap? = null

    @After
    fun dropCallback() {
        // The callback sits in a holder that outlives the test, so it is cleared to keep a later
        // test from writing into this instance.
        ImageCallbackHolder.callback = null
    }

    private fun tabText(tab: TabLayout.Tab) = tab.customView!!.findViewById<TextView>(R.id.tab_text)

    /**
     * Reads the resource id the tab icon was created from, to compare with TabItems' icon lists.
     */
    private fun tabIconRes(tab: TabLayout.Tab) =
        shadowOf(tab.customView!!.findViewById<ImageView>(R.id.tab_icon).drawable).createdFromResId

    @Test
    fun selectingATabShowsItsPageAndSwitchesTheTabLooks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(TabItems.tabs, (0 until tabs.tabCount).map { tabText(tabs.getTabAt(it)!!).text.toString() })
        // Swiping is off, so pages change only through the tabs.
        assertFalse(pager.isUserInputEnabled)
        assertEquals(activity.getColor(R.color.main_tab_color_selected), tabText(tabs.getTabAt(0)!!).currentTextColor)

        tabs.getTabAt(2)!!.select()
        // The page switch and its fragment transactions run on the main looper, so it is idled
        // before checking.
        shadowOf(activity.mainLooper).idle()

        assertEquals(2, pager.currentItem)
        // The resumed fragment is the page on screen; each page is a bare TextView showing its tab
        // title.
        val page = activity.supportFragmentManager.fragments.first { it.isResumed }
        assertEquals(TabItems.tabs[2], (page.view as TextView).text)
        assertEquals(activity.getColor(R.color.main_tab_color_selected), tabText(tabs.getTabAt(2)!!).currentTextColor)
        assertEquals(TabItems.selectedIcons[2], tabIconRes(tabs.getTabAt(2)!!))
        assertEquals(activity.getColor(R.color.main_tab_color_normal), tabText(tabs.getTabAt(0)!!).currentTextColor)
        assertEquals(TabItems.normalIcons[0], tabIconRes(tabs.getTabAt(0)!!))

        // The first page is kept by reference before moving three tabs away, far enough that the
        // pager removes it.
        val home = activity.supportFragmentManager.fragments.first { it.view?.let { v -> (v as TextView).text } == TabItems.tabs[0] }
        tabs.getTabAt(3)!!.select()
        shadowOf(activity.mainLooper).idle()
        assertFalse("the first page was removed", home.isAdded)
        tabs.getTabAt(0)!!.select()
        shadowOf(activity.mainLooper).idle()
        val again = activity.supportFragmentManager.fragments.first { it.isResumed }
        assertEquals(TabItems.tabs[0], (again.view as TextView).text)
        // Coming back builds a new fragment, so nothing stored in a page's fragment survives its
        // removal.
        assertNotSame("a removed page comes back as a new fragment", home, again)
    }

    @Test
    fun pickedImageIsDecodedForTheCallback() {
        // Width and height differ, 3 by 2, so a swapped decode would show in the checks below.
        val image = BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val uri = Uri.parse("content://media/picked/1")
        // The resolver serves these PNG bytes for the uri, as a content provider would for a
        // picked image.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        ImageCallbackHolder.callback = picker.image.result.callback.ImageCallback { received = it }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pick = Intent(Intent.ACTION_PICK)

        // Four results in turn: a good image under request 7, a cancel with no data, an OK with no
        // uri, and finally an OK with the uri under 131. Only the last one reaches the callback.
        activity.startActivityForResult(pick, 7)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        assertNull("only request 131 is decoded", received)
        activity.startActivityForResult(pick, 131)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertNull("no data: nothing happens", received)
        activity.startActivityForResult(pick, 131)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent())
        assertNull("no image: ignored", received)
        activity.startActivityForResult(pick, 131)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))

        assertNotNull(received)
        assertEquals(3, received!!.width)
        assertEquals(2, received!!.height)
    }
}
