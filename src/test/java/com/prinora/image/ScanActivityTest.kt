/*
 * Robolectric tests for ScanActivity's permission flow and scan type list. open builds the
 * activity and idles the main looper, so posted work such as the permission request with code 10
 * has run before the asserts. The denial counter lives under "scanPermissionTryCount" in AppPrefs.
 * Its value decides, when the screen opens, whether to ask again or to go to the app's settings
 * page. Only results for code 10 change it.
 */
package com.prinora.image

import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prinora.image.fragment.ScanActivity
import com.prinora.image.fragment.ScanCameraActivity
import com.prinora.image.util.AppPrefs
import com.prinora.image.util.PermissionConstants
import com.renvatia.ennui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

class ScanActivityTest : AppTest() {

    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)

    private fun tryCount() = AppPrefs.instance.prefs.getInt("scanPermissionTryCount", 0)

    /**
     * Idling the main looper runs the work the activity posted during setup, including its
     * permission request.
     */
    private fun open() = Robolectric.buildActivity(ScanActivity::class.java).setup().get().also {
        shadowOf(it.mainLooper).idle()
    }

    private fun ScanActivity.typeRow(position: Int): View =
        findViewById<RecyclerView>(R.id.rv_scan_type).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun openingAsksForThePermissionsAndBackCloses() {
        val activity = open()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10, request.requestCode)
        assertEquals(PermissionConstants.PERMISSIONS.toList(), request.requestedPermissions.toList())
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.rv_scan_type).adapter!!.itemCount)

        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachDenialCountsOneAndADenialWithRationaleCountsThree() {
        val activity = open()
        activity.onRequestPermissionsResult(10, PermissionConstants.PERMISSIONS, denied)
        assertEquals(1, tryCount())
        activity.onRequestPermissionsResult(7, PermissionConstants.PERMISSIONS, denied)
        assertEquals("other request codes are not counted", 1, tryCount())

        // Once the rationale flag is set for the first permission, one more denial takes the count
        // from 1 to 3.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(PermissionConstants.PERMISSIONS[0], true)
        activity.onRequestPermissionsResult(10, PermissionConstants.PERMISSIONS, denied)
        assertEquals(3, tryCount())
    }

    @Test
    fun fromTwoDenialsOnOpeningGoesToTheSettingsPage() {
        // A stored count of 1 still requests the permissions. A count of 2 skips the request and
        // opens the details settings page for this package.
        AppPrefs.instance.prefs.edit().putInt("scanPermissionTryCount", 1).commit()
        assertEquals(10, shadowOf(open()).lastRequestedPermission.requestCode)

        AppPrefs.instance.prefs.edit().putInt("scanPermissionTryCount", 2).commit()
        val activity = open()
        assertNull(shadowOf(activity).lastRequestedPermission)
        // The settings page is started through the application context, so it is read from the
        // app's shadow, not the activity's.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun grantedWithATypePickedTheCameraOpensForThatType() {
        val activity = open()
        // Picking a type before the permissions are granted asks for them again. Once they are
        // granted, the camera opens with the picked type: row 1 gives "car" and row 3 gives
        // "distance".
        activity.typeRow(1).performClick()
        assertEquals("asked again first", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)

        // The grant is recorded on the app's shadow first, so the activity's own permission check
        // agrees with the result array.
        shadowOf(app).grantPermissions(*PermissionConstants.PERMISSIONS)
        activity.onRequestPermissionsResult(10, PermissionConstants.PERMISSIONS, granted)
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(ScanCameraActivity::class.java.name, camera.component!!.className)
        assertEquals("car", camera.getStringExtra("scanType"))

        activity.typeRow(3).performClick()
        assertEquals("distance", shadowOf(activity).nextStartedActivity.getStringExtra("scanType"))
    }
}
