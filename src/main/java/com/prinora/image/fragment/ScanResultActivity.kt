/*
 * Shows the result of scanning one image file. initData reads the file path and scan type from the
 * launching Intent, registers three observers on ScanResultViewModel, starts the scan on the IO
 * dispatcher and picks which icon and result panel to show from the scan type string. The
 * observers receive this activity and deliver results as the view model posts them. onClick routes
 * taps to analytics events, tip dialogs, copying recognized text to the clipboard, or reopening
 * ScanCameraActivity with the same scan type. The scanType field and the view model's scanType and
 * scanTypeText are set in initData and read by onClick.
 */
package com.prinora.image.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.renvatia.ennui.R
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.prinora.image.base.BaseActivity
import app.scan.base.analytics.Analytics
import modules.imaging.scan.dialog.MeasureErrorDialog
import modules.imaging.scan.dialog.SimilarityTipDialog
import modules.imaging.scan.observer.ScanResultObserverSimilarity
import modules.imaging.scan.observer.ScanResultObserverState
import modules.imaging.scan.observer.ScanResultObserverText
import modules.imaging.scan.ui.databinding.ScanResultBinding
import modules.imaging.scan.viewmodel.ScanResultViewModel
import com.velratix.oubin.util.StatusBarUtils

class ScanResultActivity : BaseActivity<ScanResultBinding>(), View.OnClickListener {
    /**
     * Filled from the "scanType" extra in initData. When it is null, no panel branch matches and
     * the rescan buttons start nothing.
     */
    var scanType: String? = null

    /**
     * Lazy, so the first access in initData happens after the activity exists. ViewModelProvider
     * hands back the same instance across configuration changes.
     */
    val viewModel by lazy { ViewModelProvider(this)[ScanResultViewModel::class.java] }

