/*
 * Reacts only to false: it hides the result panels and shows the no-result title.
 */
package modules.imaging.scan.observer

import android.view.View
import androidx.lifecycle.Observer
import com.prinora.image.fragment.ScanResultActivity

/**
 * Shows the no-result title in place of the result panels when nothing was found.
 */
class ScanResultObserverState(private val activity: ScanResultActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // true changes nothing, so a later true never brings back panels that a false has hidden.
        if (value) return
        activity.binding.apply {
            listOf(clCar, clText, clDefault, clCount).forEach { it.visibility = View.GONE }
            tvNoScanTitle.visibility = View.VISIBLE
        }
    }
}
