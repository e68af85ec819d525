/*
 * Hosts a web page either full screen or as a floating panel whose size comes from percent or dp
 * extras, anchored by a position name. onPreInit turns the extras into pageWidth, pageHeight and
 * isFloating, and initView applies them to the container, builds the action bar and status bar,
 * and wires the WebView listener, download handling and event-bus observers. File chooser requests
 * are parked in filePathCallback and answered from onActivityResult or from refusal paths. Page
 * media permission requests are parked in pendingPermissionRequest while the runtime permission is
 * asked, then resolved through onRequestPermissionsResult and handlePermissionResult. Fullscreen
 * video is shown in a black container added over the decor view and removed by exitCustomView.
 */
package com.zenbefen.android.comp_webview

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_hogeview.view.ActionBar
import unnamed.ActivityRegistry
import unnamed.AppStore
import unnamed.CommonMethods
import unnamed.CornerHelper
import unnamed.DefaultWebView
import unnamed.DensityUtil
import unnamed.SystemUtil
import unnamed.EventBus
import unnamed.EventChannel
import unnamed.FloatPageManager
import unnamed.LayoutWebBinding
import unnamed.LogUtil
import unnamed.PagePosition
import unnamed.PageTransition
import unnamed.PermissionRecord
import unnamed.PermissionRecorder
import unnamed.PermissionRequester
import unnamed.PrivacyConfig
import unnamed.PrivacyDialog
import unnamed.StatusBarStyle
import unnamed.StatusBarUtil
import unnamed.StringLoader
import unnamed.TwoOptionsDialog
import unnamed.UrlHelper
import unnamed.WebClientListener
import unnamed.WebViewModel
import unnamed.animateSize
import unnamed.dpToPx
import unnamed.dpToPxF
import java.io.File

/**
 * Autowired Int flags mostly treat 1 as on: hideTopView and forbiddenLeftSlid act only on 1,
 * showProgress and showStatusBar show only on 1, hiddenTitle shows the title only on 0, and
 * showShareButton and showOutlinkMenu hide the menu only when both are 0.
 */
@Route(path = "/web/Default")
class WebActivity : BaseMvvmActivity<LayoutWebBinding, WebViewModel>() {

    @Autowired
    @JvmField
    var title: String? = null

    @Autowired
    @JvmField
    var hiddenTitle: Int = 0

    @Autowired
    @JvmField
    var forbiddenLeftSlid: Int = 0

    @Autowired
    @JvmField
    var hideTopView: Int = 0

    @Autowired
    @JvmField
    var showShareButton: Int = 0

    @Autowired
    @JvmField
    var showOutlinkMenu: Int = 0

    @Autowired
    @JvmField
    var showProgress: Int = 1

    /** 浮层模式 */
    var isFloating = false
        /**
         * Set to true in onPreInit only when pageTransition equals the presentFloat name; it
         * drives the back button, the corners and the collapse toggle.
         */
        private set

    @Autowired
    @JvmField
    var hgWebShareTitle: String? = null

    @Autowired
    @JvmField
    var hgWebShareContentUrl: String? = null

    @Autowired
    @JvmField
    var hgWebShareImgUrl: String? = null

    @Autowired
    @JvmField
    var hgWebShareBrief: String? = null

    @Autowired
    @JvmField
    var showStatusBar: Int = 0

    // ── 布局尺寸 ──────────────────────────────────────────────

    /** 浮层页面宽度 (px) */
    var pageWidth = 0
        /**
         * Both sizes are assigned once in onPreInit and copied into the container's layout params
         * in initView; collapseTopView animates back to them.
         */
        private set

    /** 浮层页面高度 (px) */
    var pageHeight = 0
        private set

    /**
     * Holds the value returned by SystemUtil.getStatusBarStyle in initView; finish passes it back
     * to setStatusBarStyle to undo the WHITE style set on entry.
     */
    private var statusBarHeight = 0

    // ── WebView 相关 ──────────────────────────────────────────

    private lateinit var innerWebView: DefaultWebView
    /**
     * Filled from the "webUpdateShareData" channel; when set, the menu button shares it instead of
     * a request built from the hgWebShare extras.
     */
    private var shareRequest: MXUShareRequest? = null

    /** 相机拍照图片的 URI */
    private var cameraImageUri: Uri? = null

    /** 暂存的 WebView 权限请求，等待系统授权结果 */
    private var pendingPermissionRequest: PermissionRequest? = null

    /**
     * The WebView's pending chooser callback; each handled outcome answers it with chosen Uris or
     * an empty array and then sets it to null, so a later chooser starts clean.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** 关闭图标 */
    private var backIcon: Drawable? = null

    /** 全屏视频播放容器 */
    private var customViewContainer: FrameLayout? = null

