/*
 * Ignores the position and passes only the title to applyScanType, so the camera screen tells
 * types apart by their shown title alone.
 */
package app.scan.image.listener

import app.scan.image.adapter.ScanTypeAdapter
import com.prinora.image.fragment.ScanCameraActivity

/**
 * Switches the camera screen to the tapped scan type.
 */
class ScanTypeClickListener(private val activity: ScanCameraActivity) : ScanTypeAdapter.OnTypeClickListener {
    override fun onTypeClick(position: Int, title: String) {
        activity.applyScanType(title)
    }
}
