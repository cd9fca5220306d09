/*
 * Lists the runtime permissions the scan screens ask for together, in the order they are passed to
 * the system.
 */
package com.prinora.image.util

import android.Manifest

object PermissionConstants {
    /** What the scan screens need: the camera, and storage for the pictures. */
    val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
