/*
 * Adds vertical spacing between RecyclerView items. Every item gets a bottom gap, and only the
 * item at layout position 0 also gets a top gap.
 */
package com.midaza.shortvideo.greathit

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration : RecyclerView.ItemDecoration() {

    private var space = 20f.dpToPx()
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = space
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 20dp at density 2.625 gives 52.5 + 0.5 = 53.
     */
    fun Float.dpToPx(): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (this * scale + 0.5f).toInt()
    }
}
