/*
 * Reads the "ACTIVITY_CHANNEL" meta-data through AppInfoProvider, using Utils.getApp() as context.
 */
package unnamed

import com.blankj.utilcode.util.Utils

/**
 * The campaign channel that the manifest's meta-data "ACTIVITY_CHANNEL" names.
 */
object ChannelInfo {
    fun getActivityChannel(): String? = AppInfoProvider.getMetaData(Utils.getApp(), "ACTIVITY_CHANNEL")
}
