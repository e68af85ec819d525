/*
 * Registers a fixed set of named JavaScript bridge handlers with the shared WebViewRegistry when
 * androidx.startup runs this initializer, which happens only after ConfigCenterInitializer. create
 * builds the name-to-handler map, derives a user-agent string from the main config, and passes
 * both, with the activity class and view factory, to the registry. Each handler receives the
 * calling HogeWebView (possibly null), the raw string the page sent, and a ResponseCallback. Most
 * handlers parse that string with org.json, call CommonMethods or another helper, and answer
 * through callback.deliver, sometimes later from a coroutine, listener or observer. The companion
 * object holds share state and callbacks that persist across calls and are shared by every page.
 */
package com.zenbefen.android.comp_webview.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.startup.Initializer
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.model.ImageRenderModel
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_hogeview.model.RenderBean
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityTracker
import unnamed.BridgeHandler
import unnamed.CommonMethods
import unnamed.ConfigCenter
import unnamed.EventBus
import unnamed.FlutterBoostHost
import unnamed.HogeWebViewActivity
import unnamed.HogeWebViewFactory
import unnamed.JsonUtils
import unnamed.LogUtil
import unnamed.PayManager
import unnamed.PermissionRequester
import unnamed.PrivacyConfig
import unnamed.RenderViewFactory
import unnamed.ResponseCallback
import unnamed.Router
import unnamed.ScanResultHelper
import unnamed.StatisticsReporter
import unnamed.SystemUtil
import unnamed.ValueObserver
import unnamed.ViewFrame
import unnamed.WebViewRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.ceil

/**
 * Startup component whose create result is the process-wide WebViewRegistry singleton; the
 * handlers below are instance methods, so each one captures this initializer instance when
 * referenced with ::.
 */
class HogeWebViewInitializer : Initializer<WebViewRegistry> {
    private val TAG = "HogeWebViewInitializer"

    /**
     * Process-wide state shared by all web views; this class only ever writes onShareSuccess and
     * shareToCallback, and each new write replaces the previous value.
     */
    companion object {
        /**
         * Last share request sent with updateShareData "1"; shareTo reads it later only when the
         * same page, as held by mSharePage, asks to share.
         */
        private var mShareRequest: MXUShareRequest? = null
        /** The page that kept [mShareRequest]: only its shares use that data. */
        private var mSharePage: WeakReference<HogeWebView>? = null
        /**
         * Set by onShareSuccessHandler; a later registration from any page overwrites the earlier
         * callback.
         */
        var onShareSuccess: ResponseCallback? = null
        /**
         * Overwritten on every shareTo call, before the web view is even checked, so it always
         * holds the most recent caller's callback.
         */
        var shareToCallback: ResponseCallback? = null
    }

