/*
 * Reads application meta-data from the manifest through PackageManager, with toString turning any
 * value type into text.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel that the manifest's meta-data "CHANNEL" names.
 */
object AppInfoProvider {

    const val DEFAULT_CHANNEL = "default"

    /**
     * The raw value is trimmed, and null or empty text after trimming falls back, so " official "
     * gives "official" while "  " gives "default".
     */
    fun getChannel(context: Context): String = getRawChannel(context)?.trim().takeUnless { it.isNullOrEmpty() } ?: DEFAULT_CHANNEL

    fun getRawChannel(context: Context): String? = getMetaData(context, "CHANNEL")

    fun getMetaData(context: Context, name: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(name)?.toString()
}
