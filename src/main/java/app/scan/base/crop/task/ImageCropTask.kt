/*
 * Runs crop() on whatever thread executes it, then posts the result to the main looper, where the
 * listener is read at delivery time.
 */
package app.scan.base.crop.task

import android.os.Handler
import android.os.Looper
import app.scan.image.ui.binding.ImageCropView

/**
 * Crops the picture of [cropView] where it runs, and tells the view's crop listener on the main
 * thread.
 */
class ImageCropTask(private val cropView: ImageCropView) : Runnable {
    override fun run() {
        val bitmap = cropView.crop()
        // Posting is needed because CropListener.onCrop sets LiveData values, which must be set on
        // the main thread; a null listener drops the result.
        Handler(Looper.getMainLooper()).post { cropView.onCropListener?.onCrop(bitmap) }
    }
}
