/*
 * Loads the bitmap into the crop view and swaps the preview layout for the crop layout by
 * visibility. It touches views, so it must run on the main thread; PreviewObserver runs it
 * directly.
 */
package app.scan.image.listener

import android.graphics.Bitmap
import android.view.View
import com.prinora.image.fragment.ScanCameraActivity

/**
 * Puts a picture into the crop view, and the crop layout in place of the preview.
 */
class BitmapShowRunnable(private val activity: ScanCameraActivity, private val bitmap: Bitmap) : Runnable {
    override fun run() {
        // ImageCropView's override also keeps this bitmap for crop().
        activity.binding.icvCrop.setImageBitmap(bitmap)
        activity.binding.previewLayout.visibility = View.GONE
        activity.binding.cropLayout.visibility = View.VISIBLE
    }
}
