/*
 * Gives each scan screen one typed binding, set up before any subclass code runs.
 */
package com.prinora.image.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Base of the scan screens: inflates the binding, sets it as the content, then calls initData()
 * and initListeners().
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Reading it before onCreate has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    abstract fun inflateBinding(inflater: LayoutInflater): VB

    abstract fun initData()

    abstract fun initListeners()

    /**
     * initData runs before initListeners, so listeners can rely on whatever initData set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(layoutInflater)
        setContentView(binding.root)
        initData()
        initListeners()
    }
}
