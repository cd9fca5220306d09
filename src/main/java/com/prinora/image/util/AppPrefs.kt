/*
 * One shared accessor for the "app_prefs" file, a file of its own, apart from "sp_data" and the
 * default file PrefsUtils uses.
 */
package com.prinora.image.util

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * The scan screens' one preferences store (permission try count, height, first-confirm flags).
 */
class AppPrefs private constructor() {

    /**
     * Asks the Application again on each access instead of keeping the preferences object.
     */
    val prefs: SharedPreferences
        get() = Utils.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    companion object {
        // Built once, when the companion is first used; the private constructor leaves this as the
        // only instance.
        val instance = AppPrefs()
    }
}
