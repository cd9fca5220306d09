/*
 * Static wrappers that read and write the default preferences file of blankj's SPUtils, separate
 * from "app_prefs" and "sp_data".
 */
package com.telravik.tool.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * The app's default preferences, through blankj's SPUtils.
 */
public class PrefsUtils {

    /**
     * Returns defaultValue when the key is missing; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return SPUtils.getInstance().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // Overwrites any earlier value under the same key.
        SPUtils.getInstance().put(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return SPUtils.getInstance().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SPUtils.getInstance().put(key, value);
    }
}
