/*
 * Robolectric tests for ScanCameraActivity: the type list, the permission dialog and counter,
 * picking, taking and cropping a picture, the angle-based distance and height measurement, and the
 * flash. start passes the scan type as an intent extra, or no extra at all. answerPermissions
 * replies to whatever request the screen made last, giving every permission the same result.
 * Picked pictures come from a content URI whose stream is registered on the shadow
 * ContentResolver, and test images are encoded with javax.imageio so that real decoding applies.
 * Measurements are driven by feeding orientation sensor events straight to onSensorChanged, with
 * the pitch in values[1].
 */
package com.prinora.image

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.scan.image.adapter.ScanTypeAdapter
import app.scan.image.dialog.HeightInputDialog
import app.scan.image.dialog.MeasureHelpDialog
import app.scan.image.dialog.PermissionDialog
import app.scan.image.listener.CameraResultListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import com.otaliastudios.cameraview.controls.Flash
import com.prinora.image.fragment.ScanCameraActivity
import com.prinora.image.fragment.ScanResultActivity
import com.prinora.image.util.AppPrefs
import com.prinora.image.util.PermissionConstants
import com.renvatia.ennui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import testsupport.AppTest
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

// real image decoding, so that an unreadable picture decodes to nothing
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanCameraActivityTest : AppTest() {

    private val prefs get() = AppPrefs.instance.prefs

    private fun start(scanType: String?): ActivityController<ScanCameraActivity> =
        Robolectric.buildActivity(ScanCameraActivity::class.java, Intent().apply { scanType?.let { putExtra("scanType", it) } }).setup()

    /** Answers the screen's latest permission request; a grant is made first. */
    private fun answerPermissions(activity: ScanCameraActivity, grant: Boolean) {
        // The grant goes on the app's shadow before the callback, so a permission check inside the
        // activity agrees with the result array.
        if (grant) shadowOf(app).grantPermissions(*PermissionConstants.PERMISSIONS)
        val request = shadowOf(activity).lastRequestedPermission
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result array has one entry per requested permission; two requested permissions give
        // two identical entries.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    private fun typeAdapter(activity: ScanCameraActivity) = activity.binding.rvScanType.adapter as ScanTypeAdapter

    /**
     * Only values[1], the pitch, matters to the measurement. With eye height 165 cm, a pitch of
     * -60 yields 165 / tan 30° ≈ 285.8 cm, shown as 2.86.
     */
    private fun pitch(activity: ScanCameraActivity, degrees: Float) = activity.onSensorChanged(
        SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
            .setValues(floatArrayOf(0f, degrees, 0f)).setTimestamp(0).build()
    )

    private fun pickPicture(activity: ScanCameraActivity, bytes: ByteArray, resultCode: Int = Activity.RESULT_OK) {
        // Any content URI will do as long as its stream is registered on the shadow resolver,
        // since the activity reads the picked picture through it.
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        activity.binding.ivChoosePicture.performClick()
        // Picking starts an activity for result with request code 11. The reply is delivered back
        // with the URI as its data and the given result code.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(11, pick.requestCode)
        shadowOf(activity).receiveResult(pick.intent, resultCode, Intent().setData(uri))
    }

    /**
     * A 50 by 50 PNG that really decodes, unlike the three-byte arrays the failure cases use.
     */
    private fun png(): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun opensOnItsTypeWithTheTipsUntilTheFirstConfirm() {
        // With no extra, the screen falls back to the "text" type at position 0 and shows the tips
        // layout.
        val text = start(null).get()
        assertEquals("text", text.viewModel.scanType)
        assertEquals(0, typeAdapter(text).selectedPosition)
        assertEquals("对准文字识别后按下", text.binding.tvPreviewTips.text.toString())
        assertEquals(View.VISIBLE, text.binding.previewTipsLayout.visibility)

        // The first-confirm flag is stored per type, as the key followed by the type name. false
        // hides the tips, here for "count" at position 2, which also shows the scan controls
        // rather than the measuring ones.
        prefs.edit().putBoolean("isScanFirstConfirmcount", false).commit()
        val count = start("count").get()
        assertEquals(2, typeAdapter(count).selectedPosition)
        assertEquals("对准物体后按下", count.binding.tvPreviewTips.text.toString())
        assertEquals(View.GONE, count.binding.previewTipsLayout.visibility)
        assertEquals(View.VISIBLE, count.binding.scanLayout.visibility)
        assertEquals(View.GONE, count.binding.measureLayout.visibility)
    }

    @Test
    fun grantedPermissionsBindTheCameraPreview() {
        // setup has already made the permission request by the time start returns, so
        // answerPermissions has a request to answer.
        val activity = start("car").get()
        answerPermissions(activity, grant = true)

        val preview = activity.binding.pvPreview
        // CameraView's private fields are read by reflection. They show the preview bound to the
        // activity's lifecycle and holding a CameraResultListener, and no dialog may have opened
        // on a grant.
        val lifecycle = CameraView::class.java.getDeclaredField("mLifecycle").apply { isAccessible = true }.get(preview)
        assertSame(activity.lifecycle, lifecycle)
        val listeners = CameraView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }.get(preview) as List<*>
        assertTrue(listeners.any { it is CameraResultListener })
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aDenialCountsAndShowsThePermissionDialogNotTwiceWithinHalfASecond() {
        val controller = start("car")
        val activity = controller.get()
        // The first denial counts 1 and shows PermissionDialog. After that dialog is closed, a
        // second denial within 500 ms counts 2 but does not show it again.
        answerPermissions(activity, grant = false)
        assertEquals(1, prefs.getInt("scanPermissionTryCount", 0))
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.tv_tip_close).performClick()
        answerPermissions(activity, grant = false)
        assertEquals(2, prefs.getInt("scanPermissionTryCount", 0))
        assertFalse("asked again within 500 ms: no dialog", dialog.isShowing)

        // After the half-second gap, a count of 2 is the limit. onPermissionRequest then opens the
        // settings page instead of asking.
        Thread.sleep(500)
        activity.onPermissionRequest()
        assertEquals("at the limit it opens the settings page", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        val asked = shadowOf(activity).lastRequestedPermission
        // Pausing and resuming issues a fresh request, detected as a different request object from
        // the one recorded before.
        controller.pause().resume()
        assertTrue("and asks again on the next resume", asked !== shadowOf(activity).lastRequestedPermission)
        answerPermissions(activity, grant = false)
        // The same dialog object is shown again on this denial.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aChosenPictureIsCroppedSavedAndRecognised() {
        val activity = start("plant").get()
        // A decodable picture opens the crop view with the picture in place of the preview;
        // cancelling the crop brings the preview back.
        pickPicture(activity, png())
        assertEquals(View.VISIBLE, activity.binding.cropLayout.visibility)
        assertEquals(View.GONE, activity.binding.previewLayout.visibility)
        assertNotNull(activity.binding.icvCrop.drawable)

        activity.binding.ivCropCancel.performClick()
        assertEquals(View.VISIBLE, activity.binding.previewLayout.visibility)
        assertEquals(View.GONE, activity.binding.cropLayout.visibility)

        pickPicture(activity, png())
        // Confirming clears this type's first-confirm flag at once. Saving the crop completes
        // asynchronously, which is why finishing is awaited. Then ScanResultActivity starts with
        // the file path, the type and its label.
        activity.binding.ivCropConfirm.performClick()
        assertFalse(prefs.getBoolean("isScanFirstConfirmplant", true))
        awaitMain { activity.isFinishing }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, result.component!!.className)
        assertEquals("plant", result.getStringExtra("scanType"))
        assertEquals("植物识别", result.getStringExtra("scanTypeText"))
        assertTrue(File(result.getStringExtra("filePath")!!).length() > 0)
    }

    @Test
    fun aFailedPictureCanBeRetakenAndATakenOneShowsInTheCropView() {
        val activity = start("car").get()
        answerPermissions(activity, grant = true)
        // the camera is a device: the picture it would hand back is delivered to the screen's listener
        fun take(data: ByteArray) {
            activity.binding.ivTakePicture.performClick()
            // The shutter stays disabled until the taken picture has been handled, whether
            // decoding succeeds or fails.
            assertFalse(activity.binding.ivTakePicture.isEnabled)
            // PictureResult has no public constructor, so its Stub and the result are built by
            // reflection. The result is handed to a fresh CameraResultListener for this activity,
            // as the camera would hand it.
            val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            stub.data = data
            stub.format = PictureFormat.JPEG
            stub.size = Size(40, 30)
            CameraResultListener(activity).onPictureTaken(PictureResult::class.java.getDeclaredConstructor(PictureResult.Stub::class.java).apply { isAccessible = true }.newInstance(stub))
        }

        // Three bytes do not decode: the shutter comes back, a retry toast shows and the crop view
        // stays hidden.
        take(byteArrayOf(1, 2, 3))
        awaitMain { activity.binding.ivTakePicture.isEnabled }
        assertEquals("拍照失败，请重试", latestToast())
        assertEquals(View.GONE, activity.binding.cropLayout.visibility)

        // A real 40 by 30 JPEG decodes at full size, so the crop view's bitmap is 40 pixels wide
        // and replaces the preview.
        take(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray())
        awaitMain { activity.binding.cropLayout.visibility == View.VISIBLE }
        assertEquals(40, (activity.binding.icvCrop.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
        assertEquals(View.GONE, activity.binding.previewLayout.visibility)
    }

    @Test
    fun anUnreadableOrCancelledPictureIsIgnored() {
        val activity = start("plant").get()
        // Neither an undecodable picture nor a cancelled pick opens the crop view, and the preview
        // stays visible.
        pickPicture(activity, byteArrayOf(1, 2, 3))
        pickPicture(activity, png(), Activity.RESULT_CANCELED)
        assertEquals(View.GONE, activity.binding.cropLayout.visibility)
        assertEquals(View.VISIBLE, activity.binding.previewLayout.visibility)
    }

    @Test
    fun tappingATypeSwitchesTheScreen() {
        val activity = start("text").get()
        val list = activity.binding.rvScanType
        fun tap(position: Int) {
            // The list is measured and laid out 2000 pixels wide before each tap, so the row at
            // that position has a view holder to click.
            list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 2000, 200)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }

        // Position 3 is "distance", which swaps the scan controls for the measuring controls.
        // Position 1 is "car", which swaps them back and sets its own tip.
        tap(3)
        assertEquals("distance", activity.viewModel.scanType)
        assertEquals(3, typeAdapter(activity).selectedPosition)
        assertEquals(View.VISIBLE, activity.binding.measureLayout.visibility)
        assertEquals(View.GONE, activity.binding.scanLayout.visibility)

        tap(1)
        assertEquals("car", activity.viewModel.scanType)
        assertEquals("对准车型后按下", activity.binding.tvPreviewTips.text.toString())
        assertEquals(View.GONE, activity.binding.measureLayout.visibility)
        assertEquals(View.VISIBLE, activity.binding.scanLayout.visibility)
    }

    @Test
    fun measuringGivesTheDistanceThenTheHeightForTheResult() {
        val activity = start("distance").get()
        // The stored height defaults to 170, and the eye height used is 5 less, 165. An edited 180
        // becomes 175 in the same way.
        assertEquals("身高:170", activity.binding.tvEditMeasureHeight.text.toString())
        pitch(activity, -60f)
        assertEquals("eye height 165 cm / tan 30°", "2.86米", activity.binding.tvMeasureDistance.text.toString())
        // This event arrives within 300 ms of the last one and is dropped, so the reading from -60
        // stays.
        pitch(activity, -45f)
        assertEquals("updates come at most every 300 ms", "2.86米", activity.binding.tvMeasureDistance.text.toString())
        pitch(activity, -60f)

        // The first confirm keeps the 285.8 cm distance and moves the tip to the next step. The
        // sleep lets the following reading past the 300 ms gate.
        activity.binding.ivMeasureConfirm.performClick()
        assertEquals("目标顶部", activity.binding.tvMeasurePreviewTips.text.toString())
        Thread.sleep(310)
        // Traced: tan 80° ≈ 5.671, so 285.8 / 5.671 ≈ 50.4, and 165 − 50.4 ≈ 114.6 cm, shown as
        // 1.15.
        pitch(activity, -80f)
        assertEquals("165 − 285.8 / tan 80°", "1.15米", activity.binding.tvMeasureHeight.text.toString())

        // The second confirm starts ScanResultActivity with both readings as text, the type and
        // its label, and then closes the screen.
        activity.binding.ivMeasureConfirm.performClick()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, result.component!!.className)
        assertEquals(listOf("2.86米", "1.15米", "distance", "测量识别"),
            listOf("measureDistance", "measureHeight", "scanType", "scanTypeText").map { result.getStringExtra(it) })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun outOfRangeShowsMaxWhichConfirmsNothing() {
        val activity = start("distance").get()
        // A pitch of 120 is out of range: the distance reads MAX, and the confirm that follows
        // leaves the tip on the first step.
        pitch(activity, 120f)
        assertEquals("MAX米", activity.binding.tvMeasureDistance.text.toString())
        activity.binding.ivMeasureConfirm.performClick()
        assertEquals("目标底部", activity.binding.tvMeasurePreviewTips.text.toString())

        Thread.sleep(310)
        // A pitch of -30 gives 165 / tan 60° ≈ 95.3 cm, a valid distance that this confirm
        // accepts.
        pitch(activity, -30f)
        activity.binding.ivMeasureConfirm.performClick()
        Thread.sleep(310)
        pitch(activity, 10f)
        assertEquals("above the horizon there is no top to aim at", "MAX米", activity.binding.tvMeasureHeight.text.toString())
        Thread.sleep(310)
        // The expected value from -120 adds the distance times the 30° overshoot in radians to eye
        // height: (165 + 95.3 × 0.5236) / 100 ≈ 2.15.
        pitch(activity, -120f)
        assertEquals("past 90° the height grows with the angle", "${"%.2f".format((165 + 165 / Math.tan(Math.toRadians(60.0)) * Math.toRadians(30.0)) / 100)}米",
            activity.binding.tvMeasureHeight.text.toString())
    }

    @Test
    fun anEditedHeightIsSavedAndUsedAndHelpOpens() {
        val activity = start("distance").get()
        // Confirming 180 in the dialog stores it under "height" and updates the label. The eye
        // height becomes 175, so a pitch of -45 gives 175 / tan 45° = 175 cm.
        activity.binding.tvEditMeasureHeight.performClick()
        val dialog = ShadowDialog.getLatestDialog() as HeightInputDialog
        dialog.findViewById<EditText>(R.id.et_height).setText("180")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(180, prefs.getInt("height", 0))
        assertEquals("身高:180", activity.binding.tvEditMeasureHeight.text.toString())
        pitch(activity, -45f)
        assertEquals("eye height 175 cm / tan 45°", "1.75米", activity.binding.tvMeasureDistance.text.toString())

        activity.binding.tvMeasureHelp.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is MeasureHelpDialog)
    }

    @Test
    fun flashTogglesTorchAndCloseFinishes() {
        val activity = start("text").get()
        // The flash button alternates CameraView's flash between TORCH and OFF, and the close
        // button finishes the screen.
        activity.binding.ivFlash.performClick()
        assertEquals(Flash.TORCH, activity.binding.pvPreview.flash)
        activity.binding.ivFlash.performClick()
        assertEquals(Flash.OFF, activity.binding.pvPreview.flash)

        activity.binding.ivClose.performClick()
        assertTrue(activity.isFinishing)
    }
}
