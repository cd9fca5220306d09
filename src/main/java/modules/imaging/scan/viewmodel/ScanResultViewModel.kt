/*
 * Holds the scan type and the outcome of one recognition as LiveData for the result screen.
 * scanFile passes the path and the current scanType to RecognitionService, so scanType must be set
 * first. Posting goes through postValue, so scanFile may run off the main thread.
 */
package modules.imaging.scan.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import modules.imaging.scan.api.RecognitionService

/**
 * Recognises one picture for the scan result screen.
 */
class ScanResultViewModel : ViewModel() {

    var scanType = ""
    var scanTypeText = ""

    /** Whether the recognition found anything. */
    val scanState = MutableLiveData<Boolean>()

    /** What was found: the text, the name, or the number of objects. */
    val text = MutableLiveData<String>()

    /** How close the match is: its similarity, from 0 to 1. */
    val similarity = MutableLiveData<Float>()

    /** Reads the picture at [filePath], asks the recognition service and posts the outcome. */
    fun scanFile(filePath: String) {
        val result = RecognitionService.recognize(filePath, scanType)
        if (result != null) {
            text.postValue(result.name)
            similarity.postValue(result.similarity)
        }
        // On a null result, text and similarity keep whatever they held before, and only scanState
        // turns false.
        scanState.postValue(result != null)
    }
}
