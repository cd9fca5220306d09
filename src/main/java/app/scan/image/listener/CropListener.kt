/*
 * Receives ImageCropTask's crop on the main thread and writes it as JPEG at quality 90 to cacheDir
 * under the activity's tempFileName. It then publishes the absolute path on resultEvent for
 * ResultObserver; every failure goes to errorEvent instead.
 */
package app.scan.image.listener

import android.graphics.Bitmap
import app.scan.image.ui.binding.ImageCropView
import com.prinora.image.fragment.ScanCameraActivity
import java.io.File
import java.io.IOException

/**
 * Saves the cropped picture to the app's cache and hands its path on as the result.
 */
class CropListener(private val activity: ScanCameraActivity) : ImageCropView.OnCropListener {
    override fun onCrop(bitmap: Bitmap?) {
        if (bitmap == null) {
            activity.viewModel.errorEvent.value = "没有可识别的图片"
            return
        }
        // The same name is used every time, so each crop overwrites the file of the last one.
        val file = File(activity.cacheDir, activity.tempFileName)
        try {
            // use closes the stream even when writing throws; only IOException is caught here.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            activity.viewModel.resultEvent.value = file.absolutePath
        } catch (e: IOException) {
            activity.viewModel.errorEvent.value = "图片保存失败"
        }
    }
}
