/*
 * Keeps its own reference to the last bitmap given to setImageBitmap. onDraw draws the frame at
 * fixed fractions of the view, and crop() cuts the same fractions out of the bitmap. FIT_XY
 * stretches the bitmap over the whole view, which is what makes both rectangles cover the same
 * part of the picture. ImageCropTask calls crop() and hands the result to the listener.
 */
package app.scan.image.ui.binding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a picture stretched to the view with a crop frame over it, and hands back the part of the
 * picture inside the frame.
 */
class ImageCropView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    fun interface OnCropListener {
        /** Told on the main thread; [bitmap] is null when there was nothing to crop. */
        fun onCrop(bitmap: Bitmap?)
    }

    var onCropListener: OnCropListener? = null

    /**
     * Null until a bitmap is set, and null again after setImageBitmap(null); images set by
     * resource or drawable never reach it.
     */
    private var source: Bitmap? = null

    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }

    init {
        // Any other scale type would let the drawn frame and the cut area disagree.
        scaleType = ScaleType.FIT_XY
    }

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        super.setImageBitmap(bm)
    }

    /** The part of the shown picture inside the frame; safe to call off the main thread. */
    fun crop(): Bitmap? {
        val bitmap = source ?: return null
        // Example: a 1000×800 bitmap gives left 100, top 80, width 800 and height 640.
        val left = (bitmap.width * FRAME_INSET).toInt()
        val top = (bitmap.height * FRAME_INSET).toInt()
        // maxOf keeps each size at least 1 pixel, because createBitmap rejects 0; with FRAME_INSET
        // at 0.5, 1000 - 2 × 500 would give 0.
        val width = maxOf(1, bitmap.width - 2 * left)
        val height = maxOf(1, bitmap.height - 2 * top)
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // No frame is drawn over an empty view.
        if (source == null) return
        canvas.drawRect(
            width * FRAME_INSET, height * FRAME_INSET,
            width * (1 - FRAME_INSET), height * (1 - FRAME_INSET), framePaint
        )
    }

    companion object {
        /** Share of each side left outside the crop frame. */
        const val FRAME_INSET = 0.1f
    }
}
