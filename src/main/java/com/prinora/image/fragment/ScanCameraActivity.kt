/*
 * Runs a camera scanning screen with three states. In the preview the user picks a scan category
 * and either shoots or picks a gallery image; a measuring mode works in two steps from the
 * orientation sensor; a crop view confirms the image. initData reads the requested category, wires
 * the ScanViewModel observers and the category list, then asks for camera permission; the camera
 * view is bound to this activity's lifecycle and given a result listener only once every
 * permission is granted. Gallery picks return through onActivityResult, crops run on a shared
 * thread pool, and measuring keeps tiltAngle, measureStep and measuredDistance as state shared by
 * the sensor callback and the confirm button. Sensor listening starts in applyScanType and
 * onResume and stops in onPause, and only for the "distance" category.
 */
package com.prinora.image.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.prinora.image.base.BaseActivity
import app.scan.base.analytics.Analytics
import app.scan.base.crop.task.ImageCropExecutor
import app.scan.base.crop.task.ImageCropTask
import app.scan.image.adapter.ScanTypeAdapter
import app.scan.image.dialog.HeightInputDialog
import app.scan.image.dialog.MeasureHelpDialog
import app.scan.image.dialog.PermissionDialog
import app.scan.image.listener.BitmapShowRunnable
import app.scan.image.listener.CameraResultListener
import app.scan.image.listener.CropListener
import app.scan.image.listener.ErrorObserver
import app.scan.image.listener.PreviewObserver
import app.scan.image.listener.ResultObserver
import app.scan.image.listener.ScanTypeClickListener
import app.scan.image.model.MeasureStep
import app.scan.image.ui.binding.ScanCameraBinding
import app.scan.image.viewmodel.ScanViewModel
import base.core.main.ApplicationHolder
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.renvatia.ennui.R
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.prinora.image.util.AppPrefs
import com.prinora.image.util.PermissionConstants
import com.prinora.image.util.PermissionHelper
import com.velratix.oubin.util.StatusBarUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.tan

/**
 * 扫描识物页面
 *
 * 预览：切换扫描类型，拍照或从图库选择图片
 * 测量：通过方向传感器测量距离和高度
 * 确认：裁切图片后确认
 */