    /**
     * 命令　可改变原状态栏颜色
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "#00000000" parses to a fully transparent ARGB color, so the status bar shows the layout
        // behind it.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
    }


    override fun inflateBinding(inflater: LayoutInflater): ScanResultBinding {
        return ScanResultBinding.inflate(LayoutInflater.from(this))
    }

    override fun initData() {
        // Observers are bound to this activity's lifecycle and registered before the scan starts,
        // so every value the scan posts reaches them.
        viewModel.similarity.observe(this, ScanResultObserverSimilarity(this))
        viewModel.scanState.observe(this, ScanResultObserverState(this))
        viewModel.text.observe(this, ScanResultObserverText(this))

        val filePath = intent.getStringExtra("filePath")
        scanType = intent.getStringExtra("scanType")
        val scanTypeText = intent.getStringExtra("scanTypeText")

        // All three extras are required. If any one is missing, no scan runs and the titles keep
        // their layout defaults, but the when block below still sets up the panel from scanType.
        if (filePath != null && scanType != null && scanTypeText != null) {
            // Removes every occurrence of the "识别" substring, so "X识别" becomes "X". The shortened
            // form feeds the empty-state title and the analytics entrance label.
            val scanTypeTextRemoveIdentification = scanTypeText.replace("识别", "")
            viewModel.scanType = scanType!!
            viewModel.scanTypeText = scanTypeText
            // scanFile runs in viewModelScope, so it outlives a rotation and is cancelled only
            // when the view model is cleared. Its results return through the observers registered
            // above.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.scanFile(filePath)
            }
            // The "物体计数" type gets fixed titles. Every other type appends a suffix to
            // scanTypeText, or to its shortened form for the empty-state title.
            binding.tvScanType.text =
                if (viewModel.scanTypeText == "物体计数") "计数识别结果" else "${viewModel.scanTypeText}结果"
            binding.tvNoScanTitle.text =
                if (viewModel.scanTypeText == "物体计数") "未扫到相关物体" else "未扫到相关$scanTypeTextRemoveIdentification"
            Analytics.onEvent(
                "app_activity", "activity_name", "扫描识物",
                "activity_state", "扫描结果页展示", "open_entrance", scanTypeTextRemoveIdentification
            )
        }
        //界面设置
        when (scanType) {
            "car" -> {
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_car)
                binding.clCar.visibility = View.VISIBLE
            }

            "text" -> {
                binding.tvResultConfirm.text = "复制"
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_text)
                binding.clText.visibility = View.VISIBLE
            }

            "plant" -> {
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_plant)
                binding.clDefault.visibility = View.VISIBLE
            }

            "count" -> {
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_count)
                binding.clCount.visibility = View.VISIBLE
            }

            "distance" -> {
                // The measured values arrive as ready-made strings from the launching screen. A
                // missing extra shows as blank text.
                val measureDistance: String = intent?.getStringExtra("measureDistance") ?: ""
                val measureHeight: String = intent?.getStringExtra("measureHeight") ?: ""
                binding.tvMeasureDistance.text =
                    measureDistance
                binding.tvMeasureHeight.text =
                    measureHeight
                binding.ivImage.setImageResource(R.mipmap.ic_scan_result_distance_default)

                // This branch runs only when scanType is "distance", so the non-null assertion
                // holds. Setting the view model here keeps the onClick check on "distance" working
                // even when the filePath block above was skipped.
                viewModel.scanType = scanType!!
                scanTypeText?.let {
                    viewModel.scanTypeText = it
                }
                binding.tvScanType.text = "测量识别结果"
                binding.tvResultConfirm.text = "重新测量"
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_measure_distance)

                binding.tvMeasureError.visibility = View.VISIBLE//温馨提示（只有测量版展示）
                binding.clMeasure.visibility = View.VISIBLE
            }

            "animal" -> {
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_animal)
                binding.clDefault.visibility = View.VISIBLE
            }

            "fruits" -> {
                binding.ivScanType.setImageResource(R.mipmap.ic_scan_fruits)
                binding.clDefault.visibility = View.VISIBLE
            }
        }
    }

    override fun initListeners() {
        binding.ivBack.setOnClickListener(this@ScanResultActivity)
        binding.tvMeasureError.setOnClickListener(this@ScanResultActivity)
        binding.tvResultConfirm.setOnClickListener(this@ScanResultActivity)
        binding.tvDefaultSimilarityText.setOnClickListener(this@ScanResultActivity)
        binding.tvCarSimilarityText.setOnClickListener(this@ScanResultActivity)
        binding.tvResetScan.setOnClickListener(this@ScanResultActivity)
    }

    /**
     * Branches ending in return keep the activity open. The back and reset-scan branches fall
     * through to the finish() call at the end.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {//点击返回键
                Analytics.onEvent(
                    "app_activity", "activity_name", "扫描识物",
                    "activity_state", "扫描结果页_点击返回", "open_entrance", viewModel.scanTypeText.replace("识别", "")
                )
            }

            R.id.tv_measure_error -> {//点击温馨提示
                val measureErrorDialog = MeasureErrorDialog(this)
                measureErrorDialog.show()
                Analytics.onEvent(
                    "app_activity", "activity_name", "扫描识物",
                    "activity_state", "扫描结果页_点击温馨提示"
                )
                return
            }

            R.id.tv_result_confirm -> {//点击确认、复制、重新测量
                // Checks the view model's copy of the type, which initData sets to "distance" in
                // the distance branch.
                if (viewModel.scanType == "distance") {//跳转到测量页面
                    scanType?.let {
                        val intent = Intent(this, ScanCameraActivity::class.java)
                        intent.putExtra("scanType", scanType)
                        startActivity(intent)
                        finish()
                    }

                    Analytics.onEvent(
                        "app_activity", "activity_name", "扫描识物",
                        "activity_state", "扫描结果页_点击重新测量"
                    )
                } else if (viewModel.scanType == "text") {//复制
                    // The clip is labelled with the app's own name. If the package lookup throws
                    // NameNotFoundException, the label stays at its initial value and the copy
                    // still goes ahead.
                    val applicationName = Utils.getApp().packageName
                    var name = ""
                    if (!StringUtils.isSpace(applicationName)) {
                        try {
                            val packageManager = Utils.getApp().packageManager
                            val packageInfo = packageManager.getPackageInfo(applicationName, 0)
                            if (packageInfo != null) {
                                name = packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                    // Copies whatever the text panel shows at the moment of the tap, which the
                    // text observer fills in.
                    val content = binding.tvText.text.toString()
                    // The nullable cast lets a missing clipboard service skip the copy, but the
                    // toast and finish still run.
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText(name, content)
                    clipboard?.setPrimaryClip(clip)
                    ToastUtils.showShort("复制成功")
                    finish()
                    Analytics.onEvent(
                        "app_activity", "activity_name", "扫描识物",
                        "activity_state", "扫描结果页_文字_点击复制"
                    )
                } else {//确认按钮点击直接退出
                    finish()
                    Analytics.onEvent(
                        "app_activity", "activity_name", "扫描识物",
                        "activity_state", "扫描结果页_${viewModel.scanTypeText.replace("识别", "")}_点击确认"
                    )
                }
                return
            }

            // Both similarity labels open the same tip dialog and leave the result page open.
            R.id.tv_car_similarity_text, R.id.tv_default_similarity_text -> {//点击温馨提示
                val similarityTipDialog = SimilarityTipDialog(this)
                similarityTipDialog.show()
                return
            }

            R.id.tv_reset_scan -> {
                // A rescan starts only when a scan type is known. The camera screen receives that
                // same type.
                scanType?.let {
                    val intent = Intent(this, ScanCameraActivity::class.java)
                    intent.putExtra("scanType", scanType)
                    startActivity(intent)
                    finish()
                }
                Analytics.onEvent(
                    "app_activity", "activity_name", "扫描tab",
                    "activity_state", "结果页_重新扫描"
                )
            }

            else -> return
        }
        // Reached only from the back and reset-scan branches. Every other handled id returns
        // before this line.
        finish()
    }

    companion object {
        const val defaultCode = 0

    }
}