    /**
     * Non-null only while a fullscreen view is shown; exitCustomView calls onCustomViewHidden on
     * it and clears it.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    // ── 屏幕尺寸缓存 ─────────────────────────────────────────

    /** 屏幕宽度 (px) */
    private var screenWidth = 0

    /** 屏幕高度 (px)，在 onPreInit 中设置 */
    private var screenHeight = 0

    /** 当前标题文本 */
    private var currentTitle: String = ""

    /** 当前宿主真实的url */
    private var currentUrl: String = ""

    /** 导航栏状态标记，变化时刷新 ActionBar */
    private var barVisibleFlag: Boolean = true

    /** 浮窗顶部是否处于展开状态 */
    private var leftSecondSelected = true

    /** 屏幕高度的一半（创建时计算） */
    private var halfScreenHeight: Int = screenHeight / 2

    /** 屏幕宽度的一半减 120（创建时计算） */
    private var centerOffsetX: Int = screenWidth / 2 - 120

    private var enabled: Boolean = true

    @Autowired
    lateinit var url: String

    @Autowired
    @JvmField
    var widthPercent: Float = 1.0f

    @Autowired
    @JvmField
    var heightPercent: Float = 1.0f

    @Autowired
    @JvmField
    var customWidth: Int = 0

    @Autowired
    @JvmField
    var customHeight: Int = 0

    /**
     * Compared against PagePosition names in initView; a string matching none of them leaves the
     * container's gravity unchanged.
     */
    @Autowired
    @JvmField
    var customPosition: String = PagePosition.bottom.name

    @Autowired
    @JvmField
    var pageTransition: String? = null

    /**
     * Key under which a floating page registers with FloatPageManager in onCreate.
     */
    @Autowired
    @JvmField
    var uniqueSign: String = ""

    @Autowired
    @JvmField
    var hiddenFullButton: Int = 1

    @Autowired
    @JvmField
    var progressColor: String = ""

    @Autowired
    @JvmField
    var navBarColor: String = ""

    // ── webViewListener 回调 ─────────────────────────────────

    fun setBarVisibleFlag(value: Boolean) {
        // Invalidates the action bar only on a real change, so repeated title callbacks with the
        // same state do not redraw it.
        if (barVisibleFlag != value) {
            barVisibleFlag = value
            binding.actionBar.invalidate()
        }
    }