    /**
     * Steps run in a fixed order: build the handler map, read config for the user agent, then
     * register. The Application cast relies on startup passing the application context; any other
     * Context type would throw ClassCastException.
     */
    override fun create(context: Context): WebViewRegistry {
        LogUtil.log(TAG, "create")
        val instance = WebViewRegistry.getInstance()
        // Keys are the names pages call through the bridge. Handlers that also need a Context are
        // wrapped in lambdas capturing the create context, so those handlers use the application
        // context rather than the page's own context.
        val handlers = mapOf<String, BridgeHandler>(
            "getHMASMarkInfo" to BridgeHandler(::getHMASMarkInfo),
            "getSystemInfo" to BridgeHandler(::getSystemInfo),
            "getHMASUserInfo" to BridgeHandler(::getHMASUserInfo),
            "getUserInfo" to BridgeHandler(::getUserInfo),
            "getLocation" to BridgeHandler(::getLocation),
            "openMapAndNavigation" to BridgeHandler(::openMapAndNavigation),
            "getRequestHeader" to BridgeHandler(::getRequestHeader),
            "goLogin" to BridgeHandler(::goLogin),
            "goBack" to BridgeHandler(::goBack),
            "goAbort" to BridgeHandler(::goAbort),
            "linkTo" to BridgeHandler(::linkTo),
            "hmasCommentText" to BridgeHandler(::hmasCommentText),
            "requestApi" to BridgeHandler(::requestApi),
            "getFontPath" to BridgeHandler(::getFontPath),
            "navigationToShare" to BridgeHandler { webView, data, callback -> navigationToShare(context, webView, data, callback) },
            "requestShareTo" to BridgeHandler(::requestShareTo),
            "shareTo" to BridgeHandler(::shareTo),
            "onShareSuccess" to BridgeHandler(::onShareSuccessHandler),
            "hmasLikes" to BridgeHandler(::hmasLikes),
            "hmasCancelLikes" to BridgeHandler(::hmasCancelLikes),
            "hmasCollect" to BridgeHandler(::hmasCollect),
            "hmasCancelCollect" to BridgeHandler(::hmasCancelCollect),
            "makeCall" to BridgeHandler(::makeCall),
            "goToCamera" to BridgeHandler(::goToCamera),
            "chooseImage" to BridgeHandler(::chooseImage),
            "chooseVideo" to BridgeHandler(::chooseVideo),
            "startRecord" to BridgeHandler(::startRecord),
            "stopRecord" to BridgeHandler(::stopRecord),
            "hideTopView" to BridgeHandler(::hideTopView),
            "previewImage" to BridgeHandler { webView, data, callback -> previewImage(webView, context, data, callback) },
            "scanQRCode" to BridgeHandler(::scanQRCode),
            "sendHMASStatisticsData" to BridgeHandler { webView, data, callback -> sendHMASStatisticsData(context, webView, data, callback) },
            "unifyPay" to BridgeHandler(::unifyPay),
            "playVoice" to BridgeHandler { webView, data, callback -> playVoice(webView, context, data, callback) },
            "pauseVoice" to BridgeHandler { webView, data, callback -> pauseVoice(webView, context, data, callback) },
            "saveImage" to BridgeHandler { webView, data, callback -> saveImage(webView, context, data, callback) }
        )
        // Needs ConfigCenter to be ready, which dependencies guarantees by running
        // ConfigCenterInitializer first.
        val mainJsonModel = ConfigCenter.getMainJson()
        var userAgent: String? = null
        val basicInfo = mainJsonModel?.basicInfo
        // Without main JSON or basicInfo, userAgent stays null and the registry receives null.
        // Otherwise the string joins companyId, a fixed tag, then appId, appVersion and
        // buildNumber with underscores; for appId 3, appVersion 2.1 and buildNumber 45 it ends in
        // "_3_2.1_45".
        if (basicInfo != null) {
            userAgent = "m2oSmartCity_" + basicInfo.companyId + " LINGXI_" +
                basicInfo.appId + "_" +
                basicInfo.appVersion + "_" +
                basicInfo.buildNumber
        }
        instance.register(
            context as Application,
            userAgent,
            HogeWebViewActivity::class.java,
            HogeWebViewFactory(),
            handlers
        )
        // The same singleton that was just configured, so later getInstance calls see these
        // handlers.
        return instance
    }

