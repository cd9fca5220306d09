/*
 * Finds the binding class of each subclass at runtime, calls its static inflate method and keeps
 * the result until the view is destroyed.
 */
package com.prinora.image.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Base of the scan fragments: inflates the binding class named by the type argument through its
 * static inflate(LayoutInflater, ViewGroup, boolean), then calls initData() once the view exists.
 */
abstract class BaseFragment<VB : ViewBinding?> : Fragment() {

    var binding: VB? = null

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads VB from the direct superclass, so a subclass must extend BaseFragment<SomeBinding>
        // directly with a concrete class; anything else makes this cast fail.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        // Needs this exact signature with a primitive boolean: FragmentScanBinding has it, but
        // ActivityScanBinding's one-argument inflate would throw NoSuchMethodException.
        val inflate = bindingClass.getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        )
        @Suppress("UNCHECKED_CAST")
        binding = inflate.invoke(null, inflater, container, false) as VB
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set binding, so initData can use it.
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Between this call and the next onCreateView, binding is null and the fragment holds none
        // of the destroyed views.
        binding = null
    }
}
