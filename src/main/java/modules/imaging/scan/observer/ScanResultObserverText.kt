/*
 * Copies the found text into the result panels.
 */
package modules.imaging.scan.observer

import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanResultActivity

/**
 * Writes what was found into the result panels; only the panel of the scan type is shown.
 */
class ScanResultObserverText(private val activity: ScanResultActivity) : Observer<String> {
    override fun onChanged(value: String) {
        activity.binding.apply {
            // Writes the same value into all four views and leaves their visibility alone.
            listOf(tvText, tvCarName, tvDefaultName, tvCount).forEach { it.text = value }
        }
    }
}