    /**
     * Only one fullscreen view is allowed: a second request is refused at once by telling its
     * callback the view is hidden. Otherwise it announces native playback with true on
     * "EventPlayerShowNative", wraps the view in a black container, forces landscape and attaches
     * the container to the decor view; exitCustomView undoes these steps.
     */
    fun enterCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        if (customViewContainer != null) {
            callback?.onCustomViewHidden()
            return
        }
        EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(true)
        customViewContainer = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        customViewCallback = callback
        customViewContainer?.addView(view)
        val decorView = window.decorView as? FrameLayout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        decorView?.addView(customViewContainer)
    }

    /**
     * "cancel" ends the chooser with an empty array, "option1" goes to the camera and "option2"
     * opens the picker filtered by acceptType.
     */
    fun showPhotoOptions(acceptType: String) {
        val optionOneText = StringLoader.getString(com.zenbefen.android.lib_base.R.string.hmas_photo_shoot)
        val optionTwoText = StringLoader.getString(com.zenbefen.android.lib_base.R.string.hmas_select_picture)

        val dialog = TwoOptionsDialog(optionOneText, optionTwoText) { option: String ->
            when (option) {
                "cancel" -> {
                    filePathCallback?.onReceiveValue(emptyArray())
                    filePathCallback = null
                }
                "option1" -> launchImageCapture()
                "option2" -> launchFileChooser(acceptType)
            }
        }
        // show can throw IllegalStateException when the fragment manager refuses the transaction,
        // for example after state is saved; it is swallowed and no dialog appears.
        try {
            dialog.show(supportFragmentManager, "TwoOptions")
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Same flow as showPhotoOptions, with video capture as the first option.
     */
    fun showVideoOptions(acceptType: String) {
        val optionOneText = StringLoader.getString(com.zenbefen.android.lib_base.R.string.hmas_take_video)
        val optionTwoText = StringLoader.getString(com.zenbefen.android.lib_base.R.string.hmas_select_video)

        val dialog = TwoOptionsDialog(optionOneText, optionTwoText) { option: String ->
            when (option) {
                "cancel" -> {
                    filePathCallback?.onReceiveValue(emptyArray())
                    filePathCallback = null
                }
                "option1" -> launchVideoCapture()
                "option2" -> launchFileChooser(acceptType)
            }
        }
        try {
            dialog.show(supportFragmentManager, "TwoOptions")
        } catch (_: IllegalStateException) {
        }
    }

    fun launchVideoCapture() {
        // Without the video permissions a privacy dialog comes first; agreeing asks the system
        // with request code 4, which onRequestPermissionsResult routes back here, and refusing
        // ends the chooser empty.
        if (!PrivacyConfig.hasPermissions(this, PrivacyConfig.videoPermissions())) {
            PrivacyDialog.show(this, PrivacyConfig.videoPermissions(), object : PrivacyDialog.Callback {
                override fun onAgree() {
                    PermissionRequester.requestPermissions(this@WebActivity, PrivacyConfig.videoPermissions(), 4)
                }
                override fun onRefuse() {
                    filePathCallback?.onReceiveValue(emptyArray())
                    filePathCallback = null
                }
            })
            return
        }
        try {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // Result code 2589 is handled in onActivityResult, which reads the recorded video Uri
            // from the result intent.
            startActivityForResult(intent, 2589)
        } catch (_: Exception) { }
    }

    /**
     * Mirrors launchImageCapture with the camera permissions: code 0 returns here after a grant,
     * and the capture result comes back as 2468.
     */
    fun launchImageCapture() {
        if (!PrivacyConfig.hasPermissions(this, PrivacyConfig.cameraPermissions())) {
            PrivacyDialog.show(this, PrivacyConfig.cameraPermissions(), object : PrivacyDialog.Callback {
                override fun onAgree() {
                    PermissionRequester.requestPermissions(this@WebActivity, PrivacyConfig.cameraPermissions(), 0)
                }
                override fun onRefuse() {
                    filePathCallback?.onReceiveValue(emptyArray())
                    filePathCallback = null
                }
            })
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo always goes to output_image.jpg in the external cache; it is deleted and
        // recreated so no earlier shot is left there, and failures are only printed.
        val photoFile = File(externalCacheDir, "output_image.jpg")
        try {
            if (photoFile.exists()) photoFile.delete()
            photoFile.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "${AppUtils.getAppPackageName()}.fileprovider", photoFile)
        } else {
            Uri.fromFile(photoFile)
        }

        // Kept because the camera writes to EXTRA_OUTPUT, and onActivityResult returns this Uri
        // instead of reading the result intent.
        cameraImageUri = photoUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, 2468)
    }

    fun launchFileChooser(acceptType: String?) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (acceptType.isNullOrEmpty()){
            intent.type = "*/*"
        }else{
            intent.type = acceptType
        }
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1357)
    }

    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        types: Array<String>?
    ) {
        this.filePathCallback = filePathCallback
        // 仅在类型为单项时，按 video/image 弹出选项菜单，其余类型直接打开文件选择
        if (types != null && types.size == 1
            && (types[0].let { it.contains("video") || it.contains("audio") || it.contains("image") })) {

            if (types[0].contains("video")) {
                showVideoOptions(types[0])
            } else if (types[0].contains("image")){
                showPhotoOptions(types[0])
            } else {
                launchFileChooser(types[0])
            }
        } else {
            launchFileChooser(types?.singleOrNull())
        }
    }

    /**
     * Shrinks the floating container back to pageWidth by pageHeight and marks the toggle
     * collapsed; expandTopView is the reverse.
     */
    fun collapseTopView() {
        val layout = binding.container
        binding.actionBar.setLeftSecondSelected(false)
        layout.animateSize(pageWidth, pageHeight)
        binding.root.setBackgroundColor(Color.parseColor(""))
        leftSecondSelected = false
    }

    // ── 生命周期 ─────────────────────────────────────────────

    override fun onPreInit() {
        super.onPreInit()
        // Full physical height (screen plus status bar plus navigation bar) is used only for
        // floating pages or a non-default heightPercent; otherwise -1, which as a layout height is
        // ViewGroup.LayoutParams.MATCH_PARENT once copied into pageHeight.
        screenHeight = if (PageTransition.presentFloat.name == pageTransition || heightPercent != 1.0f){
            SystemUtil.getScreenHeight(windowManager) + SystemUtil.statusBarHeight + SystemUtil.getNavigationBarHeight(this@WebActivity)
        } else {
            -1
        }
        backIcon = ResourcesCompat.getDrawable(resources, com.zenbefen.android.lib_architecture.R.drawable.common_close, null)
        screenWidth = SystemUtil.getScreenWidth(windowManager)
        if (PageTransition.presentFloat.name != pageTransition){
            pageWidth = screenWidth
            pageHeight = screenHeight
            isFloating = false
        }else{
            // Width example: screenWidth 1080 and widthPercent 0.8 give 864 when customWidth is 0;
            // customWidth 300 at density 3 gives 900 dp-pixels times 0.8 = 720, kept because it is
            // below 1080; any result of 1080 or more falls back to 1080.
            pageWidth = if (customWidth == 0){
                (screenWidth * widthPercent).toInt()
            }else{
                ((customWidth.dpToPx() * widthPercent).toInt().let { width ->
                    if (width < screenWidth) width else null
                }) ?: screenWidth
            }
            // Same rule for height, capped at screenHeight; e.g. screenHeight 2400 and
            // heightPercent 0.6 with no customHeight give 1440.
            pageHeight = if (customHeight == 0){
                (screenHeight * heightPercent).toInt()
            }else{
                ((customHeight.dpToPx() * heightPercent).toInt().let { height ->
                    if (height < screenHeight) height else null
                }) ?: screenHeight
            }
            isFloating = true
        }
        // After the first layout pass screenHeight is recomputed from the decor view's measured
        // height plus both bars; pageHeight is not recomputed, so only later readers such as
        // expandTopView see the new value.
        window.decorView.post{
            updateScreenHeight(this)
        }
    }

    companion object {
        /**
         * A non-null request is stored and null is then posted on the same channel; that echo
         * reaches this handler again and is ignored by the null check.
         */
        private fun handleShareDataUpdate(activity: WebActivity, bus: EventChannel<MXUShareRequest>, request: MXUShareRequest?) {
            if (request != null) {
                activity.shareRequest = request
                bus.post(null)
            }
        }
        /**
         * The bundle carries "webViewHashCode" and "hideTopView"; only the page whose webView hash
         * code matches acts. A true "hideTopView" shows the bar below the status bar and tints the
         * status bar with navBarColor, while false makes the status bar transparent and removes
         * the bar. The trailing null post is dropped by the first check.
         */
        private fun handleTopViewToggle(activity: WebActivity, bus: EventChannel<Bundle>, bundle: Bundle?) {
            if (bundle == null) return
            // 校验 webViewHashCode，过滤其他 WebView 的通知
            val viewHashCode = bundle.getInt("webViewHashCode")
            if (activity.binding.webView.hashCode() != viewHashCode) return
            if (bundle.getBoolean("hideTopView")) {
                // 显示顶部工具栏
                val layoutParams = activity.binding.actionBar.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = SystemUtil.statusBarHeight
                StatusBarUtil.setColor(activity, Color.parseColor(activity.navBarColor))
                activity.binding.actionBar.visibility = View.VISIBLE
            } else {
                // 隐藏顶部工具栏
                StatusBarUtil.setColor(activity, Color.TRANSPARENT)
                activity.binding.actionBar.visibility = View.GONE
            }
            bus.post(null)
        }
        /**
         * Downloads leave the page: only the url is used, handed to SystemUtil.openUrl, and the
         * activity finishes.
         */
        private fun onDownloadRequested(
            activity: WebActivity,
            url: String,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            length: Long
        ) {
            SystemUtil.openUrl(activity, url)
            activity.finish()
        }
        /**
         * false makes the share button INVISIBLE, so it keeps its space, instead of GONE; a null
         * value changes nothing and posts nothing.
         */
        private fun handleShareButtonVisibility(activity: WebActivity, bus: EventChannel<Boolean>, visible: Boolean?) {
            activity.binding.actionBar.apply {
                if (visible != null) {
                    setRightButtonVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
                    bus.post(null)
                }
            }
        }
        private fun updateScreenHeight(activity: WebActivity) {
            val windowHeight = activity.window.decorView.measuredHeight
            activity.screenHeight = windowHeight + SystemUtil.statusBarHeight + SystemUtil.getNavigationBarHeight(activity)
        }
    }

    /**
     * Releases the web view, clears a floating page's backdrop, restores the status bar style
     * saved in initView, and applies the exit animation for pageTransition; the !! calls throw if
     * that map lacks "enterAnim" or "exitAnim".
     */
    override fun finish() {
        super.finish()
        binding.webView.release()
        if (isFloating){
            binding.root.setBackgroundColor(Color.parseColor(""))
        }
        SystemUtil.setStatusBarStyle(this@WebActivity, statusBarHeight)
        val map = PageTransition.getAnimations(pageTransition, false)
        overridePendingTransition(map["enterAnim"]!!, map["exitAnim"]!!)
    }

    override fun needsNavPadding() = true

    override val layoutId get() = R.layout.layout_web

    override val viewModelClass get() = WebViewModel::class.java

    override fun initView() {
        ActivityRegistry.register(this)
        // 状态栏适配：顶部工具栏模式（hideTopView != 1）时需占据状态栏空间
        if (hideTopView != 1 || showStatusBar == 1) {
            if (hideTopView == 1) {
                val containerParams = binding.container.layoutParams as ViewGroup.MarginLayoutParams
                containerParams.topMargin = SystemUtil.statusBarHeight
            } else {
                val layoutParams = binding.actionBar.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = SystemUtil.statusBarHeight
            }
        }
        innerWebView = binding.webView.iWebView
        // Display flags embedded in the query are stripped before loading, and currentUrl starts
        // from the stripped address.
        url = filterUrlParams(url)
        binding.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, length ->
            onDownloadRequested(this, url, userAgent, contentDisposition, mimetype, length)
        }
        currentUrl = url
        currentTitle = title ?: ""
        setupActionBar()
        // 进度条显示判断
        binding.progressBar.setVisibility(if (showProgress == 1) View.VISIBLE else View.GONE)
        binding.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(progressColor))
        // The current style is saved before WHITE is forced so finish can restore it.
        statusBarHeight = SystemUtil.getStatusBarStyle(this)
        SystemUtil.setStatusBarStyle(this@WebActivity, StatusBarStyle.WHITE.value)
        if (pageTransition != PageTransition.presentFloat.name){
            binding.root.setBackgroundColor(Color.parseColor(""))
        }
        // Gravity comes from customPosition; center and centerGrows both map to Gravity.CENTER.
        val layoutParams = binding.container.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = pageWidth
        layoutParams.height = pageHeight
        when (customPosition) {
            PagePosition.left.name -> layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            PagePosition.right.name -> layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            PagePosition.top.name -> layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            PagePosition.bottom.name -> layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            PagePosition.center.name -> layoutParams.gravity = Gravity.CENTER
            PagePosition.centerGrows.name -> layoutParams.gravity = Gravity.CENTER
        }
        // A floating page opens collapsed (the toggle's first click expands it) with 20dp rounded
        // corners.
        if (isFloating) {
            // 浮层
            leftSecondSelected = false
            CornerHelper.setRadius(binding.container, DensityUtil.dp2px(this, 20f))
        }
        // Any history the web view already holds is cleared before the first load, so back
        // navigation starts at this page's url.
        if (innerWebView.copyBackForwardList().size != 0){
            innerWebView.clearHistory()
        }
        binding.webView.setIWebClientListener(object : WebClientListener {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean? {
                val reqUrl = request?.url?.toString() ?: ""
                if (reqUrl.startsWith("")) {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                // 空URL阻止加载
                if (reqUrl.isEmpty()) {
                    return true
                }
                currentUrl = reqUrl
                // 微信支付：手动加载确保携带 Referer 头，阻止默认加载
                if (reqUrl.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    val params = UrlHelper.getQueryParams(reqUrl)
                    val referer = params["referer"]
                    if (referer != null) {
                        val extraHeaders = mapOf("Referer" to referer)
                        innerWebView.loadUrl(reqUrl, extraHeaders)
                        return true
                    }
                    return false
                }
                if (UrlHelper.handleUrl(this@WebActivity, reqUrl)) {
                    return true
                }
                // 非 HTTP 协议拦截
                return !(reqUrl.startsWith("http://") || reqUrl.startsWith("https://"))
            }
            override fun onReceivedTitle(view: WebView?, url: String?) {
                // In a full-screen page the second left button becomes a close icon whenever the
                // web view can go back, and the bar flag is false in that case.
                if (!isFloating){ // 非浮窗模式下才需要控制导航栏
                    setBarVisibleFlag(
                        if (canGoBackInWebView()){
                            binding.actionBar.setLeftSecondVisibility(View.VISIBLE)
                            binding.actionBar.setBtnLeftSecondDrawable(backIcon!!)
                            false
                        } else {
                            binding.actionBar.setLeftSecondVisibility(View.GONE)
                            true
                        })
                }
                // An explicit title from the extras always wins, so page titles are ignored.
                if (title != null) return
                if (url != null) {
                    // A title contained in the page's own url is not shown; with a null view the
                    // comparison is not false, so nothing changes.
                    if (view?.url?.contains(url) == false) {
                        currentTitle = url
                            .split(*charArrayOf())[0]
                        binding.actionBar.setTitle(currentTitle)
                    }
                }
            }
            override fun onShowCustomView(view: View?, customViewCallback: WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, customViewCallback)
                enterCustomView(view, customViewCallback)
            }
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.apply {
                    if (showProgress == 1) {
                        // The bar hides at 100 and reappears when a new load reports lower
                        // progress.
                        setVisibility(if (newProgress == 100) View.GONE else View.VISIBLE)
                        setProgress(newProgress)
                    }
                }
            }
            override fun onHideCustomView() {
                super.onHideCustomView()
                exitCustomView()
            }
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) return
                try {

                    val resources = request.resources
                    // If every requested resource is recorded as true in AppStore the request is
                    // granted without dialogs; an empty resource list also passes this check.
                    if (resources.all { AppStore.getValue(it, Boolean::class.java, false) }){
                        // 各项均已记录授权，直接允许
                        request.grant(resources)
                    }else{
                        //根据这些权限确定权限类型
                        var privacyType = 0
                        // privacyType doubles as the runtime request code so
                        // onRequestPermissionsResult can route the answer: audio plus video gives
                        // 4, audio alone 3, video alone 0.
                        val permissions:Array<String>? = when{
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE in resources &&
                                    PermissionRequest.RESOURCE_VIDEO_CAPTURE in resources -> {
                                privacyType = 4
                                PrivacyConfig.videoPermissions()
                            }
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE in resources -> {
                                privacyType = 3
                                PrivacyConfig.audioPermissions()
                            }
                            PermissionRequest.RESOURCE_VIDEO_CAPTURE in resources -> {
                                privacyType = 0
                                PrivacyConfig.cameraPermissions()
                            }
                            else -> null
                        }
                        // Requests that include neither audio nor video capture return here with
                        // no grant and no deny.
                        if (permissions == null){
                            return
                        }
                        // Without system permission the request is parked only if the user agrees
                        // to the privacy dialog; the system answer then arrives in
                        // handlePermissionResult through onRequestPermissionsResult.
                        if (!PrivacyConfig.hasPermissions(this@WebActivity, permissions)) {
                            PrivacyDialog.show(this@WebActivity, permissions, object : PrivacyDialog.Callback {
                                override fun onAgree() {
                                    // 暂存 request，等待系统授权结果后处理
                                    pendingPermissionRequest = request
                                    PermissionRequester.requestPermissions(this@WebActivity, permissions, privacyType)
                                }
                                override fun onRefuse() {
                                    // 用户拒绝隐私说明，取消 WebView 请求并清空暂存
                                    request.deny()
                                    pendingPermissionRequest = null
                                }
                            })
                            // 等待授权结果回调，暂不授权
                            return
                        }
                        // 已有系统权限，确认隐私说明后授权 WebView 请求
                        PrivacyDialog.show(this@WebActivity, permissions, object : PrivacyDialog.Callback {
                            override fun onAgree() {
                                // 用户同意隐私说明，授权 WebView 请求
                                request.grant(resources)
                            }
                            override fun onRefuse() {
                                // 用户拒绝隐私说明，取消 WebView 请求
                                request.deny()
                            }
                        })
                    }
                } catch (e: Exception) {
                    // Any exception is logged, and the request gets no further answer here.
                    LogUtil.error("WebActivity",e)
                }
            }

            override fun openFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                val acceptTypes = fileChooserParams?.acceptTypes
                onShowFileChooser(filePathCallback, acceptTypes)
                // Returning true tells the WebView this page will answer filePathCallback itself.
                return true
            }
        })
        binding.webView.loadUrl(url)
        // A refresh event reloads the original url, not currentUrl, so in-page navigation is
        // dropped.
        AppStore.getRefreshEvent().observe(this@WebActivity) { updated ->
            if (updated != null) {
                reloadUrl()
                LogUtil.info("WebActivity","${url}")
            }
        }
        // 监听页面发来的事件
        val shareButtonBus = EventBus.get("webShareButtonVisible", Boolean::class.java, null)
        shareButtonBus.observe(this@WebActivity) { visible ->
            handleShareButtonVisibility(this@WebActivity, shareButtonBus, visible)
        }
        val shareDataBus = EventBus.get("webUpdateShareData", MXUShareRequest::class.java, null)
        shareDataBus.observe(this@WebActivity) { request ->
            handleShareDataUpdate(this@WebActivity, shareDataBus, request)
        }
        val topNavigationBus = EventBus.get("webTopNavigationVisible", Bundle::class.java, null)
        topNavigationBus.observe(this@WebActivity) { bundle ->
            handleTopViewToggle(this@WebActivity, topNavigationBus, bundle)
        }
    }
    /**
     * Grows the container to full width and screenHeight minus the status bar, and paints the
     * backdrop with navBarColor.
     */
    fun expandTopView() {
        // 恢复完整尺寸展开顶部
        val layout = binding.container
        binding.actionBar.setLeftSecondSelected(true)
        val targetH = screenHeight - SystemUtil.statusBarHeight
        layout.animateSize(screenWidth, targetH)
        binding.root.setBackgroundColor(Color.parseColor(navBarColor))
        leftSecondSelected = true
    }

    fun canGoBackInWebView(): Boolean {
        // A previous entry of "about:blank" counts as no history, so back closes the page instead
        // of showing a blank one; e.g. history [about:blank, page] at index 1 returns false.
        val list = innerWebView.copyBackForwardList()
        val currentIndex = list.currentIndex
        if (currentIndex - 1 >= 0){
            val historyItem = list.getItemAtIndex(currentIndex - 1)
            if (historyItem != null && historyItem.url == "about:blank") {
                return false
            }
        }
        return innerWebView.canGoBack()
    }

    /**
     * 处理系统权限授权结果
     * @param granted 是否授权
     */
    fun handlePermissionResult(granted: Boolean) {
        // Does nothing when no request is parked. A grant gives the page every resource it asked
        // for and records each one as granted, while a refusal denies it; either way the parked
        // request is cleared.
        if (granted) {
            // 授权成功：授权 WebView 请求
            try { pendingPermissionRequest?.let { request ->
                request.grant(request.resources)
                // 记录每项已授权的资源
                request.resources.forEach { resource ->
                    PermissionRecorder.record(PermissionRecord(resource, granted = true))
                }
            }} catch (e: Exception) {
                LogUtil.error("WebActivity",e)
            }
        } else {
            // 授权失败：取消 WebView 请求
            try {
                pendingPermissionRequest?.deny()
            } catch (e: Exception) {
                LogUtil.error("WebActivity",e)
            }
        }
        // 清空暂存的请求
        pendingPermissionRequest = null
    }

    /**
     * A url with no query part is returned as is. Otherwise query entries whose key is one of the
     * listed display flags are dropped and the rest are rejoined with "&"; e.g.
     * "…?a=1&showProgress=0" becomes "…?a=1", and "…?hideTopView=1" becomes the bare base.
     */
    fun filterUrlParams(oriUrl: String): String {
        val urlParts = oriUrl.split(*charArrayOf(), limit = 2)
        if (urlParts.size == 1) return oriUrl
        val validParams = urlParts[1].split(*charArrayOf()).mapNotNull {
            when (it.split(*charArrayOf(), limit = 2)[0]) {
                "hgWebShareBrief", "hgWebShareTitle", "showProgress", "hideTopView", "hgWebShareContentUrl", "hiddenTitle", "forbiddenLeftSlid", "hgWebShareImgUrl", "hiddenFullButton", "showOutlinkMenu", "progressColor", "showStatusBar", "showShareButton", "navBarColor" -> {
                    null
                }
                else -> {
                    var param = it
                    try {
                        LogUtil.debug("WebActivity", param)
                    } catch (e: Exception) {
                        param = ""
                    }
                    LogUtil.debug("WebActivity", param)
                    param
                }
            }
        }.joinToString(separator = "&")
        return validParams.takeIf { it.isNotEmpty() }?.let {
            "${urlParts[0]}?$it"
        }?:urlParts[0]
    }

    fun setupActionBar() {
        // 浮窗
        val abIconDrawable = takeIf { isFloating }?.backIcon
        binding.actionBar.apply {
            // 应用页面有标题栏，含状态栏间距和底色
            if (hideTopView == 1) {
                // 隐藏顶部工具栏
                visibility = View.GONE
            } else {
                // 显示顶部工具栏
                val barParams = layoutParams as ConstraintLayout.LayoutParams
                barParams.topMargin = SystemUtil.statusBarHeight
                background = createBarBackground(Color.parseColor(navBarColor))
                setTitleTextSize(17f)
                visibility = View.VISIBLE
            }
            // The menu button shows if either sharing or the outlink menu is enabled; INVISIBLE
            // keeps the title centred.
            setRightButtonVisibility(if (showShareButton == 0 && showOutlinkMenu == 0) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            })
            // 浮窗显示第二个左侧按钮
            setLeftSecondVisibility(if (isFloating){
                // 浮窗
                View.VISIBLE
            } else { View.GONE })
            if (abIconDrawable != null) setBtnLeftDrawable(abIconDrawable)
            setTitleTextVisibility(if (hiddenTitle == 0) {
                View.VISIBLE
            } else {
                View.GONE
            })
            setTitle(this@WebActivity.title ?: "")
            clickListener = object : ActionBar.ClickListener {
                override fun onButtonClick(
                    clickType: ActionBar.ActionBarButton,
                    v: View?
                ) {
                    when (clickType) {
                        // A floating page always closes; a full-screen page steps back in history
                        // first and closes only when no usable history remains.
                        ActionBar.ActionBarButton.BACK -> {
                            // 返回关闭页面
                            if (isFloating) {
                                finish()
                            } else {
                                // 返回网页的上一层
                                if (canGoBackInWebView()) {
                                    binding.webView.iWebView.goBack()
                                } else {
                                    finish()
                                }
                            }
                        }
                        // In a floating page the second left button toggles between collapsed and
                        // expanded sizes; in a full-screen page it closes.
                        ActionBar.ActionBarButton.LEFT_SECOND -> {
                            if (isFloating) {
                                if (leftSecondSelected) {
                                    // 向下收起
                                    collapseTopView()
                                } else {
                                    // 恢复完整尺寸展开顶部
                                    expandTopView()
                                }
                            }else{
                                finish()
                            }
                        }
                        ActionBar.ActionBarButton.MENU -> {
                            // A request pushed by the page is preferred; otherwise one is built
                            // from the share extras, falling back to the current title and url,
                            // with the refresh and browserOpen modules hidden. "webLink" is always
                            // overwritten with currentUrl.
                            val shareMap = shareRequest?.toMapWithoutPosters()?:
                                    // 创建并发送分享请求
                                    ShareRequest(
                                        title = hgWebShareTitle ?:currentTitle,
                                        link = hgWebShareContentUrl ?:currentUrl,
                                        icon = hgWebShareImgUrl,
                                        desc = hgWebShareBrief,
                                        modulesToHide = listOf("refresh","browserOpen")
                                    ).toMap()
                            shareMap["webLink"] = currentUrl
                            // 执行分享
                            CommonMethods.openSharePage(this@WebActivity, shareMap)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    fun reloadUrl() {
        innerWebView.loadUrl(url)
    }

    /**
     * A floating bar gets 15dp rounded top corners and square bottom corners (radii go top-left,
     * top-right, bottom-right, bottom-left); a full-screen bar also tints the status bar with the
     * same colour as a side effect.
     */
    fun createBarBackground(bgColor: Int): Drawable {
        return GradientDrawable().apply {
            setColor(bgColor)
            shape = GradientDrawable.RECTANGLE
            if (isFloating) {
                // 浮窗
                cornerRadii = floatArrayOf(
                    15f.dpToPxF(), 15f.dpToPxF(), 15f.dpToPxF(), 15f.dpToPxF(),
                    0f, 0f, 0f, 0f
                )
            }else{
                StatusBarUtil.setColor(this@WebActivity, bgColor)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the three chooser codes the callback gets at most one Uri, or an empty array on
        // cancel, and is then cleared; other codes are ignored.
        when (requestCode) {
            2468 -> { // 拍照结果
                if (resultCode == RESULT_OK) {
                    val urls = cameraImageUri?.let { arrayOf(it) } ?: arrayOf()
                    filePathCallback?.onReceiveValue(urls)
                } else {
                    filePathCallback?.onReceiveValue(emptyArray())
                }
                filePathCallback = null
            }
            1357 -> { // 相册 / 文件选择结果
                if (resultCode == RESULT_OK) {
                    val urls = data?.data?.let { arrayOf(it) } ?: emptyArray()
                    filePathCallback?.onReceiveValue(urls)
                } else {
                    filePathCallback?.onReceiveValue(emptyArray())
                }
                filePathCallback = null
            }
            2589 -> { // 拍视频结果
                if (resultCode == RESULT_OK) {
                    val urls = data?.data?.let { arrayOf(it) } ?: emptyArray()
                    filePathCallback?.onReceiveValue(urls)
                } else {
                    filePathCallback?.onReceiveValue(emptyArray())
                }
                filePathCallback = null
            }
        }
    }

    /**
     * Does nothing unless a fullscreen view is showing. It announces the end of native playback,
     * returns to portrait, detaches the container and only then tells the WebView the view is
     * hidden.
     */
    fun exitCustomView() {
        val frameLayout = customViewContainer?:return
        // 通知退出全屏播放
        EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(false)
        val decorView = window.decorView as? FrameLayout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        frameLayout.removeAllViews()
        decorView?.removeView(frameLayout)
        customViewContainer = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape, which fullscreen video forces, hides the system bars; portrait brings them
        // back.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            SystemUtil.showSystemBars(this)
        }else{
            SystemUtil.hideSystemBars(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only floating pages register with FloatPageManager, while onDestroy removes every
        // instance.
        if (PageTransition.presentFloat.name == pageTransition) {
            FloatPageManager.getInstance().add(this, uniqueSign)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FloatPageManager.getInstance().remove(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With forbiddenLeftSlid at 1 the back key is swallowed entirely; otherwise it steps
            // back in web history or finishes, and it is always consumed.
            if (forbiddenLeftSlid == 1) return true
            if (canGoBackInWebView()) {
                binding.webView.iWebView.goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 各项均授权才算授权
        var granted = grantResults.isNotEmpty()
        for (result in grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED
        }
        // 拍照、拍视频未获授权时，文件选择以空结果结束
        if (!granted && pendingPermissionRequest == null && (requestCode == 0 || requestCode == 4)) {
            filePathCallback?.onReceiveValue(emptyArray())
            filePathCallback = null
        }
        // Codes 0 and 4 relaunch capture only when no page request is parked, meaning the chooser
        // asked; handlePermissionResult runs for all three codes and does nothing when nothing is
        // parked.
        when(requestCode){
            0 -> { // 拍照
                if (granted && pendingPermissionRequest == null) launchImageCapture()
                handlePermissionResult(granted)
            }
            3 -> { // 麦克风
                handlePermissionResult(granted)
            }
            4 -> { // 拍视频
                if (granted && pendingPermissionRequest == null) launchVideoCapture()
                handlePermissionResult(granted)
            }
        }
    }
}
