/*
 * Shows a news article in a WebView. initArguments reads the JSON route parameter to get the
 * article id, the template style folder and, if present, ready-made HTML. When no HTML came with
 * the parameter but an id did, it fetches the article from the configured newsDetail API in a
 * coroutine and calls showDetail when the fetch ends. initView sets up the status bar, the web
 * view and the fading title bar, then calls showDetail. showDetail loads contentHtml against a
 * base URL built from the stored news path and the style folder, so it can run twice, the first
 * time with null content.
 */
package com.zenbefen.android.mod_newsdetail

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseDetailMvvmActivity
import com.zenbefen.android.lib_architecture.model.Api
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import unnamed.ActivityUtils
import unnamed.ApiMap
import unnamed.AppScope
import unnamed.ConfigCenter
import unnamed.DownloadManager
import unnamed.HtmlBuilder
import unnamed.JsonUtils
import unnamed.Logger
import unnamed.NewsDetailBinding
import unnamed.NewsDetailViewModel
import unnamed.NewsRepository
import unnamed.StatusBarStyle
import unnamed.SystemUtil
import unnamed.TimeFormatter
import unnamed.WebViewAdapter

@Route(path = "/news_detail/NewsInfoStyle1")
class NewsDetailActivity : BaseDetailMvvmActivity<NewsDetailBinding, NewsDetailViewModel>() {

    @JvmField
    @Autowired(name = "hmas_page_custom_parameter")
    var customParameter: String? = null

    @JvmField
    @Autowired(name = "hmas_page_sign")
    var pageSign: String? = null

    var contentHtml: String? = null

    /**
     * 文章id
     */
    var id: String? = null
    /**
     * The status bar style saved in initView, which finish restores.
     */
    private var statusBarHeight: Int = 0
    private val TAG: String = "NewsDetailActivity"
    /**
     * The template folder added to the base URL; it is "zhengwen" unless a non-blank hmas_sign is
     * supplied.
     */
    var detailStyle: String = ""

    override val layoutId: Int
        get() = R.layout.activity_news_detail

    override val viewModelClass: Class<NewsDetailViewModel>
        get() = NewsDetailViewModel::class.java

    override fun initArguments() {
        super.initArguments()

        TimeFormatter.setScreenHeight(SystemUtil.getScreenHeight(windowManager))
        TimeFormatter.setScreenWidth(SystemUtil.getScreenWidth(windowManager))

        Logger.debug(TAG, "hmasNewsDetail is : $customParameter")

        customParameter?.let { customParameter ->
            Logger.debug(TAG, "页面传参 - 获取数据")
            // A malformed parameter string makes the JSONObject constructor throw a JSONException
            // here.
            val params = JSONObject(customParameter)

            if (params.has("id")) {
                id = params.getString("id")
            }

            // For example, {"hmas_sign":" "} gives "zhengwen" and {"hmas_sign":"a"} gives "a".
            detailStyle = if (params.has("hmas_sign")) {
                val sign = params.getString("hmas_sign")
                if (!sign.isNullOrBlank()) {
                    params.getString("hmas_sign")
                } else {
                    "zhengwen"
                }
            } else {
                "zhengwen"
            }

            // 直接拿数据加载模版
            if (params.has("hmas_html")) {
                Logger.debug(TAG, "页面传参 - 直接加载模版")

                val htmlBody = params.getString("hmas_html")
                // Attachments default to an empty JSON object, and the full parameter JSON is also
                // passed to the builder.
                val htmlAttachmentsJson = params.optString("hmas_attachments", "{}")
                contentHtml = HtmlBuilder.buildHtml(htmlBody, htmlAttachmentsJson, params.toString())
            }
        }

        // The fetch runs only when no inline HTML was given and an id is known. Without an API
        // config or a newsDetail entry, nothing more is loaded.
        if (contentHtml == null && id != null) {
            Logger.debug(TAG, "接口获取")

            ConfigCenter.getMainJsonModel()?.api?.let { apis ->
                (JsonUtils.getField(apis, "newsDetail") as ApiMap?)?.let { newsDetail ->
                    AppScope.launch {
                        // Turns the callback fetch into a suspending call. Each callback branch
                        // resumes once, with built HTML, or with an empty string when hmas_html is
                        // missing or the request fails.
                        contentHtml = suspendCoroutine { continuation ->
                            val api = JsonUtils.convert(newsDetail, Api::class.java)
                            val host = api.api?.host
                            val path = api.api?.path
                            val businessApi = ActivityUtils.buildUrl(host, path)

                            NewsRepository.fetchContent(
                                businessApi, this@NewsDetailActivity.id!!,
                                onSuccess = { data ->
                                    if (data.has("hmas_html")) {
                                        Logger.debug(TAG, "接口获取 - 获取数据成功")

                                        val htmlBody = data.getString("hmas_html")
                                        val htmlAttachmentsJson = data.optString("hmas_attachments", "{}")
                                        continuation.resume(
                                            HtmlBuilder.buildHtml(
                                                htmlBody, htmlAttachmentsJson, data.toString()
                                            )
                                        )
                                    } else {
                                        continuation.resume("")
                                    }
                                }, onError = { msg ->
                                    Logger.debug(TAG, "接口获取 - 网络获取新闻内容失败: $msg")
                                    continuation.resume("")
                                })
                        }
                        // Loads the web view again with the fetched content, replacing the earlier
                        // load.
                        showDetail()
                    }
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // Puts back the status bar style saved in initView.
        SystemUtil.setStatusBarStyle(this, statusBarHeight)
    }

    override fun initView() {
        statusBarHeight = SystemUtil.getStatusBarStyle(this)
        SystemUtil.setStatusBarStyle(this, StatusBarStyle.WHITE.value)

        binding.webView.setAdapter(WebViewAdapter())
        // 监听前推后消失
        binding.titleBar.titleEvaluatorValue = 10f
        // The title bar alpha follows the vertical scroll offset on every scroll.
        binding.webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            binding.titleBar.updateTitleAlpha(scrollY.toFloat())
        }

        // This runs before any fetch has finished, so contentHtml may still be null here.
        showDetail()
    }

    /**
     * 显示详情
     */
    fun showDetail() {
        Logger.debug(TAG, "显示正文内容")

        AppScope.launch {
            val currentNewsPath: String = DownloadManager.readValue(
                "current_news_path", String::class.java, "file:///android_asset/"
            ).ifEmpty { "file:///android_asset/" }
            val contentPrefix = "${currentNewsPath}${detailStyle}${File.separator}"

            // runOnUiThread keeps the WebView call on the main thread, whatever thread the
            // coroutine runs on.
            runOnUiThread {
                Logger.debug(TAG, "正文路径为: $contentPrefix")

                binding.webView.loadDataWithBaseURL(
                    contentPrefix, contentHtml, "text/html", "UTF-8", ""
                )
            }
        }
    }
}
