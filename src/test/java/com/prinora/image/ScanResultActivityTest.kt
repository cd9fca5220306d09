/*
 * Each test builds the scan result screen through Robolectric from an Intent whose extras choose
 * its heading, icon, panel and confirm action, then reads the views through the activity's
 * binding. Pictures are drawn with AWT and written as PNG files to the cache dir, so the screen
 * decodes a real file. Analysis results appear only after background work, so tests poll with
 * awaitMain before reading them. Later steps click through to dialogs, the clipboard, a toast or a
 * restarted camera screen and check whether the activity finishes.
 */
package com.prinora.image

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.prinora.image.fragment.ScanCameraActivity
import com.prinora.image.fragment.ScanResultActivity
import com.renvatia.ennui.R
import modules.imaging.scan.dialog.MeasureErrorDialog
import modules.imaging.scan.dialog.SimilarityTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// real image decoding: legacy graphics decodes any file, even a missing one
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanResultActivityTest : AppTest() {

    /**
     * Paints a white width by height canvas (60 by 40, 2400 pixels, by default), lets draw paint
     * over it, writes it as PNG into the cache dir under name and returns that file's path. A draw
     * that does nothing leaves an all-white picture.
     */
    private fun picture(name: String, width: Int = 60, height: Int = 40, draw: (BufferedImage) -> Unit): String {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, width, height) }
        draw(image)
        return File(app.cacheDir, name).also { ImageIO.write(image, "png", it) }.path
    }

    /**
     * A null argument leaves its extra out of the Intent altogether, so the screen sees it as
     * missing. The extras block runs last and can add or overwrite keys. setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private fun open(filePath: String?, scanType: String?, scanTypeText: String?, extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(ScanResultActivity::class.java, Intent().apply {
            filePath?.let { putExtra("filePath", it) }
            scanType?.let { putExtra("scanType", it) }
            scanTypeText?.let { putExtra("scanTypeText", it) }
            extras()
        }).setup().get()

    private fun visible(view: View) = view.visibility == View.VISIBLE

    /**
     * createdFromResId gives the resource id the drawable was loaded from, so the icon can be
     * compared with an R.mipmap id.
     */
    private fun iconOf(activity: ScanResultActivity) = shadowOf(activity.binding.ivScanType.drawable).createdFromResId

    @Test
    fun countShowsTheNumberOfSeparateDarkObjects() {
        // Three black shapes that never touch: an 8 by 8 square over columns 2 to 9, a 6 by 6
        // square over columns 20 to 25 and a 12-pixel circle over columns 40 to 51. That makes
        // three separate objects, the count expected below.
        val path = picture("three.png") { image ->
            image.createGraphics().apply { color = Color.BLACK; fillRect(2, 2, 8, 8); fillRect(20, 5, 6, 6); fillOval(40, 20, 12, 12) }
        }
        val activity = open(path, "count", "物体计数")
        // The expected heading is not the passed scanTypeText with 结果 added (物体计数 gives 计数识别结果),
        // so it is pinned per scanType.
        assertEquals("计数识别结果", activity.binding.tvScanType.text.toString())
        // These labels are checked right after setup, before any analysis has finished.
        assertEquals("未扫到相关物体", activity.binding.tvNoScanTitle.text.toString())
        assertEquals(R.mipmap.ic_scan_count, iconOf(activity))
        assertTrue(visible(activity.binding.clCount))

        awaitMain { activity.binding.tvCount.text.isNotEmpty() }
        assertEquals("3", activity.binding.tvCount.text.toString())
        assertFalse(visible(activity.binding.tvNoScanTitle))
    }

    @Test
    fun plantNamesTheDominantColourAndItsShareAndTheTipKeepsTheScreen() {
        // Green covers 45 of the 60 columns at full height, 1800 of 2400 pixels, which is the 75%
        // expected below; the rest stays white.
        val path = picture("leaf.png") { image -> image.createGraphics().apply { color = Color(40, 160, 60); fillRect(0, 0, 45, 40) } }
        val activity = open(path, "plant", "植物识别")
        assertEquals("植物识别结果", activity.binding.tvScanType.text.toString())
        assertEquals("未扫到相关植物", activity.binding.tvNoScanTitle.text.toString())
        assertEquals(R.mipmap.ic_scan_plant, iconOf(activity))
        assertTrue(visible(activity.binding.clDefault))

        awaitMain { activity.binding.tvDefaultName.text.isNotEmpty() }
        assertEquals("绿色", activity.binding.tvDefaultName.text.toString())
        assertEquals("75%", activity.binding.tvDefaultSimilarity.text.toString())

        // The tip only opens a dialog over the screen; the confirm button is what closes it.
        activity.binding.tvDefaultSimilarityText.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is SimilarityTipDialog)
        assertFalse(activity.isFinishing)
        activity.binding.tvResultConfirm.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnreadablePictureIsNothingFound() {
        // Three bytes are no PNG, so decoding fails and the screen falls back to its nothing-found
        // state with the car panel hidden.
        val path = File(app.cacheDir, "broken.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
        val activity = open(path, "car", "车型识别")
        assertEquals(R.mipmap.ic_scan_car, iconOf(activity))

        awaitMain { visible(activity.binding.tvNoScanTitle) }
        assertFalse(visible(activity.binding.clCar))
        assertEquals("未扫到相关车型", activity.binding.tvNoScanTitle.text.toString())
    }

    @Test
    fun textShowsTheWordsReadAndCopyCopiesThemAndCloses() {
        // An all-white picture holds no text to read, so the text type also ends in the
        // nothing-found state.
        val blank = open(picture("blank.png") {}, "text", "文字识别")
        awaitMain { visible(blank.binding.tvNoScanTitle) }
        assertEquals("未扫到相关文字", blank.binding.tvNoScanTitle.text.toString())

        // A 300 by 80 canvas with the words in a 40-pixel sans-serif font, baseline at 55, so they
        // fit inside the picture.
        val path = picture("page.png", 300, 80) { image ->
            image.createGraphics().apply { color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 40); drawString("HELLO 2026", 20, 55) }
        }
        val activity = open(path, "text", "文字识别")
        assertEquals("文字识别结果", activity.binding.tvScanType.text.toString())
        // For the text type the confirm button becomes a copy button.
        assertEquals("复制", activity.binding.tvResultConfirm.text.toString())
        awaitMain { activity.binding.tvText.text.isNotEmpty() }
        assertEquals("HELLO 2026", activity.binding.tvText.text.toString())
        assertTrue(visible(activity.binding.clText))

        activity.binding.tvResultConfirm.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("HELLO 2026", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // latestToast runs the main looper first, so a toast posted by the click is already
        // recorded.
        assertEquals("复制成功", latestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resetScanReopensTheCameraForTheSameType() {
        val activity = open(picture("fruit.png") {}, "fruits", "果蔬识别")
        assertEquals(R.mipmap.ic_scan_fruits, iconOf(activity))
        // Only the icon is checked before the click; no analysis result is awaited.
        activity.binding.tvResetScan.performClick()

        // nextStartedActivity returns the Intent of the camera screen the click started.
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(ScanCameraActivity::class.java.name, camera.component!!.className)
        assertEquals("fruits", camera.getStringExtra("scanType"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun measureShowsBothValuesAndRemeasures() {
        // The measure type takes no picture or scanTypeText; the two values come as strings in
        // their own extras and are shown as given.
        val activity = open(null, "distance", null) {
            putExtra("measureDistance", "2.86米")
            putExtra("measureHeight", "1.15米")
        }
        assertEquals("测量识别结果", activity.binding.tvScanType.text.toString())
        assertEquals("重新测量", activity.binding.tvResultConfirm.text.toString())
        assertEquals("2.86米", activity.binding.tvMeasureDistance.text.toString())
        assertEquals("1.15米", activity.binding.tvMeasureHeight.text.toString())
        assertEquals(R.mipmap.ic_scan_measure_distance, iconOf(activity))
        assertTrue(visible(activity.binding.clMeasure) && visible(activity.binding.tvMeasureError))

        activity.binding.tvMeasureError.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is MeasureErrorDialog)
        assertFalse(activity.isFinishing)
        // Here confirm remeasures instead of just closing: it starts the camera screen again for
        // distance and finishes.
        activity.binding.tvResultConfirm.performClick()
        assertEquals("distance", shadowOf(activity).nextStartedActivity.getStringExtra("scanType"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutExtrasNoPanelShowsAndConfirmCloses() {
        // With no extras at all the heading is empty and no result panel shows, yet confirm still
        // closes the screen.
        val activity = open(null, null, null)
        assertEquals("", activity.binding.tvScanType.text.toString())
        assertFalse(listOf(activity.binding.clCar, activity.binding.clText, activity.binding.clDefault, activity.binding.clCount, activity.binding.clMeasure).any { visible(it) })
        activity.binding.tvResultConfirm.performClick()
        assertTrue(activity.isFinishing)
    }
}
