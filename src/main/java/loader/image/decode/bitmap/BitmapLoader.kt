/*
 * Turns a content Uri into a Bitmap at full size, with no downsampling.
 */
package loader.image.decode.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.blankj.utilcode.util.Utils

/**
 * Decodes an image that another app hands back, through the app's ContentResolver.
 */
class BitmapLoader {
    fun decodeUri(uri: Uri?): Bitmap? {
        if (uri == null) return null
        // Returns null when the Uri is null, the stream can't be opened, or the data isn't a
        // decodable image; use closes the stream in every case.
        return Utils.getApp().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}
