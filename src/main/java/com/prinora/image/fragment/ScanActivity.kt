/*
 * Hosts the scan screen and relays permission results to its fragment. It inflates
 * ActivityScanBinding and gives the screen a transparent status bar. When a permission result
 * arrives, it passes the result on to the fragment held in R.id.fragment. Its listener and data
 * hooks are left empty.
 */
package com.prinora.image.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.renvatia.ennui.R
import com.velratix.oubin.util.StatusBarUtils
import com.prinora.image.base.BaseActivity
import com.prinora.image.databinding.ActivityScanBinding
import app.scan.image.dialog.PermissionDialog.PermissionDialogListener

class ScanActivity : BaseActivity<ViewBinding>(), View.OnClickListener, PermissionDialogListener {
    override fun inflateBinding(inflater: LayoutInflater): ViewBinding {
        return ActivityScanBinding.inflate(LayoutInflater.from(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "#00000000" has zero alpha, so the status bar becomes fully transparent.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
    }

    override fun initListeners() {

    }

    override fun initData() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // ActivityCompat.requestPermissions reports results to the activity, so the fragment only
        // learns the outcome through this call. The !! throws if no fragment is in R.id.fragment.
        supportFragmentManager.findFragmentById(R.id.fragment)!!
            .onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun initFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as ScanFragment?
    }

    override fun onClick(v: View?) {

    }

}
