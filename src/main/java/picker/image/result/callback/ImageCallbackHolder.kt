/*
 * Keeps one process-wide ImageCallback that a picked bitmap can be handed to; it is null until
 * set.
 */
package picker.image.result.callback

import android.graphics.Bitmap

/**
 * Receives the image picked for MainActivity's request 131.
 */
fun interface ImageCallback {
    fun onResult(bitmap: Bitmap)
}

object ImageCallbackHolder {
    var callback: ImageCallback? = null
}
