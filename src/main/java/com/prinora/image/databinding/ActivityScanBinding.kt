/*
 * Finds the scan screen's fragment container in activity_scan and exposes the inflated root.
 */
package com.prinora.image.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import com.renvatia.ennui.R

/**
 * View binding of layout activity_scan: the container that holds ScanFragment.
 */
class ActivityScanBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Throws NullPointerException when the binding is built if the layout has no view with this
     * id.
     */
    val fragment: FragmentContainerView = rootView.findViewById(R.id.fragment)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated with no parent, so the root's layout_ attributes are not applied until
         * setContentView places it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityScanBinding =
            ActivityScanBinding(inflater.inflate(R.layout.activity_scan, null, false))
    }
}
