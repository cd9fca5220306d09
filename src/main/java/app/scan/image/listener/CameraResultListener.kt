/*
 * Decodes the captured picture and publishes it on previewEvent, which PreviewObserver turns into
 * the crop screen. A failed decode posts a message on errorEvent instead, which ErrorObserver
 * toasts while enabling the shutter again.
 */
package app.scan.image.listener

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.prinora.image.fragment.ScanCameraActivity

/**
 * Turns a picture taken by the camera into a bitmap for the crop screen.
 */
class CameraResultListener(private val activity: ScanCameraActivity) : CameraListener() {
    override fun onPictureTaken(result: PictureResult) {
        // The decode runs asynchronously; its result, or null, arrives in this callback.
        result.toBitmap { bitmap ->
            if (bitmap != null) {
                activity.viewModel.previewEvent.value = bitmap
            } else {
                activity.viewModel.errorEvent.value = "拍照失败，请重试"
            }
        }
    }
}
