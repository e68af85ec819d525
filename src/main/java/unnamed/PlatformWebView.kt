/*
 * Embeds a native WebView in Flutter that shows a news article from an HTML template and reports
 * how much of it the user has read. On construction it either renders the given arguments directly
 * or fetches the article JSON by id. showDetail then picks a template folder, fills in the HTML
 * and loads it with that folder as the base URL. After the page loads, a delayed script measures
 * the article height. Scroll events keep the deepest position reached, and each touch release
 * schedules a read-percentage report to Flutter. contentHeight, contentLoaded and scrollY are
 * shared by these callbacks and are updated through MainThreadExecutor.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_base.base.BaseApplication
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

/**
 * 根据id数据拉取对应数据
 */
class PlatformWebView(context: Context,
                      messenger: BinaryMessenger,
                      viewId : Int,
                      args: Map<String, Any>,
                      callback: (String) -> Unit) : PlatformView  {
    /**
     * Nullable because dispose clears it; the later callbacks null-check it, so they do nothing
     * once the view is gone.
     */
    private  var webView : HogeWebView? = null
    /**
     * Used as the log tag for every message from this view.
     */
    private val viewType: String = "PlatformWebView"
    //是否加载完全
    private var contentLoaded = false
    //文章总高度
    private var contentHeight = 0
    //已滚动到的最底部位置
    private var scrollY = 0
    init {
        val isDarkMode: Boolean = SpUtil.getBoolean("flutter.hmas_newsDarkMode", false)
        LogUtil.info(viewType, "flutter 创建 WebView")
        webView = HogeWebView(context)
        webView?.apply {
            setId(viewId)
            setAdapter(WebViewAdapter())
            setWebViewBackgroundColor(if (isDarkMode)  Color.parseColor("#333333") else   Color.WHITE)
            iWebView.isClickable = true
            LogUtil.info(viewType, "args: $args")
            // Args that already hold hmas_html are serialised to JSON, so showDetail parses the
            // same shape as a network response. Args with neither hmas_html nor id load nothing.
            if (args.containsKey("hmas_html")){
                showDetail(this, JsonUtil.toJson(args))
            }else{
                LogUtil.warn(viewType, "根据id请求")
                val jsonObject = JSONObject(args)
                if(jsonObject.has("id")){
                    val id = jsonObject.getString("id")
                    requestNewsDetail(id)
                }
            }
        }
        // The client is attached after loading has started. It forwards navigations to callback
        // and schedules the height measurement when the page finishes.
        webView?.setIWebClientListener(PlatformWebClient(callback,this))
        bindListeners(webView)
    }
    private fun bindListeners(webView:HogeWebView?) {
        webView?.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChanged(
                view,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }
        // Each finger release schedules a read-percentage report 800 ms later, so scroll positions
        // recorded during that delay are counted.
        webView?.iWebView?.setOnUpTouchEventListener { event ->
            onWebViewTouchUp(event)
        }
    }

    /**
     * Wraps the two lambdas in a RequestObserver and sends the request through DownloadManager,
     * always from the network source. The method string is mapped by RequestMethod.from.
     */
    fun sendRequest(url: String,
                    method:String,
                    param:Map<String, String>,
                    onNext: (String) -> Unit,
                    onError: (Throwable) -> Unit){
        val params = param.toMutableMap()
        val observer = RequestObserver(onError, onNext)
        DownloadManager.execute(
            DownloadRequest(
                url,
                params,
                method = RequestMethod.from(method)
            ),
            DownloadTask<String>(
                String::class.java, observer = observer ),
            RequestSource.Network
        )
    }

    private fun requestNewsDetail(id:String){
        // If no detail URL is configured, the method returns at once and sends no request.
        val url = ConfigCenter.instance.getNewsDetailUrl() ?: return
        sendRequest(url,"GET", mapOf("id" to id),{
            LogUtil.info(viewType, "请求结果为： $it")
            showDetail(webView!!,it)
        },{
            LogUtil.error(viewType, "requestHmasNewsDetailById failed !!! ${it.message}")
        })
    }

    class PlatformWebClient(val callback: (String) -> Unit,val  platformView:PlatformWebView):SimpleWebClientListener(){
        /**
         * Returning true means this client handled the navigation and the WebView does not load it
         * itself. Links with an http, https or weapp scheme go to the Flutter callback, and tel
         * links go to the phone dialer through the current host activity. Any other scheme, or a
         * null request, falls back to the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean? {
            return request?.let {
                val url = it.url.scheme
                when (url) {
                    "http", "https", "weapp" -> {
                        // 系统或三方应用可以打开的链接
                        it.url?.let { link -> callback(link.toString()) }
                        true
                    }
                    "tel" -> {
                        // 处理拨打电话的链接
                        it.url?.let { phoneUri ->
                            val hostActivity: Activity = FlutterBoostHost.instance().currentActivity()
                            CommonMethods.requestCallPhone(hostActivity, phoneUri.toString())
                        }
                        true
                    }
                    else -> {
                        // 其他链接交由默认处理
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }?: super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            //当WebView完成页面加载时，可以获取页面的高度
            platformView.mWebView?.postDelayed({ requestContentHeight(platformView) }, 2000L)
        }
        override fun onPermissionRequest(request: PermissionRequest?) {
            LogUtil.info(platformView.viewType,request?.origin.toString())

            try {
                request?.apply {
                    val resources = this.resources
                    LogUtil.info(platformView.viewType, "需要申请的权限为: $resources")
                    // Every permission the page asks for is denied whatever resources it lists.
                    // Any exception raised while denying is logged and not rethrown.
                    this.deny()
                    LogUtil.info(platformView.viewType,"权限申请已拒绝")
                }
            } catch (e: java.lang.Exception) {
                LogUtil.exception(platformView.viewType, e)
            }
        }
        companion object{
            /**
             * The script adds the offsetHeight of the first element with class header to that of
             * the first with class context. If either element is missing, the result will not
             * parse as an integer.
             */
            private fun requestContentHeight(platformView:PlatformWebView) {
                // 通过 js 获取正文内容高度
                platformView.mWebView?.evaluateJavascript(
                    "javaScript: function getContentHeight() {\n return document.getElementsByClassName('header')[0].offsetHeight + document.getElementsByClassName('context')[0].offsetHeight     };getContentHeight()"
                ) { resultStr ->
                    onContentHeightResult(platformView, resultStr)
                }
            }

            private fun onContentHeightResult(platformView:PlatformWebView,resultStr: String?) {
                // 在 UI 线程处理结果
                MainThreadExecutor.execute {
                    platformView.mWebView?.let {
                        // The script gives CSS pixels, so the value is multiplied by the view
                        // scale. For example, 1200 at scale 2.0 gives 2400. A null or non-integer
                        // result stores 0, and reportReadPercent then measures the height from the
                        // WebView instead. Setting contentLoaded stops onScrollChanged from
                        // overwriting this value.
                        platformView.contentHeight = ((resultStr?.toIntOrNull() ?: 0) * it.scale).toInt()
                        platformView.contentLoaded = true
                        LogUtil.debug("Kai--------totalWebHeight---${platformView.contentHeight}------------>")
                    }
                }
            }
        }



    }
    /**
     * Adapts DownloadObserver to two callbacks: onNext passes the body string through and onError
     * passes the exception. Subscribe and complete events are ignored.
     */
    class RequestObserver(private val onErrorCallback: (Throwable) -> Unit,
                          private val onNextCallback: (String) -> Unit) : DownloadObserver<String> {
        override fun onSubscribe() {}
        override fun onNext(t: String) {
            onNextCallback(t)
        }
        override fun onComplete() {
        }
        override fun onError(e: Throwable) {
            onErrorCallback(e)
        }

    }

    override fun getView(): View? {
        return webView
    }
    /**
     * 文件访问路径：
     * android_asset(assets文件夹)       -- file:///android_asset/     -- 获取assets/下资源
     * 模版目录                          -- current_news_path         -- 模版文件放置目录
     **/
    private fun showDetail(myWebView:HogeWebView,resultStr:String){
        runBlocking {
            val result = JSONObject(resultStr)
            //解析出模版类型 hmas_sign
            lateinit var hmas_sign: String
            // A missing or blank hmas_sign falls back to the zhengwen template folder.
            if(result.has("hmas_sign")){
                val sign = result.getString("hmas_sign")
                hmas_sign = if (sign.isNullOrBlank()) "zhengwen" else result.getString("hmas_sign")
            }else{
                hmas_sign = "zhengwen"
            }
            //templates算法文件夹目录
            val templateDir = DownloadManager.readValue("current_news_path", String::class.java, "file:///android_asset/")
            //模版全路径
            var templatePath = "$templateDir$hmas_sign${File.separator}"
            if (templatePath.isEmpty() || !templatePath.startsWith("file://")) {
                // 本地目录不可用，使用默认资源
                templatePath = "file:///android_asset/$hmas_sign${File.separator}"
            }
            // Without hmas_html nothing is loaded, even when a template exists.
            if (!result.has("hmas_html"))
                return@runBlocking
            //显示assets路径下本地模版，并给webview传值
            var hmasHtml = result.getString("hmas_html")
            var hmasAttachments = result.optString("hmas_attachments", "{}")
            // hmas_attachments 为 "[]" 时按空对象处理
            if (hmasAttachments == "[]"){
                hmasAttachments = "{}"
            }

            // A blank hmas_html means the page comes from the template's own index.html in assets.
            if (hmasHtml == null || hmasHtml.isBlank()){
                hmasHtml = TemplateUtil.readAsset(
                    BaseApplication.getContext(),
                    "$hmas_sign/index.html"
                )
            }
            hmasHtml = TemplateUtil.fillTemplate(hmasHtml, hmasAttachments, resultStr)
            LogUtil.info(viewType, "templatePath: $templatePath")
            myWebView?.setCustomArguments(hmasAttachments)
            //拼接模版 hmas_sign
            myWebView?.post {
                myWebView?.apply {
                    // Relative resources in the HTML resolve against templatePath, which is why
                    // the base URL is the template folder.
                    loadDataWithBaseURL(templatePath, hmasHtml, "text/html", "UTF-8","")
                }
            }
        }
    }
    val mWebView: HogeWebView?
        get() = webView

    override fun dispose() {
        // Destroys the WebView and drops the reference, so later scroll, touch and JavaScript
        // callbacks find null and skip their work.
        webView?.destroy()
        webView = null
    }

    private fun reportReadPercent() {
        if (webView == null)
            return

        MainThreadExecutor.execute {
            //重置length
            if (contentHeight == 0) {
                webView?.let {
                    contentHeight = (it.contentHeight * it.scale).toInt()
                }
            }
            val windowManager = FlutterBoostHost.instance().currentActivity().windowManager
            val height: Int = SystemUtil.getScreenHeight(windowManager)
            // Content no taller than the screen counts as fully read, because scrollY is set to
            // the full height.
            if (contentHeight <= height) {
                scrollY = contentHeight
            }
            val readLength: Double = if (contentHeight == 0) {
                0.0
            } else {
                val percent = BigDecimal((1.0f * scrollY / contentHeight).toDouble())
                val roundedPercent = percent.setScale(4, RoundingMode.HALF_UP).toDouble()
                // The ratio is rounded to four places, and anything from 0.995 upward becomes 1.0.
                // For example, 1990 of 2000 gives 0.995, which becomes 1.0. As another example,
                // 1000 of 3000 gives 0.3333. A zero height always reports 0.0.
                val percentDouble = if (percent >= BigDecimal.valueOf(0.995) || percent >= BigDecimal(1)) {
                    1.0
                } else {
                    roundedPercent
                }
                percentDouble
            }

            LogUtil.debug("Kai------percentF------>$readLength")
            val params = HashMap<String, Any?>()
            // The view id makes the key, so the receiver can tell which web view the percentage
            // belongs to.
            params["viewSign"]= "hmas_native_news_webview_${webView?.id}"
            params["readPercent"] = readLength
            LogUtil.info(viewType, "Kai--------viewSign---------->${params["viewSign"]}")

            val resultStr = JsonUtil.toJson(params)

            CommonMethods.sendNewWebParams(resultStr){
               LogUtil.debug("--------Kai--sendNewWebParamsToFlutter-----end-------->$resultStr")
            }
        }

    }

    private fun onScrollChanged(
        view: View,
        x: Int,
        y: Int,
        oldx: Int,
        oldy: Int
    ) {
        MainThreadExecutor.execute {
            webView?.let {
                // 记录滚动的最底部位置
                scrollY = (it.height + y).coerceAtLeast(scrollY)
                scrollY = y.coerceAtLeast(scrollY)
                // Until the script has produced a height, each scroll refreshes contentHeight from
                // the WebView's own measurement.
                if (!contentLoaded) {
                    contentHeight = (it.contentHeight * it.scale).toInt()
                }
            }
        }

    }
    private fun onWebViewTouchUp(event: MotionEvent?) {
        webView?.postDelayed({ delayedReadPercent() }, 800)
    }

    private fun delayedReadPercent() {
        reportReadPercent()
    }
}
