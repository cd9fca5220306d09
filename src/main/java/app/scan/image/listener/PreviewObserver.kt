/*
 * Shows each new picture for cropping by running BitmapShowRunnable at once on the observer's
 * thread, which for LiveData is the main thread.
 */
package app.scan.image.listener

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanCameraActivity

class PreviewObserver(private val activity: ScanCameraActivity) : Observer<Bitmap> {
    override fun onChanged(value: Bitmap) {
        BitmapShowRunnable(activity, value).run()
    }
}
