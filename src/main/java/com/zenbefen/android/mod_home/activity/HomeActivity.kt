/*
 * Runs the home screen, routed at "/home/default", on BaseMvvmActivity with HomeBinding and
 * HomeViewModel. onCreate applies the gray theme and watches a sticky close-drawer event. It also
 * plays the theme's start-up animation in a separate window held in startupOverlay. Three delayed
 * tasks follow from the same call: the permission guide at 1 s, the home ad at 3 s and the version
 * check at 6 s. Ad data from ConfigCenter is downloaded to a file by DownloadManager and then
 * shown in an AdvertisementDialog. The back key goes to the video player first, then needs a
 * second press within 2 s to exit.
 */
package com.zenbefen.android.mod_home.activity

import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.mod_home.R
import org.libpag.PAGFile
import org.libpag.PAGView
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import unnamed.ActivityUtils
import unnamed.AdvertisementDialog
import unnamed.BR
import unnamed.ConfigCenter
import unnamed.CommonMethods
import unnamed.DelayedTaskScheduler
import unnamed.DownloadManager
import unnamed.DownloadObserver
import unnamed.DownloadRequest
import unnamed.DownloadResponse
import unnamed.DownloadTask
import unnamed.DrawerState
import unnamed.EventBus
import unnamed.HomeBinding
import unnamed.HomeViewModel
import unnamed.LifecycleHelper
import unnamed.Logger
import unnamed.PermissionGuideDialog
import unnamed.PermissionType
import unnamed.PrivacyConfig
import unnamed.RequestSource
import unnamed.StickyEvent
import unnamed.SystemUtil
import unnamed.TabBarPage
import unnamed.ToastUtils
import unnamed.Transformer
import unnamed.VideoPlayerController

/**
 * 首页Activity
 */
@Route(path = "/home/default")
class HomeActivity : BaseMvvmActivity<HomeBinding, HomeViewModel>(), TabBarPage {

    /** The home screen is on its tab bar while the bar shows. */
    override fun isOnTabBar() = EventBus.event("tabbar_visible").value != View.GONE

    override val layoutId: Int
        get() = R.layout.activity_home

    /**
     * Makes the view model available to the layout as its viewModel variable.
     */
    override fun getBindingVariables(): Map<Int, Any> =
        mapOf(
            BR.viewModel to viewModel
        )

    /**
     * Starting at 0 means the first back press is always more than exitIntervalMillis after it and
     * only shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private val exitIntervalMillis = 2000


    private val TAG = HomeActivity::class.java.simpleName

    /**
     * Created and started in onCreate and stopped in onDestroy; null before onCreate.
     */
    private var lifecycleHelper: LifecycleHelper? = null

    override val viewModelClass: Class<HomeViewModel>
        get() = HomeViewModel::class.java

    override fun onPreInit() {
        super.onPreInit()
        // ViewModel相关组件发起交互
        viewModel.attach(this)
    }

    /**
     * 备选图标--仅在第一次resume时获取
     */
    override fun onFirstResume() {
        super.onFirstResume()
        ConfigCenter.instance.checkAlternateIcon(this)
    }

    /**
     * 初步业务功能
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 应用全局灰度配置，检查是否应该对首页应用灰度效果
        val themeConfig = ConfigCenter.instance.getThemeConfig()
        // Grayscale reaches the whole decor view only when the type is "GRAY", global is null or
        // not 1, and mainTab is 1; for example global=null with mainTab=1 turns gray, while
        // global=1 skips it here.
        if (themeConfig != null && themeConfig.type == "GRAY") {
            val validRange = themeConfig.validRange
            val global = validRange?.global
            if (global == null || global != 1) {
                val mainTab = validRange?.mainTab
                if (mainTab != null && mainTab == 1) {
                    SystemUtil.setViewGrayscale(window.decorView)
                }
            }
        }

        // 监听关闭抽屉
        val closeDrawerEvent =
            EventBus.get("EventCloseDrawer", Boolean::class.java, null)
        // Each delivered value goes to onCloseDrawerEvent, which acts only on true and then clears
        // the sticky value.
        closeDrawerEvent.observe(this) { close ->
            onCloseDrawerEvent(closeDrawerEvent, close)
        }
        // Delays are in ms from onCreate: permission guide at 1000, ad at 3000, checkVersionUpdate at
        // 6000.
        DelayedTaskScheduler().schedule({ CommonMethods.checkVersionUpdate(this) }, 6000)

        // Runs at once in onCreate, so the overlay is added before any of the delayed tasks fire.
        playMainPageAnimation()
        // 延迟获取广告数据
        DelayedTaskScheduler().schedule({ observeHomeAd() }, 3000)
        // 引导开启APP通知
        DelayedTaskScheduler().schedule({ showPermissionGuide(PermissionType.notification) }, 1000)
        lifecycleHelper = LifecycleHelper(this)
        lifecycleHelper?.start()

    }

    override fun onDestroy() {
        // The overlay goes before super.onDestroy so no window added through this activity's
        // WindowManager outlives it.
        lifecycleHelper?.stop()
        removeStartupOverlay()
        super.onDestroy()
    }

    /** The start-up animation's window, while it is shown. */
    private var startupOverlay: PAGView? = null

