/*
 * Toasts each error message and enables the shutter button again, so the user can take another
 * picture after any failed step.
 */
package app.scan.image.listener

import android.widget.Toast
import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanCameraActivity

class ErrorObserver(private val activity: ScanCameraActivity) : Observer<String> {
    override fun onChanged(value: String) {
        Toast.makeText(activity, value, Toast.LENGTH_SHORT).show()
        activity.binding.ivTakePicture.isEnabled = true
    }
}
