/*
 * Turns a similarity value between 0 and 1 into a whole percentage and writes it into both
 * similarity views.
 */
package modules.imaging.scan.observer

import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanResultActivity
import kotlin.math.roundToInt

/**
 * Shows the match's similarity as a percentage.
 */
class ScanResultObserverSimilarity(private val activity: ScanResultActivity) : Observer<Float> {
    override fun onChanged(value: Float) {
        // Example: 0.873 becomes 87.3, which rounds to 87 and shows as "87%"; a NaN value makes
        // roundToInt throw IllegalArgumentException.
        val percent = "${(value * 100).roundToInt()}%"
        activity.binding.tvCarSimilarity.text = percent
        activity.binding.tvDefaultSimilarity.text = percent
    }
}
