/*
 * Holds the camera screen's views, grouped by mode: the preview layout with the camera view and
 * shutter, the crop layout with ImageCropView, the measure layout with its center marker and
 * distance and height texts, and the scan-type list. Several classes change these same handles in
 * turn: BitmapShowRunnable swaps previewLayout for cropLayout, and ErrorObserver enables
 * ivTakePicture again. It takes views already found and looks up none itself.
 */
package app.scan.image.ui.binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.otaliastudios.cameraview.CameraView

/**
 * View binding of layout activity_scan_camera; ScanCameraActivity looks the views up in this
 * order.
 */
class ScanCameraBinding(
    private val rootView: ConstraintLayout,
    val cropLayout: ConstraintLayout,
    val clCropOptions: ConstraintLayout,
    val measureLayout: ConstraintLayout,
    val clMeasureOptions: ConstraintLayout,
    val previewLayout: ConstraintLayout,
    val clPreviewOptions: ConstraintLayout,
    val scanLayout: ConstraintLayout,
    val icvCrop: ImageCropView,
    val ivChoosePicture: ImageView,
    val ivClose: ImageView,
    val ivCropCancel: ImageView,
    val ivCropConfirm: ImageView,
    val ivCropRotation: ImageView,
    val ivCropTips2Nabla: ImageView,
    val ivFlash: ImageView,
    val ivMeasureCenter: ImageView,
    val ivMeasureConfirm: ImageView,
    val ivTakePicture: ImageView,
    val llCropTips1: LinearLayout,
    val llCropTips2: LinearLayout,
    val llMeasureDistance: LinearLayout,
    val llMeasureHeight: LinearLayout,
    val llMeasurePreviewTips: LinearLayout,
    val previewTipsLayout: LinearLayout,
    val pvPreview: CameraView,
    val rvScanType: RecyclerView,
    val tvCropTips2: TextView,
    val tvEditMeasureHeight: TextView,
    val tvMeasureDistance: TextView,
    val tvMeasureDistanceText: TextView,
    val tvMeasureHeight: TextView,
    val tvMeasureHeightText: TextView,
    val tvMeasureHelp: TextView,
    val tvMeasurePreviewTips: TextView,
    val tvPreviewTips: TextView,
) : ViewBinding {
    /**
     * rootView is private, so callers reach the layout's top only through this, for instance for
     * setContentView.
     */
    override fun getRoot(): View = rootView
}