    private fun removeStartupOverlay() {
        // Clearing the field after removeView makes later calls no-ops, so cancel, end and destroy
        // can each call this without removing the view twice.
        startupOverlay?.let { windowManager.removeView(it) }
        startupOverlay = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is handled here on key down rather than in onBackPressed; other keys fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // 判断是否拦截返回事件
            if (VideoPlayerController.getInstance().handleBackPressed(false)) {
                return true;
            }
            // Example: a press at 10000 ms with the last at 0 shows the toast and stores 10000;
            // the next press at 11500 is 1500 ms later and exits, while one at 12500 shows the
            // toast again.
            if (System.currentTimeMillis() - lastBackPressTime > exitIntervalMillis) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtils.show(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program)
            } else {
                ActivityUtils.exitApp(this)
            }
            // Both branches consume the key, so the default back handling never runs for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 首页广告数据请求
     */
    private fun observeHomeAd() {
        // Observed with this activity's lifecycle; every emitted value starts its own download.
        ConfigCenter.instance.getHomeAdData().observe(this) { data ->
            showHomeAdPopup(data)
        }
    }

    /**
     * 下载并展示首页广告弹窗
     */
    fun showHomeAdPopup(data: AdvertisementBean?) {
        // Null data, a null popup or a null URL does nothing.
        data?.let {
            val popup = data.popup
            val url = popup?.url
            if (url != null) {
                val dir = ConfigCenter.instance.getAdvertDir()
                // Turns the raw download response into a file under the advert directory and
                // returns it to the observer.
                val transformer = object : Transformer<Any, File> {
                    override fun apply(input: Any): File {
                        // 获取文件后缀
                        val response = input as DownloadResponse
                        val responseBodyData = response.contentType()
                        val file = File(dir)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        // "HomeAd" contains no dot, so the extension depends only on the content
                        // type; a subtype of png gives HomeAd.png and no content type gives plain
                        // HomeAd.
                        val result = if (responseBodyData != null && !"HomeAd".contains(".")) {
                            File(file, "HomeAd" + "." + responseBodyData.subtype())
                        } else {
                            File(file, "HomeAd")
                        }

                        Logger.info("ConfigCenter", "download: ${result.absoluteFile}")


                        // The use blocks close both streams even on exceptions, and
                        // FileOutputStream truncates an existing HomeAd file before it is
                        // rewritten.
                        BufferedInputStream(response.byteStream()).use { input ->
                            BufferedOutputStream(FileOutputStream(result)).use { output ->
                                val dataBuffer = ByteArray(1024)
                                var readBytes: Int
                                // read returns -1 at end of stream; writing exactly readBytes
                                // keeps stale buffer bytes out of a short final chunk.
                                while (input.read(dataBuffer).also { readBytes = it } != -1) {
                                    output.write(dataBuffer, 0, readBytes)
                                }
                            }
                        }
                        return result
                    }
                }
                val observer: DownloadObserver<File> = object : DownloadObserver<File> {

                    // Failures are only logged, so no popup appears.
                    override fun onError(e: Throwable) {
                        Logger.debug("ConfigCenter", "downloadWithUrl -- onError： $e")
                    }

                    override fun onSubscribe() {
                        Logger.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                    }

                    override fun onNext(t: File) {
                        Logger.debug("ConfigCenter", "downloadWithUrl -- onNext")
                        // Receives the file the transformer wrote and shows it in the ad dialog.
                        showAdvertisement(t.path)
                    }

                    // 下载成功
                    override fun onComplete() {
                        Logger.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                    }
                }

                val request = DownloadRequest(
                    url,
                    ignoreETag = true
                )


                val task = DownloadTask(
                    File::class.java,
                    transformer,
                    observer,
                    path = dir,
                    name = "HomeAd"
                )

                DownloadManager.execute(request, task, RequestSource.Network)

            }
        }
    }