    /**
     * Turns a list of render beans into native views laid over the page: the bean list comes from
     * the page, the values for each bean come from the web view's customArguments JSON, and
     * RenderViewFactory builds or reuses a view per bean. Sizes and positions are CSS pixels
     * scaled by screen density. This handler never calls callback.deliver.
     */
    private fun getHMASMarkInfo(
        webview: HogeWebView?,
        jsonString: String?,
        callback: ResponseCallback
    ) {
        LogUtil.log(TAG, "JSBridgeKey: GetHMASMarkInfo")
        LogUtil.log(TAG, "JSBridgeKey: GetHMASMarkInfo: webview.customArguments: " + webview?.customArguments)

        LogUtil.log(TAG, "getHMASMarkInfo -- $jsonString")

        //bean的集合
        val beans: ArrayList<RenderBeanItem> =
            JsonUtils.parse(
                jsonString ?: "",
                RenderBean::class.java
            )

        if (webview != null) {
            // A page with no custom arguments is treated as an empty object; invalid JSON here
            // throws JSONException, which is not caught in this method.
            var customArguments = webview.getCustomArguments() ?: "{}"
            val jsonObject = JSONObject(customArguments)
           var context = webview.getContext()
            var index = -1
            //收集图片类型的渲染数据
            val imageModels: ArrayList<ImageRenderModel> = ArrayList()
            for (bean in beans) {
                if (bean.type.equals("image")) {
                    // getString throws JSONException when customArguments has no key matching the
                    // image bean's name.
                    val imageJson: String = jsonObject.getString(bean.name)
                    var imageModel = JsonUtils.parse(
                        imageJson,
                        ImageRenderModel::class.java
                    )
                    imageModels.add(imageModel)
                }
            }
            // Second pass: index counts only image beans, so it equals the image's slot in
            // imageModels; other beans carry the index of the last image seen, or -1 before any.
            // Types text, image, text, image give -1, 0, 0, 1.
            for (bean in beans) {
                val density = SystemUtil.getDensity(context)
                if (bean.type.equals("image")) {
                    index++
                }
                val position = bean.position
                // Width is truncated while height is rounded up: at density 2.75, width 100.3
                // gives 275 and height 33.5 (92.125) gives 93.
                val newWidth = (position.width.toFloat() * density).toInt()
                var newHeight = ceil(position.height.toFloat() * density).toInt()
                // The image list is serialised to JSON again for every bean, so each view gets the
                // same complete list.
                val view = RenderViewFactory.getOrCreateView(
                    webview,
                    bean,
                    jsonObject,
                    index,
                    JsonUtils.toJson(imageModels),
                    newWidth,
                    newHeight
                )
                // Beans for which the factory returns null are skipped without any placement.
                if (view != null) {
                    // 将渲染出的视图放到网页中对应的位置
                    webview.post {
                        val left = (position.left.toDouble() * density).toFloat()
                        val top = ceil(position.top.toDouble() * density).toFloat()
                        // Float.toInt clamps huge or infinite values to Int.MAX_VALUE, so a height
                        // too large for Int collapses to 1 pixel instead.
                        newHeight = if (newHeight == Int.MAX_VALUE) 1 else newHeight
                        LogUtil.log(
                            TAG,
                            "添加视图:   view=$view left=$left, top=$top, width=$newWidth, height=$newHeight"
                        )
                        // A view with no parent is attached with a frame; a view that already has
                        // a parent (reused by the factory) is moved and resized in place, because
                        // adding a view that already has a parent throws IllegalStateException.
                        if (view.parent == null) {
                            webview.addCustomView(view, ViewFrame(left, top, newWidth, newHeight))
                        } else {
                            view.translationY = top
                            view.translationX = left
                            // Reusing the existing layoutParams is possible because an attached
                            // view already has them.
                            view.layoutParams.width = newWidth
                            view.layoutParams.height = newHeight
                            view.requestLayout()
                            view.invalidate()
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求位置信息
     */
    private fun getLocation(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        // Work runs on GlobalScope's default dispatcher and the reply is sent on the main thread;
        // an empty location string means the page gets no reply at all.
        LogUtil.log(TAG, "JSBridgeKey: GetLocation")
        GlobalScope.launch {
            val locationStr = CommonMethods.getLocation()
            if (locationStr.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    callback.deliver(locationStr)
                }
            }
        }
    }

    /**
     * 获取系统信息
     */
    private fun getSystemInfo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GetSystemInfo")
        // Wraps the device info as the deviceInfo value, so getDeviceInfoJson must return JSON
        // text, not a quoted string.
        callback.deliver("{\"deviceInfo\":" + CommonMethods.getDeviceInfoJson() + "}")
    }

    private fun getHMASUserInfo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GetHMASUserInfo")
        // Unparseable data leaves an empty object, which makes needlogin false and leads to an
        // immediate reply.
        var jsonObject = JSONObject()
        try {
            jsonObject = JSONObject(data)
        } catch (e: Exception) {
            LogUtil.log(TAG, "JSBridgeKey: GetHMASUserInfo " + data)
        }
        var needlogin = false
        // getString coerces values, so both the string "1" and the number 1 require login.
        if (jsonObject.has("needlogin") && "1" == jsonObject.getString("needlogin")) {
            // 需要登录
            needlogin = true
        }

        // Login is opened only when required and no token exists; the reply then waits for
        // dynamicConfigReady.
        if (needlogin && CommonMethods.getUserToken().isEmpty()) {
            CommonMethods.openLoginPage() // go login

            // The observer ignores null and false and removes itself only after the first true, so
            // the reply is sent once, containing whatever user info exists at that moment.
            ConfigCenter.dynamicConfigReady.observeForever(object : ValueObserver<Boolean> {
                override fun onChanged(value: Boolean?) {
                    if (value == null) {
                        return
                    }
                    if (value) {
                        // deliver call back
                        callback.deliver(getUserInfoResult())
                        ConfigCenter.dynamicConfigReady.removeObserver(this)
                    }
                }
            })
        } else {
            callback.deliver(getUserInfoResult())
        }
    }

    private fun getUserInfo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GetUserInfo")
        callback.deliver(getUserInfoResult())
    }

    /**
     * Returns null when no user info is available, "{}" when it is empty, and otherwise wraps it,
     * so {"id":5} becomes {"userInfo":{"id":5}}.
     */
    private fun getUserInfoResult(): String? {
        val userInfoJson = CommonMethods.getUserInfoJson() ?: return null
        return if (userInfoJson.isEmpty()) "{}" else "{\"userInfo\":$userInfoJson}"
    }

    /**
     * 获取h5接口所需header信息
     */
    private fun getRequestHeader(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GetRequestHeader")
        // Forwards the config JSON unchanged for the page to use as request headers.
        callback.deliver(CommonMethods.getConfigJson())
    }

    /**
     * 调用原生地图及导航
     */
    private fun openMapAndNavigation(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_openMapAndNavigation $data")
        // No web view means no popup and no reply; invalid data still opens the popup, with an
        // empty object.
        if (webview == null) {
            return
        }
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject(data)
        } catch (e: Exception) {
            jsonObject = JSONObject()
            LogUtil.log(TAG, "JSBridgeKey: JS_openMapAndNavigation $data")
        }
        val context = webview.context
        CommonMethods.showNavigationPopup(context, jsonObject)
    }

    /**
     * 登录
     */
    private fun goLogin(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GoLogin")
        // Replies "true" immediately after opening the page, without waiting for login to finish.
        CommonMethods.openLoginPage()
        callback.deliver("true")
    }

    /**
     * 返回
     */
    private fun goBack(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GoBack")
        if (webview == null) {
            callback.deliver("false")
        } else {
            // Replies "true" whenever a web view exists, whether or not there was history to go
            // back to.
            webview.iWebView.goBack()
            callback.deliver("true")
        }
    }

    /**
     * 关闭页面
     */
    private fun goAbort(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GoAbort")
        if (webview == null) {
            callback.deliver("false")
        } else {
            // Only an Activity context can be finished; a wrapped or application context replies
            // "false" and nothing closes.
            if (webview.context is Activity) {
                val activity = webview.context as Activity
                activity.finish()
                callback.deliver("true")
            } else {
                callback.deliver("false")
            }
        }
    }

    /**
     * 页面跳转
     */
    private fun linkTo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: LinkTo")
        // Invalid JSON throws JSONException here and is not caught in this method.
        val jsonObject = JSONObject(data)
        var url = ""
        // outlink takes precedence when both keys are present; the error text mentions only
        // outlink, although innerLink is also accepted.
        if (jsonObject.has("outlink")) {
            url = jsonObject.getString("outlink")
        } else if (jsonObject.has("innerLink")) {
            url = jsonObject.getString("innerLink")
        } else {
            callback.deliver("error: without argument [outlink]")
            return
        }
        CommonMethods.openRoute(url)
        callback.deliver("true")
    }

