/*
 * Finds the scan fragment's back button and type list. Its three-argument inflate matches the
 * signature BaseFragment looks up by reflection.
 */
package com.prinora.image.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvatia.ennui.R

/**
 * View binding of layout fragment_scan.
 */
class FragmentScanBinding private constructor(private val rootView: View) : ViewBinding {
    val ivBack: ImageView = rootView.findViewById(R.id.iv_back)
    val rvScanType: RecyclerView = rootView.findViewById(R.id.rv_scan_type)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScanBinding =
            FragmentScanBinding(inflater.inflate(R.layout.fragment_scan, parent, attachToParent))
    }
}
