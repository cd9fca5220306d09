/*
 * Keeps the chosen type key and three LiveData events that link the camera steps:
 * CameraResultListener sets previewEvent, CropListener sets resultEvent, and both set errorEvent,
 * while the activity's observers act on them. LiveData hands the latest value to each observer
 * that starts observing, so every event stays held until it is replaced.
 */
package app.scan.image.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import loader.image.decode.bitmap.BitmapLoader

/**
 * State of the scan camera screen: the chosen scan type, and the events its observers act on.
 */
class ScanViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A type key, not a label; getScanTypeText turns it into the label.
     */
    var scanType = "text"

    /** Set once the screen's observers and type are in place. */
    var initialized = false

    /** A picture to crop, taken or chosen. */
    val previewEvent = MutableLiveData<Bitmap>()

    /** A message for the user when a step fails. */
    val errorEvent = MutableLiveData<String>()

    /** The path of the cropped picture to recognise. */
    val resultEvent = MutableLiveData<String>()

    fun changeScanType(type: String) {
        // Accepts any string without checking it.
        scanType = type
    }

    /**
     * Unknown keys fall through to the text label: "plant" gets its own label, but "xyz" shows the
     * same as "text".
     */
    fun getScanTypeText(type: String): String = when (type) {
        "car" -> "车型识别"
        "count" -> "物体计数"
        "distance" -> "测量识别"
        "fruits" -> "果蔬识别"
        "plant" -> "植物识别"
        "animal" -> "动物识别"
        else -> "文字识别"
    }

    /**
     * Decodes on the calling thread with a new BitmapLoader each time; the result is null when the
     * stream can't be opened or holds no image.
     */
    fun loadBitmap(uri: Uri): Bitmap? = BitmapLoader().decodeUri(uri)
}
