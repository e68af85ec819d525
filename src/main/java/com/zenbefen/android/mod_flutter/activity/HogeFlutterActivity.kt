/*
 * Hosts Flutter pages in a FlutterBoost container activity and adds native behaviour around them.
 * onCreate reads a page transition name from the launch intent's "url_param" map into
 * transitionType, and finish applies the matching animations. finish also detaches the shared
 * native video player. That player may consume the back press first. Activity results are
 * forwarded to ActivityResultDispatcher, and the task description is replaced whenever SystemUtil
 * supplies one.
 */
package com.zenbefen.android.mod_flutter.activity

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterSurfaceView
import unnamed.ActivityResultDispatcher
import unnamed.Logger
import unnamed.SystemUtil
import unnamed.TransitionConfig
import unnamed.VideoPlayerController

/**
 * 一个Container容器
 */
class HogeFlutterActivity : FlutterBoostActivity() {

    private val TAG = HogeFlutterActivity::class.java.simpleName

    /**
     * Written in onCreate and read in finish; the push transition's name is the fallback whenever
     * the intent carries no usable value.
     */
    var transitionType = TransitionConfig.push.name

    override fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView)
        // Puts the Flutter surface above any other SurfaceView in the window, while it stays
        // behind the window's own views.
        flutterSurfaceView.setZOrderMediaOverlay(true)
    }

    override fun finish() {
        super.finish()

        // 页面销毁，维护原生播放器
        VideoPlayerController.getInstance().detachPlayer(this)
        Logger.debug(TAG, "$this ---- finish")
        val map = TransitionConfig.getAnimations(transitionType, false)
        // Both keys must be present in the map returned for transitionType; the !! turns a missing
        // one into a NullPointerException.
        val enterAnim = map["enterAnim"]!!
        val exitAnim = map["exitAnim"]!!
        overridePendingTransition(enterAnim, exitAnim)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes on to ActivityResultDispatcher after the
        // default handling.
        ActivityResultDispatcher.dispatch(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // 判断是否拦截返回事件
        if (VideoPlayerController.getInstance().handleBackPressed()){
            // Returning here skips the container's own back navigation while the player consumes
            // the press.
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: url_param {hmas_page_custom_parameter: {pageTransition: "fade"}} sets
        // transitionType to "fade"; without the inner map or key it stays the push name.
        intent.extras?.get("url_param")?.let {
            if (it is Map<*, *>) {
                // flutter页面转场动画
                val custom =
                    (it as Map<String, Any?>)["hmas_page_custom_parameter"] as Map<String, Any?>?
                transitionType = custom?.get("pageTransition") as String?
                    ?: TransitionConfig.push.name
            }
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // 状态栏透明沉浸式
        window?.statusBarColor = Color.TRANSPARENT
    }

    override fun U() {
        super.U()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setTaskDescription(taskDescription: ActivityManager.TaskDescription?) {
        // 从方法工具类中 创建安全的任务描述
        val safeDescription = SystemUtil.createTaskDescription()
        // 避免被调度参数覆盖 并且保证父类调动
        super.setTaskDescription(safeDescription ?: taskDescription)
    }

}
