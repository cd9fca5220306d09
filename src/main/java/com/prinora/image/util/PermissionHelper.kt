/*
 * Sends the user to this app's system settings page, where permissions refused earlier can be
 * granted.
 */
package com.prinora.image.util

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.Utils

object PermissionHelper {
    /** Opens this app's page in the system settings, where the user grants what was refused. */
    fun showSettings() {
        // Uses the Application context, not an Activity.
        val app = Utils.getApp()
        app.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