    /**
     * 主页动画播放
     */
    fun playMainPageAnimation() {
        val configCenter = ConfigCenter.instance
        val themeConfig = configCenter.getThemeConfig()
        val currentThemePath = configCenter.getCurrentThemePath()
        // Without a theme config, a theme path or a mainPage name, no overlay is added and
        // startupOverlay stays null.
        if (themeConfig == null || TextUtils.isEmpty(currentThemePath)) {
            return
        }
        val mainPage = themeConfig.animation.mainPage
        if (mainPage == null || mainPage.isEmpty()) {
            return
        }
        // Example: theme path /t with mainPage a.pag loads /t/image/a.pag.
        val path = "${currentThemePath}${File.separator}image${File.separator}${themeConfig.animation.mainPage}"
        val pagFile = PAGFile.Load(path)
        val pagView = PAGView(this)
        pagView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pagView.setComposition(pagFile)
        val layout = WindowManager.LayoutParams()
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The window's default format is opaque; RGBA_8888 lets transparent parts of the animation
        // show the screen underneath.
        layout.format = PixelFormat.RGBA_8888
        // NOT_FOCUSABLE keeps input focus with the activity window, and NOT_TOUCH_MODAL sends
        // touches outside the overlay's bounds to windows behind it.
        layout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        // Removed in the cancel and end callbacks, or at destroy while it still plays.
        windowManager.addView(pagView, layout)
        // Kept so that onDestroy can remove the window if the animation is still playing.
        startupOverlay = pagView
        // The listener is attached before play so that the cancel and end callbacks are not
        // missed.
        pagView.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(view: PAGView?) {

            }

            override fun onAnimationUpdate(view: PAGView?) {

            }

            override fun onAnimationCancel(view: PAGView?) {
                removeStartupOverlay()
            }

            override fun onAnimationEnd(view: PAGView?) {
                removeStartupOverlay()
            }

            override fun onAnimationRepeat(view: PAGView?) {

            }
        })
        pagView.play()
    }

    /**
     * 展示广告弹窗
     */
    fun showAdvertisement(path: String) {
        val dialog = AdvertisementDialog(path)
        try {
            // show throws IllegalStateException once the activity's state is saved; the catch
            // drops the ad silently in that case.
            dialog.show(supportFragmentManager, "Advertisement")
        } catch (e: java.lang.IllegalStateException) {
            // 忽略ISE异常，避免影响应用正常运行
        }
    }

    /**
     * A false or null value changes nothing and leaves the sticky value in place; only true moves
     * the pager and then clears it.
     */
    private fun onCloseDrawerEvent(bus: StickyEvent<Boolean>, it: Boolean?) {
        it?.let {
            if (it) {
                val viewpage = binding.viewpager
                val currentItem = viewpage.currentItem
                // 根据抽屉打开状态确定要回到的页面
                val needCheckStatus = viewModel.getDrawerStatus().getValue()

                // The target page is 1 when the drawer status reports open and 0 otherwise.
                val checkItem = if (needCheckStatus?.isOpen() == true) 1 else 0
                if (currentItem != checkItem) {
                    // Example: page 2 with the drawer open gives target 1; page 2 is not 0, so the
                    // right side closes before the pager moves to 1.
                    if (currentItem == 0) {
                        // 关闭左边
                        binding.viewpager.setDrawerState(DrawerState.LEFT_CLOSE)
                    } else {
                        // 关闭右边
                        binding.viewpager.setDrawerState(DrawerState.RIGHT_CLOSE)
                    }
                    viewpage.setCurrentItem(checkItem, true)
                }
                // Clearing the value stops the sticky event from re-delivering true to later
                // observers.
                bus.setValue(null)
            }
        }

    }

    override fun initView() {
        // 页签初始化
        val viewpager = binding.viewpager
        // Pages change only through code such as onCloseDrawerEvent, and up to 3 pages on each
        // side of the current one stay alive.
        viewpager.setUserInputEnabled(false)
        viewpager.setOffScreenPageLimit(3)
    }

    /**
     * 权限获取引导页
     *
     * @param permissionType 权限类型
     */
    private fun showPermissionGuide(permissionType: PermissionType) {
        // Shown only outside privacy mode and when ConfigCenter reports a version change for this
        // permission type.
        if (!PrivacyConfig.isPrivacyMode() && ConfigCenter.instance.isVersionChanged(permissionType)) {
            val dialog = PermissionGuideDialog(permissionType)
            try {
                // The version code is saved only if show did not throw, so a failed show leaves
                // the guide eligible to appear on a later launch.
                dialog.show(supportFragmentManager, "PermissionGuide")
                // 缓存版本号，不再显示
                DownloadManager.save(
                    DownloadRequest(
                        "${permissionType}_version_code",
                        value = ActivityUtils.getVersionCode(this)
                    )
                )
            } catch (e: IllegalStateException) {
                // 忽略ISE异常，避免影响应用正常运行
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
