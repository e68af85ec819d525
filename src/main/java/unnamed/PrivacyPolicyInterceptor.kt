/*
 * Interceptor step that holds the chain behind a privacy-policy consent screen. intercept clears
 * the request's container and caches the policy HTML, version code and a bottom inset in fields.
 * It then posts showPrivacyDialog to the container, which builds a WebView layout inside it.
 * Agreeing saves the version code, continues through proceed and calls Analytics.track. Declining
 * finishes activities through BaseApplication. The chain goes on only after agree is tapped.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_base.base.BaseApplication

class PrivacyPolicyInterceptor : Interceptor {

    private val TAG = "PrivacyPolicyInterceptor"

    private lateinit var privacyPolicy: String

    private lateinit var versionCode: String

    private var statusBarHeight: Int = 0

    override fun intercept(
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    ) {
        val view = request.container
        val context = view.context
        view?.removeAllViews()
        statusBarHeight = SystemUtil.getNavigationBarHeight(context)

        // A null config or null policy falls back to an empty string, so the lateinit field is
        // always set before showPrivacyDialog reads it.
        privacyPolicy = ConfigCenter.getMainJson()?.privacyPolicy ?: ""
        versionCode = ActivityUtils.getVersionCode(context)

        LogUtil.info(TAG,"---privacyPolicy: +$privacyPolicy\n---versionCode: +$versionCode-")
        //展示隐私协议dialog
        postShowDialog(request, interceptors, interceptorIndex);
        return
    }

    /**
     * 同意后执行的操作
     */
    private fun onAgreed(
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    ) {
        //保存用户同意时的版本号
        DownloadManager.save(
            DownloadRequest(
                "version_code",
                value = versionCode
            )
        )
        // The default proceed calls the interceptor at interceptorIndex - 1, so the chain runs
        // from the end of the list toward index 0; at index 0 nothing further runs.
        proceed(request, interceptors, interceptorIndex)
        Analytics.track()
    }

    /**
     * 用WebView加载隐私协议内容
     */
    private fun loadPolicyContent(
        webView: WebView,
        privacyPolicy: String
    ) {
        // Style block prepended to the policy so paragraphs and links get a fixed font size,
        // colour and justification.
        val css3 = "<style>" +
                "p{font-size:15px; line-height: 24px; !important; color:#666666;text-align: justify;}" +
                "a{color:#0A82FF!important; text-decoration:none}" +
                "</style>"
        val policy = css3 + privacyPolicy
        val contentText = wrapHtmlWithViewport(policy)
        // With a null base URL, WebView uses about:blank as the base for the loaded HTML.
        webView.loadDataWithBaseURL(null, contentText, "text/html", "utf-8", null)
    }

    private fun onAgreeClicked(
        contentLayout: ViewGroup,
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int,
        v: View
    ) {
        // Posted so the agreement runs after the click dispatch has finished; the button takes
        // one tap.
        v.isEnabled = false
        contentLayout.post {
            onAgreed(request, interceptors, interceptorIndex)
        }
    }

    /**
     * The click is deferred to the container's queue; a null container makes the tap do nothing.
     */
    private fun onDisagreeClicked(contentLayout: ViewGroup?, v: View) {
        contentLayout?.post {
            exitApp()
        }
    }

    private fun exitApp() {
        val application = BaseApplication.getInstance()
        // Declining only finishes activities through BaseApplication; the interceptor chain never
        // continues.
        application.finishAllSecondActivity()
    }

    private fun wrapHtmlWithViewport(html: String): String {
        // System pixel width in the app's density-independent pixels; for example, 1080 px at
        // density 3 gives 360.
        val screenWidth =
            Resources.getSystem().displayMetrics.widthPixels / BaseApplication.getInstance().resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest integer; for example, 392.7 becomes
        // 393.
        val targetWidth = (screenWidth + 0.5f).toInt()
        // The viewport fixes the layout width to the screen width in dp and disables zoom, so the
        // page is neither shrunk nor scaled.
        return "<meta name=\"viewport\" content=\"width=$targetWidth,initial-scale=1,maximum-scale=1,minimum-scale=1,user-scalable=no,viewport-fit=cover\">$html"
    }

    private fun postShowDialog(
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    ) {
        val view = request.container
        val context = view.context
        // Deferred so the dialog is built on the container's UI queue after intercept has
        // returned.
        view?.post {
            showPrivacyDialog(context, view, request, interceptors, interceptorIndex)
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n")
    private fun showPrivacyDialog(
        context: Context,
        view: ViewGroup,
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    ) {
        val privacyBinding =
            DataBindingUtil.inflate<PrivacyBinding>(LayoutInflater.from(context),
                R.layout.home_privacypolicy,
                null,
                false)
        val privacyContent = privacyBinding.privacyContent
        val webSettings = privacyContent.settings
        //初始化WebView加载参数
        privacyContent.setBackgroundColor(Color.parseColor("#FFFFFFFF")) //白色
        privacyContent.setHorizontalScrollBarEnabled(false) //水平滚动条
        privacyContent.setVerticalScrollBarEnabled(false) //垂直滚动条
        webSettings.setSupportMultipleWindows(false)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false)
        webSettings.setJavaScriptEnabled(true)
        webSettings.setSavePassword(false) //关闭保存密码
        webSettings.setAllowFileAccess(true) //允许文件访问
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        //隐私政策webview处理点击链接事件
        privacyContent.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link is consumed: empty URLs are ignored, and others go to Router.open
                // instead of loading in the WebView.
                if (TextUtils.isEmpty(url)) return true
                Router.open(url, BaseApplication.getInstance())
                return true
            }
        })
        loadPolicyContent(privacyContent, privacyPolicy)
        // The cast requires the context to be a LifecycleOwner; any other context throws
        // ClassCastException.
        privacyBinding.lifecycleOwner = context as LifecycleOwner
        //设置圆角
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.WHITE)
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // Eight values form x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded to 20 dp.
        val outerRadii = floatArrayOf(
            dpToPx(20f),
            dpToPx(20f),
            dpToPx(20f),
            dpToPx(20f),
            0f,
            0f,
            0f,
            0f
        )
        gradientDrawable.cornerRadii = outerRadii
        privacyBinding.contentLayout.background = gradientDrawable
        // Bottom padding adds statusBarHeight to 8 dp, so the buttons sit above that inset.
        privacyBinding.contentLayout.setPadding(
            dpToPx(25).toInt(),
            dpToPx(24).toInt(),
            dpToPx(25).toInt(),
            statusBarHeight + dpToPx(8).toInt()
        )
        // -1 is MATCH_PARENT, so the layout covers the whole container.
        view.addView(privacyBinding.root, ViewGroup.LayoutParams(-1, -1))
        //同意
        privacyBinding.agreeButton.setOnClickListener {
            onAgreeClicked(view, request, interceptors, interceptorIndex, it)
        }
        //暂不使用
        privacyBinding.disagreeButton.setOnClickListener {
            onDisagreeClicked(view, it)
        }
    }
}
