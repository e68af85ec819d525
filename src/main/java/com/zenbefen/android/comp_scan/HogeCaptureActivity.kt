/*
 * Runs a camera QR scan screen. The zxingview reports decodes to this activity through
 * QRCodeView.Delegate. Each decoded text is stored as a timestamped ScanRecordInfo and then passed
 * to handleScanResult. That method hands it to a registered ScanCallbackHolder listener, shows it
 * in a dialog, or closes the screen. Scan permissions are checked on every resume before spotting
 * starts, and the active flag decides whether a decode result is handled at all.
 */
package com.zenbefen.android.comp_scan

import android.content.pm.PackageManager
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import unnamed.CaptureScanLayoutBinding
import unnamed.Callback
import unnamed.CaptureViewModel
import unnamed.DialogHelper
import unnamed.FlutterBoostHost
import unnamed.ImageLoaderEngine
import unnamed.LogUtil
import unnamed.MediaType
import unnamed.MediaPicker
import unnamed.PermissionRequester
import unnamed.PrivacyConfig
import unnamed.Router
import unnamed.ScanCallbackHolder
import unnamed.ScanRecordRepository
import unnamed.SystemUtil
import unnamed.ToastUtils

/**
 * 二维码扫码
 *
 */
@Route(path = "/scan/ScanStyle1")
class HogeCaptureActivity : BaseMvvmActivity<CaptureScanLayoutBinding, CaptureViewModel>(),
    QRCodeView.Delegate {

    companion object

    /**
     * Decode results are accepted in onScanQRCodeSuccess only while this is true; pauseScanning
     * and onDestroy clear it, and onResume sets it again.
     */
    private var active = true

    /**
     * Stops spotting before launching the picker for one image; the chosen entry's string form is
     * decoded by zxingview, so its result comes back through onScanQRCodeSuccess like a camera
     * scan.
     */
    private fun openGallery() {
        pauseScanning()
        MediaPicker.with(this)
            .openGallery(MediaType.image())
            .imageEngine(ImageLoaderEngine.create())
            .maxCount(1) // 最多选择一张图片
            .start(object : Callback {
                override fun onSuccess(data: Any?) {
                    // 识别选中的图片
                    (data as? List<*>)?.firstOrNull()?.let { binding.zxingview.decodeQRCode(it.toString()) }
                }

                // A picker failure is swallowed here, and spotting stays stopped until onResume
                // calls checkScanPermission again.
                override fun onError(throwable: Throwable) {
                }
            })
    }

    override fun initView() {
        // 顶部留出状态栏高度
        (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            SystemUtil.statusBarHeight

        // 设置扫码回调
        binding.zxingview.setDelegate(this)

        // Starts spotting at once when scan permissions are already held, otherwise begins the
        // request flow.
        checkScanPermission()

        // 返回
        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        // 打开相册
        binding.galleryButton.setOnClickListener {
            // The gallery button passes through the camera permission check and opens the picker
            // only once that check passes.
            checkCameraPermissionAndScan()
        }


        // 扫描历史
        binding.recordsButton.setOnClickListener {
            // Pausing clears active, so a decode that arrives while the records screen is shown is
            // ignored.
            pauseScanning()

            //打开页面
            ARouter.getInstance().build("/scan/records").navigation(this)
        }
        ScanRecordRepository.instance.refresh()
    }

    override val layoutId: Int
        get() = R.layout.capture_scan_layout

    override val viewModelClass: Class<CaptureViewModel>
        get() = CaptureViewModel::class.java

    /**
     * 检查相机权限
     */
    private fun checkCameraPermissionAndScan() {
        // Permissions are checked and requested against the activity FlutterBoostHost reports as
        // current, not necessarily this one; when they are already granted the picker opens
        // directly.
        val config = PrivacyConfig.instance
        val topActivity = FlutterBoostHost.instance().currentActivity()
        if (!config.hasPermissions(topActivity, config.cameraPermissions())) {
            PermissionRequester.instance.request(
                FlutterBoostHost.instance().currentActivity(),
                config.cameraPermissions(),
                object : PermissionRequester.Callback {
                    override fun onGranted() {
                        openGallery()
                    }

                    // On denial the picker is simply not opened.
                    override fun onDenied() {

                    }
                });
        } else {
            openGallery()
        }

    }

    /**
     * 检查扫码权限
     */
    private fun checkScanPermission() {
        // Reached from initView, onResume, the dialog retry and the permission result; with scan
        // permissions held it starts spotting with the scan box shown, otherwise
        // PermissionRequester asks first.
        val config = PrivacyConfig.instance
        if (!config.hasPermissions(this, config.scanPermissions())) {
            PermissionRequester.instance.request(
                this,
                config.scanPermissions(),
                object : PermissionRequester.Callback {
                    override fun onGranted() {
                        // After PermissionRequester reports a grant, the system request is issued
                        // with code 0, and its answer arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(
                            this@HogeCaptureActivity,
                            PrivacyConfig.instance.scanPermissions(),
                            0
                        )
                    }

                    override fun onDenied() {
                        // Denial is reported as an empty result, which goes to a registered
                        // listener or otherwise just closes the screen.
                        handleScanResult("")
                    }

                })
        } else {
            binding.zxingview.startSpotAndShowRect()
        }
    }

    /**
     * 扫码结果处理
     */
    private fun handleScanResult(content: String) {
        //判断是否有回调函数
        if (ScanCallbackHolder.instance.listener != null) {
            // With a listener registered, every content, even an empty one, goes to it, and the
            // screen then stops the camera and finishes below.
            ScanCallbackHolder.instance.listener?.invoke(content)//返回结果
        } else if (content.isNotBlank() && !Router.instance.canOpen(
                content,
                BaseApplication.instance()
            )
        ) {
            //默认路由操作
            val topActivity = FlutterBoostHost.instance().currentActivity()
            // Non-blank text that Router cannot open is shown in a dialog; its retry re-runs the
            // permission check, which restarts spotting.
            DialogHelper.instance.showDialog(
                topActivity,
                message = content,
                onRetry = {
                    checkScanPermission()
                }
            )
            // Returning here keeps the camera and activity alive; every other path reaches the
            // stop and finish below, including blank content with no listener.
            return
        }

        binding.zxingview.stopCamera()
        this.finish()
    }

    /**
     * A waiting listener receives an empty string, so a back press reads as no result; the camera
     * is stopped before the default back handling runs.
     */
    override fun onBackPressed() {
        ScanCallbackHolder.instance.listener?.invoke("")//返回回调
        binding.zxingview.stopCamera()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cleared first so a result arriving in onScanQRCodeSuccess during teardown is ignored.
        active = false
        binding.zxingview.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 任一项未授权即为拒绝
        var isAllGranted = false
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false
                break
            }
            isAllGranted = true
        }
        // Code 0 matches the ActivityCompat request in checkScanPermission; once granted,
        // checkScanPermission runs again and takes its else branch.
        if (requestCode == 0) {
            if (isAllGranted) {
                checkScanPermission()
            } else {
                handleScanResult("")
            }
        }
    }

    /**
     * Active is re-armed before the permission check, so coming back to this screen resumes both
     * spotting and result handling.
     */
    override fun onResume() {
        active = true
        checkScanPermission()
        super.onResume()
    }

    override fun onStop() {
        pauseScanning()
        super.onStop()
    }

    /**
     * Shared by the gallery, records button and onStop paths; clearing active makes
     * onScanQRCodeSuccess drop any decode that still arrives.
     */
    private fun pauseScanning() {
        active = false
        binding.zxingview.stopSpot()
    }

    /**
     * A camera open failure is only logged; no dialog is shown and the screen stays open.
     */
    override fun onScanQRCodeOpenCameraError() {
        LogUtil.instance.error("HogeCapture", "打开相机出错")
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (!active) {
            return
        }

        // Each non-null result is stored with the current time as its timestamp before handling,
        // so it appears in the records list even when a dialog is shown.
        result?.let {
            ScanRecordRepository.instance.insert(
                ScanRecordInfo(
                    System.currentTimeMillis(),
                    it
                )
            )
            handleScanResult(it)
        }
        // A null result, such as a picked image that could not be decoded, only raises a centered
        // toast and leaves the screen open.
        result ?: kotlin.run {
            ToastUtils.instance.show(
                "图片无法识别，请重新选择", Gravity.CENTER
            )
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 通过修改提示文案来展示环境是否过暗的状态
        val tipText: String = binding.zxingview.scanBoxView.tipText
        // The tip is appended once when dark; when bright again, everything from its first
        // occurrence onward is cut, so a base tip T becomes T plus this suffix and then T again.
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                binding.zxingview.scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                binding.zxingview.scanBoxView.tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
            }
        }
    }
}