    /**
     * 跳转原生点评页面
     */
    private fun hmasCommentText(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: LinkTo")
        // Parsing happens before the null check, and each get call below throws JSONException if
        // its key is missing. This handler never replies.
        val jsonObject = JSONObject(data)
        if (webview == null || webview.getContext() == null) {
            return
        }
        var context = webview.getContext()
        val params = mutableMapOf<String, Any>(
            "commentParams" to JsonUtils.toJson(
                mapOf(
                    "id" to jsonObject.get("id"),
                    "title" to jsonObject.get("title"),
                    "moduleId" to jsonObject.get("moduleId"),
                    "comment_id" to jsonObject.get("comment_id")
                )
            )
        )
        CommonMethods.openCommentInputPage(context, params)
    }

    /**
     * Missing keys fall back to an empty url, GET and empty params; a successful response passes
     * through unchanged, while any failure replies with an empty string.
     */
    private fun requestApi(webview: HogeWebView?, jsonStr: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: RequestApi")
        val json = JSONObject(jsonStr)
        var url = ""
        var method = "GET"
        val params: JSONObject

        if (json.has("url")) {
            url = json.getString("url")
        }
        if (json.has("method")) {
            method = json.getString("method")
        }
        if (json.has("params")) {
            params = json.getJSONObject("params")
        } else {
            params = JSONObject()
        }
        CommonMethods.sendRequest(url, method, params, { callback.deliver(it) }, { callback.deliver("") })
    }

