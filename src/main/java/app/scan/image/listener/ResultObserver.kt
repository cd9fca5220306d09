/*
 * Sends the saved picture's path with the scan type on to the result screen.
 */
package app.scan.image.listener

import android.content.Intent
import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanCameraActivity
import com.prinora.image.fragment.ScanResultActivity

/**
 * Opens the result screen for the saved picture and closes the camera screen.
 */
class ResultObserver(private val activity: ScanCameraActivity) : Observer<String> {
    override fun onChanged(value: String) {
        val viewModel = activity.viewModel
        // Passes three extras: the file path, the scanType key and its label from getScanTypeText;
        // the receiving screen must read the same extra names.
        activity.startActivity(Intent(activity, ScanResultActivity::class.java).apply {
            putExtra("filePath", value)
            putExtra("scanType", viewModel.scanType)
            putExtra("scanTypeText", viewModel.getScanTypeText(viewModel.scanType))
        })
        // Finishing right after the start takes the camera screen off the back stack, so back from
        // the result screen does not return here.
        activity.finish()
    }
}
