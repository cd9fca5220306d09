/*
 * Shows a grid of scan types and opens the camera for the chosen one, requesting the camera
 * permissions first when they are missing. A tap records the selected ScanItem and then either
 * starts ScanCameraActivity or calls initData. initData reads a stored try count and either asks
 * for the permissions or sends the user to the settings page. The permission result updates that
 * count in AppPrefs, or opens the camera for the remembered item. Across these calls, selectedItem
 * and the "scanPermissionTryCount" preference are the shared state.
 */
package com.prinora.image.fragment

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renvatia.ennui.R
import app.scan.image.adapter.ScanTypeAdapter
import app.scan.base.analytics.Analytics
import com.prinora.image.base.BaseFragment
import com.prinora.image.bean.ScanItem
import com.prinora.image.databinding.FragmentScanBinding
import app.scan.image.dialog.PermissionDialog.PermissionDialogListener
import com.prinora.image.util.AppPrefs
import com.prinora.image.util.PermissionConstants
import com.prinora.image.util.PermissionHelper

/**!
 * Description: 识别功能
 */
class ScanFragment : BaseFragment<FragmentScanBinding?>(), View.OnClickListener,
    PermissionDialogListener {
    var adapter: ScanTypeAdapter? = null
    var selectedItem: ScanItem? = null

    /**
     * A missing preference counts as DEFAULT_TRY_COUNT, so the first run always asks for the
     * permissions.
     */
    override fun initData() {
        val tryCount :Int= AppPrefs.instance.prefs.getInt(
            "scanPermissionTryCount",
            DEFAULT_TRY_COUNT
        )
        var isHarmonyOs = false
        try {
            // Loading succeeds only where this class exists; any exception leaves isHarmonyOs false.
            Class.forName("ohos.utils.system.SystemCapability")
            isHarmonyOs = true
        } catch (e: Exception) {
            // Not a HarmonyOS device
        }
        // HarmonyOS gives up after one recorded denial, other systems after two. For example, a
        // count of 0 asks, then 1 still asks on Android but opens settings on HarmonyOS. A count
        // of 3, set when a rationale is shown, always goes to settings.
        if (tryCount >= if (isHarmonyOs) 1 else 2) {
            // 引导用户去设置页手动开启
            PermissionHelper.showSettings()
        } else activity?.let {
            // Request code 10 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                it, PermissionConstants.PERMISSIONS, 10
            )
        }
    }

    /**
     * Returns true as soon as any permission needs a rationale. It returns false when none does,
     * or when the fragment has no activity.
     */
    fun shouldShowPermissionRationale(): Boolean {
        for (permission in PermissionConstants.PERMISSIONS) {
           activity?.let {
               if (it.shouldShowRequestPermissionRationale(permission)) {
                   return true
               }
           }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.ivBack?.setOnClickListener(this)
        adapter = ScanTypeAdapter(SCAN_ITEMS.map { it.title }, SCAN_ITEMS.map { it.icon }).apply {
            // A picked type opens the camera when the permissions are held, else asks as on opening.
            onTypeClickListener = ScanTypeAdapter.OnTypeClickListener { position, _ ->
                selectedItem = SCAN_ITEMS[position]
                // The scan type is read from SCAN_ITEMS by position, so the adapter lists must
                // stay in the same order as SCAN_ITEMS.
                if (hasAllPermissions()) ScanCameraActivity.start(requireContext(), SCAN_ITEMS[position].scanType)
                else initData()
            }
        }
        binding?.rvScanType?.adapter = adapter
    }

    /**
     * Returns false on the first permission not granted. While context is null the check is
     * skipped, so the result is true.
     */
    fun hasAllPermissions(): Boolean {
        for (permission in PermissionConstants.PERMISSIONS) {
            val context = context
            if (context != null && ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The camera opens only if a type was tapped first; a request made without a selection
        // stores nothing.
        if (requestCode == 10) {
            if (hasAllPermissions()) {
                selectedItem?.let { item ->
                    context?.let { ScanCameraActivity.start(it, item.scanType) }
                }
            } else {
                // Writing 3 passes both thresholds, so the next initData opens settings instead of
                // asking again.
                if (shouldShowPermissionRationale()) {
                    AppPrefs.instance.prefs.edit().putInt(
                        "scanPermissionTryCount",
                        3
                    )
                        .apply()
                } else {
                    // Each denial with no rationale adds one to the count, moving it toward the
                    // settings threshold.
                    val tryCount: Int = AppPrefs.instance.prefs.getInt(
                        "scanPermissionTryCount",
                        DEFAULT_TRY_COUNT
                    )
                    AppPrefs.instance.prefs.edit()
                        .putInt("scanPermissionTryCount", tryCount + 1).apply()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id==R.id.iv_back){
            activity?.finish()
            // The return tap is also logged as an analytics event.
            Analytics.onEvent("app_activity","activity_name","扫描识物","activity_state","扫描功能页_点击返回")

        }
    }


    companion object {
        /**
         * Starting value of the try count when none has been stored.
         */
        const val DEFAULT_TRY_COUNT = 0

        /**
         * The list order sets both the grid order and the position-to-type mapping used on tap.
         */
        val SCAN_ITEMS = listOf(
            ScanItem("text", "文字识别", "拍照提取图中文字", R.mipmap.ic_scan_text),
            ScanItem("car", "车型识别", "识别车辆的品牌型号", R.mipmap.ic_scan_car),
            ScanItem("count", "物体计数", "自动数出图中物体", R.mipmap.ic_scan_count),
            ScanItem("distance", "测量识别", "测量目标的距离和高度", R.mipmap.ic_scan_measure_distance),
            ScanItem("fruits", "果蔬识别", "识别水果和蔬菜", R.mipmap.ic_scan_fruits),
            ScanItem("plant", "植物识别", "识别花草树木", R.mipmap.ic_scan_plant),
            ScanItem("animal", "动物识别", "识别常见动物", R.mipmap.ic_scan_animal)
        )
    }
}