    /**
     * get font path
     */
    private fun getFontPath(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: GetFontPath")
        // Invalid JSON throws here, outside any try block.
        val jsonObject = JSONObject(data)

        //names为数组时才处理，否则返回空
        if (!jsonObject.has("names") || !(jsonObject["names"] is JSONArray)) {
            callback.deliver("")
            return
        }

        var fontFound = false
        val pathNames = jsonObject.getJSONArray("names")
        val jsonReturn = JSONObject()
        for (i in 0 until pathNames.length()) {
            val name = pathNames.getString(i)
            val filenameWithoutExtension = CommonMethods.getFontName(name)
            if (filenameWithoutExtension.isBlank()) {
                continue
            }
            fontFound = true
            jsonReturn.put(
                name, "file://" + CommonMethods.getFontFilePath(
                    CommonMethods.getFontName(
                        name
                    )
                )
            )
        }
        if (fontFound) {
            callback.deliver(jsonReturn.toString())
        } else {
            callback.deliver("{}")
        }
    }

    /**
     * resolve json to navigate to hmas share page
     */
    private fun navigationToShare(context: Context, webview: HogeWebView?, data: String, callback: ResponseCallback) {
        // Opens the share page with the application context from create, then replies with an
        // empty string at once, before any sharing happens; with no web view nothing happens.
        LogUtil.log(TAG, "JSBridgeKey: RequestShare")
        if (webview != null) {
            val shareRequest = JsonUtils.parse(
                data,
                ShareRequest::class.java
            )
            CommonMethods.openSharePage(context, shareRequest.toMap())
            callback.deliver("")
        }
    }