class ScanCameraActivity : BaseActivity<ScanCameraBinding>(), View.OnClickListener,
    SensorEventListener, PermissionDialog.PermissionDialogListener {
    companion object {
        const val ZERO = 0

        @JvmStatic
        fun start(context: Context, scanType: String) {
            // Launches this screen; initData reads the "scanType" extra back and falls back to
            // "text" when it is absent.
            val intent = Intent(context, ScanCameraActivity::class.java)
            intent.putExtra("scanType", scanType)
            context.startActivity(intent)
        }
    }

    private var scanType = ""
    private val permissions = PermissionConstants.PERMISSIONS
    /**
     * Created on first access through ViewModelProvider, so it is scoped to this activity and
     * outlives configuration changes.
     */
    val viewModel by lazy { ViewModelProvider(this).get(ScanViewModel::class.java) }

    init {
        Executors.newSingleThreadExecutor()
    }

    /**
     * The label order fixes the list positions that applyScanType selects: 文字 is 0, 车型 1, 计数 2, 测量
     * 3, 果蔬 4, 植物 5 and 动物 6.
     */
    private var typeAdapter: ScanTypeAdapter =
        ScanTypeAdapter(arrayListOf("文字", "车型", "计数", "测量", "果蔬", "植物", "动物"))
    private var flashOn = false

    // ---------- 防重复弹窗 ----------
    private var lastDialogShownTime = 0L

    /**
     * Built lazily, so the dialog exists only once a denied permission first needs it; this
     * activity is also its listener and receives onPermissionRequest.
     */
    private val permissionDialog by lazy { PermissionDialog(this, this) }
    /**
     * Set when the system settings screen was opened for permissions; onResume then clears it and
     * asks again, which picks up access granted in settings.
     */
    private var permissionPending = false

    // ---------- 传感器（方向传感器，类型常量为 3） ----------
    private var sensorManager: SensorManager? = null
    /**
     * Pitch in degrees from values[1] of the orientation sensor; the confirm button reads it as
     * well as the sensor callback.
     */
    private var tiltAngle = 0f                                  // Y轴倾斜角度

    // ---------- 测量状态，第一步为测量距离，第二步为测量高度 ----------
    private var measureStep = MeasureStep.DISTANCE_AFTER
    /**
     * Horizontal distance in centimetres, stored on the first measure confirm; it stays -1 until
     * then and is the base for the height step.
     */
    private var measuredDistance = -1f

    // ---------- 身高（测量距离时显示） ----------
    private var userHeight = 170                                    // 用户身高（cm）
    /**
     * Eye level in centimetres, set to userHeight minus 5 each time userHeight is assigned; the
     * starting 170 applies only until applyScanType loads the saved height.
     */
    private var eyeHeight = 170                                    // 眼高，身高-5

    // ---------- 测量值显示节流 ----------
    private var lastUpdateTime = 0L
    /**
     * Two fixed decimals with at least one integer digit, so 1.6547 shows as "1.65" and 0.5 as
     * "0.50".
     */
    private val decimalFormat = DecimalFormat("##0.00")

    // ---------- 临时文件名 ----------
    val tempFileName = "tempName.jpg"

    // -------------------------------------------------------------------------
    //  ViewBinding
    // -------------------------------------------------------------------------

    override fun inflateBinding(inflater: LayoutInflater): ScanCameraBinding {
        // Inflated with a null parent, so no container's layout parameters apply; the root is cast
        // to ConstraintLayout below.
        val root = LayoutInflater.from(this).inflate(R.layout.activity_scan_camera, null, false)

        // 缺少必需的控件时抛出异常
        fun <T : View> requireView(id: Int): T =
            root.findViewById<T>(id) ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(id)
            )

        // Arguments are positional, so their order must match the ScanCameraBinding constructor;
        // each lookup throws with the resource name when the layout lacks that id, so a missing
        // view fails at inflation instead of later.
        return ScanCameraBinding(
            root as ConstraintLayout,
            requireView(R.id.cl_crop),
            requireView(R.id.cl_crop_options),
            requireView(R.id.cl_measure_bottom),
            requireView(R.id.cl_measure_options),
            requireView(R.id.cl_preview),
            requireView(R.id.cl_preview_options),
            requireView(R.id.cl_scan_options),
            requireView(R.id.icv_crop),
            requireView(R.id.iv_choose_picture),
            requireView(R.id.iv_close),
            requireView(R.id.iv_crop_cancel),
            requireView(R.id.iv_crop_confirm),
            requireView(R.id.iv_crop_rotation),
            requireView(R.id.iv_crop_tips2_nabla),
            requireView(R.id.iv_flash),
            requireView(R.id.iv_measure_center),
            requireView(R.id.iv_measure_confirm),
            requireView(R.id.iv_take_picture),
            requireView(R.id.ll_crop_tips1),
            requireView(R.id.ll_crop_tips2),
            requireView(R.id.ll_measure_distance),
            requireView(R.id.ll_measure_height),
            requireView(R.id.ll_measure_preview_tips),
            requireView(R.id.ll_preview_tips),
            requireView(R.id.pv_preview),
            requireView(R.id.rv_scan_type),
            requireView(R.id.tv_crop_tips2),
            requireView(R.id.tv_edit_measure_height),
            requireView(R.id.tv_measure_distance),
            requireView(R.id.tv_measure_distance_text),
            requireView(R.id.tv_measure_height),
            requireView(R.id.tv_measure_height_text),
            requireView(R.id.tv_measure_help),
            requireView(R.id.tv_measure_preview_tips),
            requireView(R.id.tv_preview_tips),
        )
    }

    // -------------------------------------------------------------------------
    //  初始化数据
    // -------------------------------------------------------------------------

    override fun initData() {
        // Category id such as "text" or "distance"; applyScanType below gets it as a display label
        // and sets the final id on the view model.
        scanType = intent.getStringExtra("scanType") ?: "text"
        viewModel.changeScanType(scanType)

        // 列表适配器
        typeAdapter.onTypeClickListener = ScanTypeClickListener(this)
        binding.rvScanType.adapter = typeAdapter

        viewModel.previewEvent.observe(this, PreviewObserver(this))
        viewModel.errorEvent.observe(this, ErrorObserver(this))
        viewModel.resultEvent.observe(this, ResultObserver(this))

        // Must run before initialized is set: for the distance category it registers the sensor
        // itself, while onResume and onPause act on the sensor only after initialized becomes
        // true.
        applyScanType(viewModel.getScanTypeText(viewModel.scanType))
        requestCameraPermission()
        Log.e("aaa", "requestCameraPermission 1")
        // Gates sensor registration in onResume and unregistration in onPause.
        viewModel.initialized = true
    }

    // -------------------------------------------------------------------------
    //  权限请求
    // -------------------------------------------------------------------------

    private fun requestCameraPermission() {
        // requestEach emits one Permission per entry, but nothing is decided until onComplete,
        // which re-checks every permission with ContextCompat, so a partial grant counts as a
        // denial.
        RxPermissions(this).requestEach(*permissions)
            .subscribe(object : Observer<Permission> {
                override fun onComplete() {
                    val granted = permissions.all { ContextCompat.checkSelfPermission(this@ScanCameraActivity, it) == PackageManager.PERMISSION_GRANTED }
                    if (granted) {
                        binding.pvPreview.setLifecycleOwner(this@ScanCameraActivity)
                        binding.pvPreview.addCameraListener(CameraResultListener(this@ScanCameraActivity))
                        Analytics.onEvent("app_activity", "activity_name", "摄像头权限获取", "activity_state", "成功授权")
                    } else {
                        // Counts denials across launches in shared preferences;
                        // onPermissionRequest compares this count with the number of direct
                        // requests allowed.
                        val tryCount = AppPrefs.instance.prefs.getInt("scanPermissionTryCount", 0)
                        AppPrefs.instance.prefs.edit().putInt("scanPermissionTryCount", tryCount + 1).apply()
                        if (!isDestroyed && !isFinishing) {
                            Log.e("aaa", "showScanPermissionDialog")
                            val now = System.currentTimeMillis()
                            val lastTime = lastDialogShownTime
                            // Shows the dialog at most once per 500 ms, and the first call always
                            // passes because lastTime is still 0; a dialog that is already visible
                            // is dismissed first, so it is shown again rather than stacked.
                            if (lastTime <= 0L || now - lastTime >= 500L) {
                                lastDialogShownTime = now
                                if (permissionDialog.isShowing) {
                                    permissionDialog.dismiss()
                                }
                                permissionDialog.show()
                            }
                        }
                    }
                }

                override fun onNext(permission: Permission) {}

                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Called from the permission dialog. On a non-HarmonyOS device, after the first denial the
     * count is 1, and since 1 < 2 the system prompt is requested again. After a second denial the
     * count is 2, so the settings screen opens instead and permissionPending makes onResume
     * re-check on return.
     */
    override fun onPermissionRequest() {
        val tryCount = AppPrefs.instance.prefs.getInt("scanPermissionTryCount", 0)
        // HarmonyOS 上只直接请求一次
        var isHarmonyOs = false
        try {
            // Loading this class succeeds only where the HarmonyOS runtime is present; any
            // exception leaves the flag false.
            Class.forName("ohos.utils.system.SystemCapability")
            isHarmonyOs = true
        } catch (e: Exception) {
        }
        val maxCount = if (isHarmonyOs) 1 else 2
        if (tryCount >= maxCount) {
            PermissionHelper.showSettings()
            permissionPending = true
        } else {
            requestCameraPermission()
            Log.e("aaa", "requestCameraPermission 3")
        }
    }

    // -------------------------------------------------------------------------
    //  生命周期
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fully transparent colour, so the camera preview shows under the status bar.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        // Hands the application instance to ApplicationHolder for code that reads it from there.
        ApplicationHolder.Holder.INSTANCE.application = application
    }

    override fun onPause() {
        super.onPause()
        // Stops orientation updates while the screen is hidden; the same conditions guard
        // registration in onResume, so the two stay paired.
        if (viewModel.initialized && viewModel.scanType == "distance") {
            sensorManager?.unregisterListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the buttons that are disabled on tap to block repeated presses, for example
        // after coming back from the gallery or another screen.
        binding.ivTakePicture.isEnabled = true
        binding.ivChoosePicture.isEnabled = true
        binding.ivCropConfirm.isEnabled = true
        if (viewModel.initialized && viewModel.scanType == "distance") {
            // Fetched here if still null, so registration works whichever path created the manager
            // first.
            if (sensorManager == null)
                sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            sensorManager?.let {
                it.registerListener(
                    this,
                    it.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
        }
        if (permissionPending) {
            permissionPending = false
            requestCameraPermission()
            Log.e("aaa", "requestCameraPermission 2")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // -------------------------------------------------------------------------
    //  监听器
    // -------------------------------------------------------------------------

    override fun initListeners() {
        binding.ivClose.setOnClickListener(this)
        binding.tvMeasureHelp.setOnClickListener(this)
        binding.tvEditMeasureHeight.setOnClickListener(this)
        binding.ivMeasureConfirm.setOnClickListener(this)
        binding.ivTakePicture.setOnClickListener(this)
        binding.ivChoosePicture.setOnClickListener(this)
        binding.ivFlash.setOnClickListener(this)
        binding.ivCropCancel.setOnClickListener(this)
        binding.ivCropRotation.setOnClickListener(this)
        binding.ivCropConfirm.setOnClickListener(this)
        Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_展示")
        Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "扫描页展示")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                this.finish()
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_点击返回")

            }

            R.id.tv_edit_measure_height -> {
                HeightInputDialog(this, object : HeightInputDialog.HeightInputListener {
                    override fun onHeightInput(cameraHeight: String) {
                        // Empty input becomes 0; the value is saved under "height", the key
                        // applyScanType reads when the measuring category opens.
                        userHeight = if (TextUtils.isEmpty(cameraHeight)) 0 else cameraHeight.toInt()
                        AppPrefs.instance.prefs.edit().putInt("height", userHeight).apply()
                        eyeHeight = userHeight - 5
                        binding.tvEditMeasureHeight.text = "身高:$userHeight"
                    }
                }).show()
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_点击编辑身高")
            }

            R.id.iv_take_picture -> {
                binding.ivTakePicture.isEnabled = false        // 设置可点击为false，防止快速多次点击拍照
                val photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val photoFile =
                    File(photoDir, String.format("IMG_%s%s", System.currentTimeMillis(), ".jpg"))
                // Skipped while a capture is already running or the view is in video mode; the
                // photo arrives through the CameraResultListener added once permission was
                // granted.
                if (binding.pvPreview.mode != Mode.VIDEO && !binding.pvPreview.isTakingPicture) {
                    binding.pvPreview.takePicture()
                }
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_点击拍照")

                if (viewModel.scanType == "count") {
                    Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "计数扫描_点击拍照")
                } else if (viewModel.scanType == "car") {
                    Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "车型扫描_点击拍照")
                }
            }

            R.id.iv_choose_picture -> {
                binding.ivChoosePicture.isEnabled = false        // 设置可点击为false，防止快速多次点击打开相册
                val intent = Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
                // Request code 11 is the one onActivityResult checks for gallery picks.
                startActivityForResult(intent, 11)
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_点击图库")
            }

            R.id.iv_flash -> {
                // Switches between a continuous torch light and off, rather than a flash fired
                // only at capture.
                flashOn = !flashOn
                binding.pvPreview.setFlash(
                    if (flashOn) Flash.TORCH
                    else Flash.OFF
                )
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", if (flashOn) "扫描页_开启闪光灯" else "扫描页_关闭闪光灯")
            }

            R.id.iv_crop_cancel -> {
                // Returns from the crop view to the preview and re-enables the capture, gallery
                // and confirm buttons that earlier taps disabled.
                binding.ivTakePicture.isEnabled = true        // 设置可点击为true
                binding.ivChoosePicture.isEnabled = true
                binding.ivCropConfirm.isEnabled = true
                binding.previewLayout.visibility = View.VISIBLE
                binding.cropLayout.visibility = View.GONE
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描确认页_点击关闭")
            }

            R.id.iv_crop_rotation -> {
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描确认页_点击旋转")
            }

            R.id.iv_crop_confirm -> {
                binding.ivCropConfirm.isEnabled = false        // 设置可点击为false
                // 在线程池中裁切图片，结果通过 CropListener 回调
                val cropView = binding.icvCrop
                // The crop outcome comes back through this listener, which is set on the crop view
                // before the task runs.
                val cropListener = CropListener(this)
                cropView.onCropListener = cropListener

                // Creates the shared ImageCropExecutor once under its lock, so concurrent callers
                // get the same instance.
                val executor = synchronized(ImageCropExecutor.lock) {
                    if (ImageCropExecutor.instance == null) {
                        ImageCropExecutor.instance = ImageCropExecutor()
                    }
                    ImageCropExecutor.instance
                }
                if (executor != null) {
                    val task = ImageCropTask(cropView)
                    if (executor.threadPool == null) {
                        // The pool is built on first use. A SynchronousQueue accepts a task only
                        // if a thread can take it at once, so when maxPoolSize threads are busy
                        // AbortPolicy makes execute throw RejectedExecutionException. Idle threads
                        // above corePoolSize end after one second.
                        executor.threadPool = ThreadPoolExecutor(
                            ImageCropExecutor.corePoolSize,
                            ImageCropExecutor.maxPoolSize,
                            1L,
                            TimeUnit.SECONDS,
                            SynchronousQueue(),
                            Executors.defaultThreadFactory(),
                            ThreadPoolExecutor.AbortPolicy()
                        )
                    }
                    executor.threadPool!!.execute(task)
                }
                // Clears the first-confirm flag for the current category, so applyScanType hides
                // the guide tips for that category from then on.
                AppPrefs.instance.prefs.edit().putBoolean("isScanFirstConfirm${viewModel.scanType}", false).apply()
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描确认页_点击确认")
                if (viewModel.scanType == "count") {
                    Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "计数扫描_点击确定")
                } else if (viewModel.scanType == "car") {
                    Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "车型扫描_点击确定")
                }
            }

            R.id.iv_measure_confirm -> {
                // While the distance label shows "MAX", meaning the tilt is beyond ±90 degrees,
                // the tap does nothing.
                if (binding.tvMeasureDistance.text?.contains("MAX") == true)
                    return
                // First tap: fixes the distance from the current tilt and eye height, and the step
                // then moves to GET_HEIGHT below.
                if (measureStep == MeasureStep.DISTANCE_AFTER) {
                    measuredDistance = calcDistance(tiltAngle, eyeHeight.toFloat())
                }
                if (measureStep == MeasureStep.GET_HEIGHT) {
                    calcHeight(tiltAngle)
                }
                if (measureStep == MeasureStep.DISTANCE_AFTER) {
                    measureStep = MeasureStep.GET_HEIGHT
                    binding.tvMeasurePreviewTips.text = "目标顶部"
                    binding.tvMeasurePreviewTips.setTextColor(Color.parseColor("#E5FF22"))
                    Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "测量扫描_点击瞄准顶部")
                } else {
                    // Second tap: the result screen gets the label texts as shown, with the "米"
                    // suffix rather than raw numbers, and this activity finishes.
                    measureStep = MeasureStep.HEIGHT_AFTER
                    val scanTypeName = viewModel.getScanTypeText(viewModel.scanType)
                    val distanceText = binding.tvMeasureDistance.text.toString()
                    val heightText = binding.tvMeasureHeight.text.toString()
                    val scanType = viewModel.scanType
                    val intent = Intent(this, ScanResultActivity::class.java).apply {
                        putExtra("measureDistance", distanceText)
                        putExtra("measureHeight", heightText)
                        putExtra("scanType", scanType)
                        putExtra("scanTypeText", scanTypeName)
                    }
                    startActivity(intent)
                    finish()
                }
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页底部_点击确定")

            }
            R.id.tv_measure_help -> {
                MeasureHelpDialog(this).show()
                Analytics.onEvent("app_activity", "activity_name", "扫描识物", "activity_state", "扫描页_点击测量帮助")
            }
        }
    }

    // -------------------------------------------------------------------------
    //  传感器回调
    // -------------------------------------------------------------------------

    override fun onSensorChanged(event: SensorEvent) {
        // Only orientation events are used; events from any other sensor type are ignored.
        if (Sensor.TYPE_ORIENTATION != event.sensor.type) return

        // values[1] of the orientation sensor is pitch, in degrees.
        tiltAngle = event.values[1]

        if (measureStep == MeasureStep.DISTANCE_AFTER) {
            // With eyeHeight 165, a tilt of 60 degrees gives 165 / tan(30°) ≈ 285.8 cm, shown as
            // "2.86" after dividing by 100; a tilt beyond ±90 degrees shows "MAX".
            val textValue = if (abs(tiltAngle) > 90f) "MAX"
            else decimalFormat.format(calcDistance(tiltAngle, eyeHeight.toFloat()) / 100)
            updateMeasureText(textValue)
        }

        if (measureStep == MeasureStep.GET_HEIGHT) {
            // In the height step any positive tilt shows "MAX"; otherwise the height in
            // centimetres is divided by 100 to give metres.
            val textValue = if (tiltAngle > 0) "MAX"
            else decimalFormat.format(calcHeight(tiltAngle) / 100)
            updateMeasureText(textValue)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // -------------------------------------------------------------------------
    //  内部方法
    // -------------------------------------------------------------------------

    fun applyScanType(type: String) {
        // Takes either the short list label or the long one and sets the matching category id on
        // the view model; resultType is that item's position in the category list.
        val resultType: Int    // 扫描类型在列表中的位置
        var isMeasure = false

        // Unrecognised labels fall to the text category at position 0. For example, "车型识别" sets
        // "car" and selects position 1.
        when (type) {
            "动物", "动物识别" -> {
                viewModel.changeScanType("animal")
                resultType = 6                                          // 识别动物
            }
            "果蔬", "果蔬识别" -> {
                viewModel.changeScanType("fruits")
                resultType = 4                                          // 识别果蔬
            }
            "植物", "植物识别" -> {
                viewModel.changeScanType("plant")
                resultType = 5                                          // 识别植物
            }
            "测量", "测距量高", "测量识别" -> {
                viewModel.changeScanType("distance")
                // The listener is registered here only when no manager exists yet; later
                // registrations happen in onResume.
                if (sensorManager == null) {
                    val manager = getSystemService(SENSOR_SERVICE) as SensorManager
                    sensorManager = manager
                    manager.registerListener(
                        this,
                        manager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                        SensorManager.SENSOR_DELAY_GAME
                    )
                }
                // Loads the height saved by the height dialog, defaulting to 170 cm, which gives
                // an eyeHeight of 165 when nothing is saved.
                userHeight = AppPrefs.instance.prefs.getInt("height", 170)
                eyeHeight = userHeight - 5
                binding.tvEditMeasureHeight.text = "身高:$userHeight"
                Analytics.onEvent("app_activity", "activity_name", "新客自动流程", "activity_state", "测量扫描_点击瞄准底部")
                resultType = 3                                          // 测量距离和高度
                isMeasure = true
            }
            "计数", "物体计数" -> {
                viewModel.changeScanType("count")
                resultType = 2                                          // 物体计数
            }
            "车型", "车型识别" -> {
                viewModel.changeScanType("car")
                resultType = 1                                          // 识别车型
            }
            else -> {
                viewModel.changeScanType("text")
                resultType = 0                                          // 识别文字
            }
        }

        // 更新对准文本
        if (binding.tvPreviewTips.visibility == View.VISIBLE) {
            // Count and measure use a generic object word, and every other category puts the
            // passed label itself in the tip, so "植物" becomes "对准植物后按下".
            val typeName =
                if (resultType == 2 || resultType == 3) "物体"
                else type

            val text = "对准${typeName}后按下"
            binding.tvPreviewTips.text = text
        }

        // 更新列表选中位置，滑动至对应位置
        typeAdapter.selectedPosition = resultType
        typeAdapter.notifyDataSetChanged()
        binding.rvScanType.scrollToPosition(resultType)

        // 首次确认前显示引导提示
        val key = "isScanFirstConfirm${viewModel.scanType}"
        // Defaults to true, so the tips show until a crop confirm for this category stores false
        // under the same key.
        val isShow = AppPrefs.instance.prefs.getBoolean(key, true)
        val visibility = if (isShow) View.VISIBLE else View.GONE
        binding.previewTipsLayout.visibility = visibility
        binding.llCropTips1.visibility = visibility
        binding.llCropTips2.visibility = visibility

        // 隐藏/显示 测量距离布局
        binding.measureLayout.visibility =
            if (isMeasure) View.VISIBLE
            else View.GONE
        // Measuring and scanning controls exclude each other: exactly one of the two layouts is
        // visible.
        binding.scanLayout.visibility =
            if (isMeasure) View.GONE
            else View.VISIBLE
    }

    private fun calcDistance(angle: Float, height: Float): Float {
        // The horizontal distance is height divided by tan(90° − |angle|). With height 165 and
        // angle 45, tan 45° = 1, so the distance is 165 cm. As the angle nears 0 the tangent grows
        // without bound and the distance approaches zero.
        val tav = tan(Math.toRadians(90 - abs(angle).toDouble()))
        return (height / tav).toFloat()
    }

    private fun calcHeight(angle: Float): Float {
        val radian = Math.toRadians(abs(angle).toDouble())
        val ang = abs(angle).toDouble()
        val result = when {
            // For |angle| from 0 to 90 inclusive, the top lies below eye level by measuredDistance
            // / tan(angle). With eyeHeight 165, measuredDistance 165 and angle 60, the height is
            // 165 − 165 / 1.732 ≈ 69.7 cm.
            !(ang < 0.0) && !(ang > 90.0) -> eyeHeight - measuredDistance / tan(radian)
            // Beyond 90 degrees the excess angle in radians is multiplied by measuredDistance and
            // added to eye height. At 120 degrees the excess is 30° = 0.5236 rad, so 165 + 165 ×
            // 0.5236 ≈ 251.4 cm.
            ang in 90.0..180.0 -> eyeHeight + measuredDistance * Math.toRadians(ang - 90)
            ang == 90.0 -> eyeHeight.toDouble()
            else -> 0.0
        }
        return result.toFloat()
    }

    private fun updateMeasureText(text: String) {
        // Allows one label write per 300 ms, so the text does not flicker under game-rate sensor
        // updates; the timestamp moves only when text is written.
        if (System.currentTimeMillis() - lastUpdateTime > 300) {
            val displayText = "${text}米"
            // Only the label for the current step is written, and after the second confirm
            // (HEIGHT_AFTER) neither label changes.
            when (measureStep) {
                MeasureStep.DISTANCE_AFTER -> binding.tvMeasureDistance.text = displayText
                MeasureStep.GET_HEIGHT -> binding.tvMeasureHeight.text = displayText
                else -> {}
            }
            lastUpdateTime = System.currentTimeMillis()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var returnedBitmap: Bitmap? = null

        // 由图库中选择的图片
        if (requestCode == 11 && resultCode == RESULT_OK && data?.data != null) {
            // The view model decodes the image; a null result, or a bitmap with zero width or
            // height, is ignored.
            returnedBitmap = viewModel.loadBitmap(data.data!!)
            if (returnedBitmap != null && returnedBitmap.width > 0 && returnedBitmap.height > 0) {
                // Posted through runOnUiThread; BitmapShowRunnable gets this activity and the
                // bitmap to display.
                runOnUiThread(BitmapShowRunnable(this, returnedBitmap))
            }
        }
    }

}
