/*
 * Sets the color of the status bar for one activity's window.
 */
package com.velratix.oubin.util

import android.app.Activity
import android.view.WindowManager

object StatusBarUtils {
    fun setStatusBarColor(activity: Activity, color: Int) {
        // Without this flag, the window ignores the statusBarColor set on the next line.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // [color] is an ARGB color value, not a resource id.
        activity.window.statusBarColor = color
    }
}
