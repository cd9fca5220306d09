/*
 * Finds every view of the result screen once, when the binding is built: the picture and type
 * header, one panel each for car, default, count, text and measure results, the no-result title
 * and the two bottom buttons. The observers in modules.imaging.scan.observer fill and show these
 * panels. The constructor is private, so inflate is the only way to build a binding.
 */
package modules.imaging.scan.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.renvatia.ennui.R

/**
 * View binding of layout scan_result.
 */
class ScanResultBinding private constructor(private val rootView: View) : ViewBinding {
    val ivBack: ImageView = rootView.findViewById(R.id.iv_back)
    val ivScanType: ImageView = rootView.findViewById(R.id.iv_scan_type)
    val tvScanType: TextView = rootView.findViewById(R.id.tv_scan_type)
    val ivImage: ImageView = rootView.findViewById(R.id.iv_image)
    val tvNoScanTitle: TextView = rootView.findViewById(R.id.tv_no_scan_title)
    /**
     * Car panel: the name and the similarity value, with its caption.
     */
    val clCar: LinearLayout = rootView.findViewById(R.id.cl_car)
    val tvCarName: TextView = rootView.findViewById(R.id.tv_car_name)
    val tvCarSimilarity: TextView = rootView.findViewById(R.id.tv_car_similarity)
    val tvCarSimilarityText: TextView = rootView.findViewById(R.id.tv_car_similarity_text)
    /**
     * Default panel, with the same fields as the car panel; both similarity views get the same
     * percentage.
     */
    val clDefault: LinearLayout = rootView.findViewById(R.id.cl_default)
    val tvDefaultName: TextView = rootView.findViewById(R.id.tv_default_name)
    val tvDefaultSimilarity: TextView = rootView.findViewById(R.id.tv_default_similarity)
    val tvDefaultSimilarityText: TextView = rootView.findViewById(R.id.tv_default_similarity_text)
    /**
     * Count and text panels each hold a single text that gets the found value.
     */
    val clCount: LinearLayout = rootView.findViewById(R.id.cl_count)
    val tvCount: TextView = rootView.findViewById(R.id.tv_count)
    val clText: LinearLayout = rootView.findViewById(R.id.cl_text)
    val tvText: TextView = rootView.findViewById(R.id.tv_text)
    /**
     * Measure panel: distance, height and error texts; the observers here leave it unchanged.
     */
    val clMeasure: LinearLayout = rootView.findViewById(R.id.cl_measure)
    val tvMeasureDistance: TextView = rootView.findViewById(R.id.tv_measure_distance)
    val tvMeasureHeight: TextView = rootView.findViewById(R.id.tv_measure_height)
    val tvMeasureError: TextView = rootView.findViewById(R.id.tv_measure_error)
    /**
     * Bottom actions of the screen.
     */
    val tvResetScan: TextView = rootView.findViewById(R.id.tv_reset_scan)
    val tvResultConfirm: TextView = rootView.findViewById(R.id.tv_result_confirm)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated with no parent, so the root's layout_ attributes are not applied until the
         * screen sets it as its content.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ScanResultBinding =
            ScanResultBinding(inflater.inflate(R.layout.scan_result, null, false))
    }
}