    private fun requestShareTo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: RequestShareTo")
        if (webview != null) {
            val shareRequest = JsonUtils.parse(
                data,
                ShareRequest::class.java
            )
            // Shares directly from the activity FlutterBoostHost reports as current, without
            // posters, and replies with fixed text for success or failure.
            val activity = FlutterBoostHost.instance().currentActivity()
            CommonMethods.shareContent(activity, shareRequest.toMapWithoutPosters(), {
                // success
                callback.deliver("分享成功")
            }, {
                // failed
                callback.deliver("分享失败")
            })
        }
    }

    /**
     * Works in one of three modes: toggle the share button, store updated share data, or open the
     * share page. Only the last opens any UI, and none of the modes replies here.
     */
    private fun shareTo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: ShareTo")
        shareToCallback = callback
        if (webview != null) {
            // shareTo
            val shareRequest = JsonUtils.parse(
                data,
                MXUShareRequest::class.java
            )
            // When either flag is present, no share page is opened; an updateShareData value other
            // than "1" has no effect.
            if (shareRequest.showShareButton != null || shareRequest.updateShareData != null) {
                if (shareRequest.showShareButton != null) {
                    // 通知显示或隐藏分享按钮
                    EventBus.with("webShareButtonVisible", Boolean::class.java, null).post(
                        "1" == shareRequest.showShareButton
                    )
                }
                if ("1" == shareRequest.updateShareData) {
                    // 保存并通知更新后的分享数据
                    mShareRequest = shareRequest
                    // Remembers the page weakly, so the stored data can only be used while that
                    // page is still alive.
                    mSharePage = WeakReference(webview)
                    EventBus.with("webUpdateShareData", MXUShareRequest::class.java, null)
                        .post(mShareRequest)
                }
            } else {
                // The stored request is used only when the caller is the very page that stored it
                // (identity check); if page A stored data and page B calls, or A has been
                // collected, the caller's own request is used instead.
                val pageShareRequest = if (mShareRequest != null && mSharePage?.get() === webview) mShareRequest!! else shareRequest
                val activity = FlutterBoostHost.instance().currentActivity()
                CommonMethods.openSharePage(
                    activity,
                    pageShareRequest.toMapWithoutPosters()
                )
            }
        }
    }

    /**
     * Only stores the callback for later use; no reply is sent here.
     */
    private fun onShareSuccessHandler(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: ShareTo")
        onShareSuccess = callback
    }

    /**
     * The four like/collect handlers forward the raw data and reply with the result's toString;
     * with no web view, they do nothing and never reply.
     */
    private fun hmasLikes(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: HMASLike")
        if (webview != null) {
            CommonMethods.like(data) { callback.deliver(it.toString()) }
        }
    }

    private fun hmasCancelLikes(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: HMASCancelLike")
        if (webview != null) {
            CommonMethods.cancelLikes(data) { callback.deliver(it.toString()) }
        }
    }

    private fun hmasCollect(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: HMASCollect")
        if (webview != null) {
            CommonMethods.collect(data) { callback.deliver(it.toString()) }
        }
    }

    private fun hmasCancelCollect(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: HMASCancelCollect")
        if (webview != null) {
            CommonMethods.cancelCollect(data) { callback.deliver(it.toString()) }
        }
    }

    /**
     * resolve json to make a call
     */
    private fun makeCall(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_MakeCall")
        if (webview == null) {
            return
        }
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved. Empty data, a missing tel key or invalid JSON does nothing, and no reply is
        // ever sent.
        if (data.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(data)
                if (jsonObject.has("tel")) {
                    val uri = Uri.parse("tel:" + jsonObject.getString("tel"))
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    val context = webview.context
                    context?.startActivity(intent)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * resolve json to request camera
     */
    private fun goToCamera(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_GoToCamera")
        if (webview != null) {
            // deviceFront stays "" for blank data, and also when the key is missing, because
            // getString throws and the exception is caught.
            var deviceFront = ""
            try {
                if (!data.isBlank()) {
                    val jsonObject = JSONObject(data)
                    deviceFront = jsonObject.getString("deviceFront")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            GlobalScope.launch {
                // Runs off the main thread and delivers on the main thread; an empty result sends
                // no reply.
                val back = CommonMethods.requestCameraPermission(deviceFront)
                if (back.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        callback.deliver(back)
                    }
                }
            }
        }
    }

    /**
     * resolve json to request image
     */
    private fun chooseImage(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_ChooseImage")
        if (webview != null) {
            // count stays 1 for blank data or a missing key; getInt also accepts numeric strings
            // such as "3".
            var count = 1
            try {
                if (!data.isBlank()) {
                    val jsonObject = JSONObject(data)
                    count = jsonObject.getInt("count")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            GlobalScope.launch {
                val back = CommonMethods.fetchWithAccessPermission(count)
                if (back.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        callback.deliver(back)
                    }
                }
            }
        }
    }

    /**
     * request video
     */
    private fun chooseVideo(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_ChooseVideo")
        if (webview != null) {
            GlobalScope.launch {
                // Same pattern as the camera and image handlers: an empty result means no reply.
                val back = CommonMethods.fetchVideoData()
                if (back.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        callback.deliver(back)
                    }
                }
            }
        }
    }

    /**
     * start recording with the microphone
     */
    private fun startRecord(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: StartRecord")
        // Both recording handlers require a current activity; without one, nothing happens and no
        // reply is sent.
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            CommonMethods.requestRecordPermission(
                activity
            ) { callback.deliver(it) }
        }
    }

    private fun stopRecord(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: StopRecord")
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            CommonMethods.stopRecording {
                callback.deliver(it)
            }
        }
    }

    /**
     * hide top view
     */
    private fun hideTopView(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        // No reply is sent; the result is only posted for listeners.
        LogUtil.log(TAG, "JSBridgeKey: HideTopView")
        try {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("isShow")) {
                val show = jsonObject.getString("isShow")
                // The flag is true exactly when isShow equals "1" (a number 1 is coerced too); the
                // web view hash lets listeners tell pages apart, and 0 is sent when there is no
                // web view.
                val bundle = Bundle().apply {
                    putBoolean("hideTopView", "1" == show)
                    putInt("webViewHashCode", webview?.hashCode() ?: 0)
                }
                EventBus.with("webTopNavigationVisible", Bundle::class.java, null).post(bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * preview image
     */
    private fun previewImage(webview: HogeWebView?, context: Context, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: PreviewImage")

        // Blank URLs are dropped and index is passed through as given. For urls ["a","","b"] and
        // index 1, two entries are sent along with index=1. A missing index throws, is caught, and
        // nothing opens. No reply is sent.
        val list = JSONArray()
        try {
            val json = JSONObject(data)
            val urls = json.optJSONArray("urls")
            urls?.let {
                for (i in 0 until urls.length()) {
                    val url = urls.optString(i)
                    if (!url.isBlank()) {
                        val entry = JSONObject()
                        entry.put("url", urls.optString(i))
                        list.put(entry)
                    }
                }
            }
            val index = json.getInt("index")
            if(list.length() > 0) {
                // The list is URL-encoded because it travels as a query parameter of the route.
                Router.open(
                    "hmas://tuji/f_photo_browser?index=$index&images=${Uri.encode(list.toString())}",
                    context
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * scan QR code
     */
    private fun scanQRCode(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_ScanQRCode")

        try {
            // scanSuccess is "0" for an empty result and "1" otherwise; the raw text is always
            // included, and ScanResultHelper.finish runs after each reply.
            CommonMethods.scanQrCode {
                val result = JSONObject()
                result.put("scanSuccess", if (it.isEmpty()) "0" else "1")
                result.put("resultStr", it)
                callback.deliver(result.toString())
                ScanResultHelper.finish(null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * resolve json to send statistics data
     */
    private fun sendHMASStatisticsData(context: Context, webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_SendHMASStatisticsData")
        // Reported with the application context from create; this is fire-and-forget and no reply
        // is sent.
        StatisticsReporter.report(context, data)
    }

    /**
     * unified payment, the result is delivered through the event keyed by the request id
     */
    private fun unifyPay(webview: HogeWebView?, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_UnifyPay")
        try {
            // The current time in milliseconds serves as the event key that links this request to
            // its result event.
            val requestId = System.currentTimeMillis().toString()
            val activity = ActivityTracker.currentActivity()
            // The observer is tied to the current activity's lifecycle; with no current activity,
            // payment still starts but nothing listens for the result.
            if (activity != null) {
                EventBus.withFlag(
                    requestId,
                    JSONObject::class.java, false
                ).observe(activity as LifecycleOwner) { res: JSONObject? ->
                    if (res != null) {
                        LogUtil.log(TAG, res.toString())
                        callback.deliver(res.toString())
                    }
                }
            }
            // Result JSON arrives later through the event keyed by requestId; null results are not
            // delivered.
            PayManager.pay("unify", PayRequest(requestId, data))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun playVoice(webview: HogeWebView?, context: Context, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_PlayVoice")
        try {
            val json = JSONObject(data)
            LogUtil.log(TAG, "JSBridgeKey: JS_PlayVoice---->$json")
            if (json.has("url")) {
                val url = json.optString("url")
                // The player is created on first use with the application context.
                if (!SingletonAudioPlayer.hasInstance()) {
                    SingletonAudioPlayer.init(context)
                }
                val audio = Audio()

                // Each call replaces the playlist with this single clip and starts it at position
                // 0. A missing url does nothing, and no reply is ever sent.
                val requestId = System.currentTimeMillis().toString()
                audio.url = url
                audio.id = requestId
                SingletonAudioPlayer.requireInstance().setPlaylistAndId(requestId, listOf(audio))
                SingletonAudioPlayer.requireInstance().playIndex(0)
                // The listener is set again on every play call, replacing the previous one.
                SingletonAudioPlayer.requireInstance().setStatusListener { status ->
                    // 播放结束后重置播放器
                    if (status == 5) {
                        SingletonAudioPlayer.requireInstance().reset()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun pauseVoice(webview: HogeWebView?, context: Context, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_PauseVoice")
        try {
            val json = JSONObject(data)
            LogUtil.log(TAG, "JSBridgeKey: JS_PauseVoice----->$json")
            // Invalid JSON throws before this point, so pause is skipped; otherwise the player is
            // created if needed so pause never meets a missing instance.
            if (!SingletonAudioPlayer.hasInstance()) {
                SingletonAudioPlayer.init(context)
            }
            SingletonAudioPlayer.requireInstance().pause()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun saveImage(webview: HogeWebView?, context: Context, data: String, callback: ResponseCallback) {
        LogUtil.log(TAG, "JSBridgeKey: JS_SaveImage")
        // With permissions already granted, the image is saved directly. Otherwise the user is
        // asked, storage permission is checked off the main thread and then again on the main
        // thread before saving. Every path replies {"success":"1"} or {"success":"0"}.
        val activity = FlutterBoostHost.instance().currentActivity()
        if (!PrivacyConfig.hasPermissions(activity, PrivacyConfig.requiredPermissions())) {
            PermissionRequester.request(
                FlutterBoostHost.instance().currentActivity(),
                PrivacyConfig.requiredPermissions(),
                object : PermissionRequester.Callback {
                    override fun onGranted() {
                        // permission verified
                        GlobalScope.launch {
                            val result = CommonMethods.requestImageStoragePermission()
                            if (result) {
                                withContext(Dispatchers.Main) {
                                    val granted = CommonMethods.requestImageStoragePermission()
                                    if (granted) {
                                        CommonMethods.saveImageFromData(data, context) {
                                            callback.deliver("{\"success\":\"${if (it) 1 else 0}\"}")
                                        }
                                    } else {
                                        callback.deliver("{\"success\":\"0\"}")
                                    }
                                }
                            } else {
                                withContext(Dispatchers.Main) { callback.deliver("{\"success\":\"0\"}") }
                            }
                        }
                    }
                    override fun onDenied() {
                        callback.deliver("{\"success\":\"0\"}")
                    }
                })
        } else {
            CommonMethods.saveImageFromData(data, context) {
                callback.deliver("{\"success\":\"${if (it) 1 else 0}\"}")
            }
        }
    }


    /**
     * Makes startup run ConfigCenterInitializer first, so create can read
     * ConfigCenter.getMainJson.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(ConfigCenterInitializer::class.java)
    }
}
