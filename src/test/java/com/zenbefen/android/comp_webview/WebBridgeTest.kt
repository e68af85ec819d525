package com.zenbefen.android.comp_webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.start.Host
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.EventBus
import unnamed.ScanCallbackHolder
import unnamed.StatisticRegistry
import unnamed.StatisticsListener
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: Activity
    private lateinit var page: HogeWebView
    private var nextId = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun start() {
        Host.start()
        idle()
        activity = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        page = HogeWebView(activity)
        activity.setContentView(page)
        // The page has loaded: the bridge's script goes in.
        page.iWebView.webClient.onPageFinished(page.iWebView, "http://localhost/page.html")
    }

    /** Does what the bridge's script does in the page for callHandler(name, data, callback), and returns the answer. */
    private fun call(name: String, data: String): String? {
        val web = page.iWebView
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).lastLoadedUrl)
        val id = "cb_${++nextId}"
        val queue = JSONArray().put(JSONObject().put("handlerName", name).put("data", data).put("callbackId", id))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        idle()
        val sent = shadowOf(web).lastLoadedUrl
        if (!sent.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('")) return null
        val message = sentMessage()
        assertEquals(id, message.getString("responseId"))
        return message.optString("responseData")
    }

    /** The message the app last sent to the page, read from the JS string it is sent in. */
    private fun sentMessage(): JSONObject {
        val literal = shadowOf(page.iWebView).lastLoadedUrl.substringAfter("('").substringBeforeLast("')")
        val text = StringBuilder()
        var i = 0
        while (i < literal.length) {
            val c = literal[i]
            if (c == '\\' && i + 1 < literal.length && literal[i + 1] in "\\\"'") i++
            text.append(literal[i])
            i++
        }
        return JSONObject(text.toString())
    }

    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aPageCallReachesItsHandlerAndTheAnswerGoesBackToThePage() {
        val info = JSONObject(call("getSystemInfo", "")!!)
        assertTrue(info.getJSONObject("deviceInfo").length() > 0)
        val headers = JSONObject(call("getRequestHeader", "")!!)
        assertTrue(headers.length() > 0)
        assertEquals("error: without argument [outlink]", call("linkTo", "{}"))
    }

    @Test
    fun aUnifyPaymentFromAPageIsAnsweredOnItsEventAsNotPaid() {
        val answer = JSONObject(call("unifyPay", """{"orderId":"A1"}""")!!)
        assertEquals("0", answer.getString("payState"))
    }

    @Test
    fun navigationHandlersOpenRoutesTheDialerAndTheScanner() {
        assertEquals("true", call("linkTo", """{"innerLink":"/scan/records"}"""))
        assertEquals("com.zenbefen.android.comp_scan.HogeScanRecordsActivity", started()?.component?.className)

        assertEquals(null, call("makeCall", """{"tel":"10086"}"""))
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:10086"), dial.data)

        val web = page.iWebView
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", "scanQRCode").put("data", "").put("callbackId", "scan"))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        assertEquals(HogeCaptureActivity::class.java.name, started()?.component?.className)
        ScanCallbackHolder.instance.listener!!("https://example.org/qr")
        val answer = sentMessage()
        assertEquals("scan", answer.getString("responseId"))
        assertEquals("1", JSONObject(answer.getString("responseData")).getString("scanSuccess"))
        assertEquals(null, ScanCallbackHolder.instance.listener)
    }

    @Test
    fun loginAndShareFromAPageOpenTheirFlutterPagesOrShareDirectlyAndAbortClosesThePage() {
        assertEquals("true", call("goLogin", ""))
        val login = started()!!
        assertEquals(HogeFlutterActivity::class.java.name, login.component?.className)
        assertEquals("f_buildin_login", login.getStringExtra("url"))

        call("navigationToShare", """{"title":"标题","link":"https://example.org/n/1"}""")
        val share = started()!!
        assertEquals("f_hmas_share", share.getStringExtra("url"))
        assertEquals("标题", (share.getSerializableExtra("url_param") as Map<*, *>)["shareTitle"])

        // the main config's HGWeChat entry, with an app id
        unnamed.ThirdPartyManager.registerThirdParty("WeChat", mapOf("appId" to "wx-test", "appSecret" to null))
        val web = page.iWebView
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", "requestShareTo").put("callbackId", "share")
            .put("data", """{"shareType":"Friends","contentType":"web","title":"标题","link":"https://example.org/n/1"}"""))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(web).lastLoadedUrl.contains("\\\"share\\\"") && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertEquals("分享成功", sentMessage().getString("responseData"))

        assertEquals("true", call("goAbort", ""))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageAsksForNativeViewsAndAnImageOverItOpensItsOutlink() {
        page.customArguments = """{"photo":{"host":"http://localhost:18080/","filepath":"files/","filename":"launch.png","outlink":"/scan/records"},
            "clip":{"video_url":"http://localhost/a.mp4","title":"片段","indexpic":{"host":"http://localhost:18080/","filepath":"files/","filename":"launch.png"}}}"""
        val items = """[{"class":"","imageRadius":0,"name":"photo","position":{"left":"0","top":"10","width":"100","height":"80"},"src":"","type":"image"},
            {"class":"","imageRadius":0,"name":"clip","position":{"left":"0","top":"100","width":"100","height":"60"},"src":"","type":"video"}]"""
        call("getHMASMarkInfo", items)
        idle()
        val photo = page.getCachedView("photo")!!
        assertEquals(page.iWebView, photo.parent)
        // The frame in screen pixels, placed once: by its translation over a layout at 0, 0.
        val density = activity.resources.displayMetrics.density
        assertEquals(listOf(0f, 10 * density, (100 * density).toInt(), (80 * density).toInt()),
            listOf(photo.translationX, photo.translationY, photo.layoutParams.width, photo.layoutParams.height))
        assertEquals(0, (photo.layoutParams as android.widget.AbsoluteLayout.LayoutParams).y)
        assertTrue(page.getCachedView("clip")!!.parent == page.iWebView)
        photo.performClick()
        assertEquals("com.zenbefen.android.comp_scan.HogeScanRecordsActivity", started()?.component?.className)
    }

    @Test
    fun pageEventsReachTheAppTheTopBarTheStatisticsAndTheBackend() {
        var shown: Bundle? = null
        EventBus.with("webTopNavigationVisible", Bundle::class.java, null).observeForever { shown = it }
        call("hideTopView", """{"isShow":"1"}""")
        assertEquals(true, shown?.getBoolean("hideTopView"))

        val reports = ArrayList<String>()
        StatisticRegistry.register(object : StatisticsListener {
            override fun onStatistics(context: Context, statisticsData: String) {
                reports.add(statisticsData)
            }
        })
        call("sendHMASStatisticsData", """{"event":"read"}""")
        assertEquals(listOf("""{"event":"read"}"""), reports)

        val web = page.iWebView
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", "requestApi")
            .put("data", """{"url":"http://localhost:18080/api/init","method":"GET"}""").put("callbackId", "api"))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(web).lastLoadedUrl.contains("\\\"api\\\"") && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(shadowOf(web).lastLoadedUrl.contains("responseData"))
    }
}

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @Test
    fun aFloatingPageOpenedByRouteLoadsItsUrlUnderItsTitle() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        val app = RuntimeEnvironment.getApplication()
        val params = mapOf(
            "url" to "http://localhost:18080/files/launch.png", "title" to "页面", "pageTransition" to "presentFloat",
            "navBarColor" to "#FFFFFF", "progressColor" to "#D8302F",
        )
        // Values come as text, in the route's query or its params; the page gets them typed.
        assertTrue(unnamed.Router.open("/web/Default?widthPercent=0.8&heightPercent=0.6", app, params + ("showShareButton" to "1")))
        val intent = shadowOf(app).nextStartedActivity
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(listOf(0.8f, 0.6f), listOf(page.widthPercent, page.heightPercent))
        assertEquals(1, page.showShareButton)
        assertEquals("http://localhost:18080/files/launch.png", shadowOf(page.binding.webView.iWebView).lastLoadedUrl)
        assertEquals("页面", page.findViewById<android.widget.TextView>(com.zenbefen.android.lib_hogeview.R.id.title).text.toString())
    }
}
