package com.zenbefen.android.comp_webview

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.EventBus
import unnamed.ScanCallbackHolder
import unnamed.StatisticRegistry
import unnamed.StatisticsListener
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: Activity
    private lateinit var page: HogeWebView
    /**
     * Counter for callback ids. Calls use cb_1, cb_2 and so on, so an answer's responseId can be
     * matched to the call that asked.
     */
    private var nextId = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun start() {
        Host.start()
        // Runs whatever Host.start() posted to the main looper before the activity is built.
        idle()
        activity = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        // A later test replaces page with a second HogeWebView, so call and sentMessage always
        // work on the current page.
        page = HogeWebView(activity)
        activity.setContentView(page)
        // The page has loaded: the bridge's script goes in.
        page.iWebView.webClient.onPageFinished(page.iWebView, "http://localhost/page.html")
    }

    /** Does what the bridge's script does in the page for callHandler(name, data, callback), and returns the answer. */
    private fun call(name: String, data: String): String? {
        val web = page.iWebView
        // This URL only tells the bridge that a queue is waiting. The bridge answers by loading
        // the fetch script asserted next, and only the second URL carries the messages.
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).lastLoadedUrl)
        val id = "cb_${++nextId}"
        val queue = JSONArray().put(JSONObject().put("handlerName", name).put("data", data).put("callbackId", id))
        // The queue is URL-encoded as the script sends it, so the bridge has to decode it before
        // it parses the JSON array.
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        // Lets handlers that post to the main looper finish and answer.
        idle()
        val sent = shadowOf(web).lastLoadedUrl
        // A handler that answers nothing leaves some other URL as the last one loaded, and the
        // call then returns null; makeCall is checked this way.
        if (!sent.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('")) return null
        val message = sentMessage()
        assertEquals(id, message.getString("responseId"))
        // optString gives "" when the message has no responseData.
        return message.optString("responseData")
    }

    /** The message the app last sent to the page, read from the JS string it is sent in as the page reads it. */
    private fun sentMessage(): JSONObject {
        // The message is the text between the first (' and the last '), so quotes inside the
        // message stay intact.
        val literal = shadowOf(page.iWebView).lastLoadedUrl.substringAfter("('").substringBeforeLast("')")
        val text = StringBuilder()
        var i = 0
        while (i < literal.length) {
            var c = literal[i]
            // An unescaped quote would end the script's string early, so every quote in the
            // literal must come escaped.
            assertTrue("an unescaped quote ends the script's string", c != '\'')
            // Undoes one level of script escaping: n, t, r and b become their control characters,
            // and any other escaped character stands for itself. For example, the characters it\'s
            // read as it's, and \\ reads as one backslash.
            if (c == '\\') c = literal[++i].let { mapOf('n' to '\n', 't' to '\t', 'r' to '\r', 'b' to '\b')[it] ?: it }
            text.append(c)
            i++
        }
        // After the script level is undone, a newline in the data must still be a JSON \n escape,
        // so it has to reach the page escaped twice. JSONObject then turns that escape into the
        // real newline the test compares against.
        assertTrue("JSON.parse takes no control character in a string", text.none { it < ' ' })
        return JSONObject(text.toString())
    }

    /**
     * Pops the latest activity the application started; null when none was started.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aPageCallReachesItsHandlerAndTheAnswerGoesBackToThePage() {
        // getSystemInfo and getRequestHeader answer with JSON text. linkTo with an empty object
        // answers with an error string that names the missing argument.
        val info = JSONObject(call("getSystemInfo", "")!!)
        assertTrue(info.getJSONObject("deviceInfo").length() > 0)
        val headers = JSONObject(call("getRequestHeader", "")!!)
        assertTrue(headers.length() > 0)
        assertEquals("error: without argument [outlink]", call("linkTo", "{}"))
    }

    @Test
    fun anAnswerNothingWaitsForIsDroppedAndAMessageReachesThePageWhateverItsText() {
        val web = page.iWebView
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        // The app made no call with this responseId, and the bridge must keep working after it:
        // the send below must still reach the page.
        val late = JSONArray().put(JSONObject().put("responseId", "JAVA_CB_9_0").put("responseData", "late"))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(late.toString(), "UTF-8"))

        // The data holds a quote and a newline, so it exercises both levels of escaping that
        // sentMessage undoes.
        web.send("notice", "it's\nfine", null)
        assertEquals("it's\nfine", sentMessage().getString("data"))
    }

    @Test
    fun aUnifyPaymentFromAPageIsAnsweredOnItsEventAsNotPaid() {
        // unifyPay answers with payState "0" for this order.
        val answer = JSONObject(call("unifyPay", """{"orderId":"A1"}""")!!)
        assertEquals("0", answer.getString("payState"))
    }

    @Test
    fun navigationHandlersOpenRoutesTheDialerAndTheScanner() {
        // linkTo with an innerLink opens that route and answers "true"; /scan/records starts the
        // scan history screen.
        assertEquals("true", call("linkTo", """{"innerLink":"/scan/records"}"""))
        assertEquals("com.zenbefen.android.comp_scan.HogeScanRecordsActivity", started()?.component?.className)

        // makeCall answers nothing. It starts a DIAL intent with a tel: URI, so the number is only
        // shown for dialing.
        assertEquals(null, call("makeCall", """{"tel":"10086"}"""))
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:10086"), dial.data)

        val web = page.iWebView
        // scanQRCode cannot go through call(), because its answer comes only after the scan screen
        // reports. The queue is sent by hand, and the result is then given to the listener the
        // handler left on ScanCallbackHolder.
        web.webClient.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", "scanQRCode").put("data", "").put("callbackId", "scan"))
        web.webClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8"))
        assertEquals(HogeCaptureActivity::class.java.name, started()?.component?.className)
        ScanCallbackHolder.instance.listener!!("https://example.org/qr")
        val answer = sentMessage()
        assertEquals("scan", answer.getString("responseId"))
        // responseData is itself JSON text, and it carries scanSuccess "1".
        assertEquals("1", JSONObject(answer.getString("responseData")).getString("scanSuccess"))
        // Once the result is answered the listener is cleared, so a later scan has no caller.
        assertEquals(null, ScanCallbackHolder.instance.listener)
    }

    @Test
    fun loginAndShareFromAPageOpenTheirFlutterPagesOrShareDirectlyAndAbortClosesThePage() {
        // goLogin answers "true" and starts HogeFlutterActivity with f_buildin_login as its url
        // extra.
        assertEquals("true", call("goLogin", ""))
        val login = started()!!
        assertEquals(HogeFlutterActivity::class.java.name, login.component?.className)
        assertEquals("f_buildin_login", login.getStringExtra("url"))

        // navigationToShare starts the share page; its parameters travel as the url_param map, and
        // the page's title becomes shareTitle.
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
        // requestShareTo answers off the main thread. The loop idles and sleeps until the loaded
        // script contains the escaped callback id "share", for at most ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(web).lastLoadedUrl.contains("\\\"share\\\"") && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertEquals("分享成功", sentMessage().getString("responseData"))

        // Share data a page keeps is that page's: another page shares its own.
        call("shareTo", """{"updateShareData":"1","title":"甲"}""")
        // A second page is built and loaded, and call now goes through it. Its shareTo must use
        // its own title, not the data the first page kept.
        page = HogeWebView(activity).also { it.iWebView.webClient.onPageFinished(it.iWebView, "http://localhost/other.html") }
        call("shareTo", """{"title":"乙","link":"https://example.org/n/2"}""")
        assertEquals("乙", (started()!!.getSerializableExtra("url_param") as Map<*, *>)["shareTitle"])

        // goAbort answers "true" and finishes the activity that hosts the page.
        assertEquals("true", call("goAbort", ""))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageAsksForNativeViewsAndAnImageOverItOpensItsOutlink() {
        // customArguments maps each mark name to its data: an image's host, filepath and filename
        // with an optional outlink, or a video's url, title and index picture. The shot filename
        // holds percent-encoded text that must be passed on unchanged.
        page.customArguments = """{"photo":{"host":"http://localhost:18080/","filepath":"files/","filename":"launch.png","outlink":"/scan/records"},
            "clip":{"video_url":"http://localhost/a.mp4","title":"片段","indexpic":{"host":"http://localhost:18080/","filepath":"files/","filename":"launch.png"}},
            "shot":{"host":"http://localhost:18080/","filepath":"files/","filename":"a%20b.png"}}"""
        // Positions are density-independent values given as text. The two images and the video are
        // listed in this order, which sets each image's index below.
        val items = """[{"class":"","imageRadius":0,"name":"photo","position":{"left":"0","top":"10","width":"100","height":"80"},"src":"","type":"image"},
            {"class":"","imageRadius":0,"name":"shot","position":{"left":"0","top":"200","width":"100","height":"80"},"src":"","type":"image"},
            {"class":"","imageRadius":0,"name":"clip","position":{"left":"0","top":"100","width":"100","height":"60"},"src":"","type":"video"}]"""
        // getHMASMarkInfo makes a native view for each item and caches it by name; idle lets the
        // views be added to the WebView.
        call("getHMASMarkInfo", items)
        idle()
        val photo = page.getCachedView("photo")!!
        assertEquals(page.iWebView, photo.parent)
        // The frame in screen pixels, placed once: by its translation over a layout at 0, 0.
        val density = activity.resources.displayMetrics.density
        // With density d, a top of "10" becomes translationY 10d, and a width of "100" and height
        // of "80" become 100d and 80d truncated to whole pixels; left "0" stays at 0.
        assertEquals(listOf(0f, 10 * density, (100 * density).toInt(), (80 * density).toInt()),
            listOf(photo.translationX, photo.translationY, photo.layoutParams.width, photo.layoutParams.height))
        // The layout's y stays 0, so the offset comes only from the translation and is not applied
        // twice.
        assertEquals(0, (photo.layoutParams as android.widget.AbsoluteLayout.LayoutParams).y)
        assertTrue(page.getCachedView("clip")!!.parent == page.iWebView)
        // The photo has the outlink /scan/records, so a click opens that route.
        photo.performClick()
        assertEquals("com.zenbefen.android.comp_scan.HogeScanRecordsActivity", started()?.component?.className)
        // An image without an outlink opens the photo browser on the page's images, their names whole.
        page.getCachedView("shot")!!.performClick()
        val browser = started()!!.getSerializableExtra("url_param") as Map<*, *>
        // The index counts only images. shot is the second image, so its index is "1"; the video
        // is not counted.
        assertEquals("1", browser["index"])
        assertEquals("a%20b.png", JSONArray(browser["images"] as String).getJSONObject(1).getString("filename"))
    }

    @Test
    fun pageEventsReachTheAppTheTopBarTheStatisticsAndTheBackend() {
        var shown: Bundle? = null
        // observeForever receives events without a lifecycle owner. isShow "1" arrives as
        // hideTopView true in the bundle.
        EventBus.with("webTopNavigationVisible", Bundle::class.java, null).observeForever { shown = it }
        call("hideTopView", """{"isShow":"1"}""")
        assertEquals(true, shown?.getBoolean("hideTopView"))

        val reports = ArrayList<String>()
        // The registered listener receives the statistics data as text, unchanged.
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
        // requestApi answers off the main thread, so the loop waits, for at most ten seconds,
        // until the loaded script carries the escaped callback id "api".
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(web).lastLoadedUrl.contains("\\\"api\\\"") && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // Only checks that a responseData came back, not what it holds.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("responseData"))
    }
}

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens a floating page by its route, as a link of the app does; a sign of its own keeps the others open. */
    private fun open(route: String, extra: Map<String, String> = emptyMap()): ActivityController<WebActivity> {
        val params = mapOf(
            "url" to "http://localhost:18080/files/launch.png", "title" to "页面", "pageTransition" to "presentFloat",
            "navBarColor" to "#FFFFFF", "progressColor" to "#D8302F", "uniqueSign" to "page${System.nanoTime()}",
        )
        // Router.open returns true when the route matched. The intent it starts is then used to
        // build WebActivity, so the page gets the same extras a real launch would.
        assertTrue(unnamed.Router.open(route, app, params + extra))
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun aFloatingPageOpenedByRouteLoadsItsUrlUnderItsTitle() {
        // Values come as text, in the route's query or its params; the page gets them typed.
        val controller = open("/web/Default?widthPercent=0.8&heightPercent=0.6", mapOf("showShareButton" to "1"))
        val page = controller.get()
        // Text values such as "0.8" from the query arrive as floats, and "1" from the params
        // arrives as an int.
        assertEquals(listOf(0.8f, 0.6f), listOf(page.widthPercent, page.heightPercent))
        assertEquals(1, page.showShareButton)
        assertEquals("http://localhost:18080/files/launch.png", shadowOf(page.binding.webView.iWebView).lastLoadedUrl)
        assertEquals("页面", page.findViewById<android.widget.TextView>(com.zenbefen.android.lib_hogeview.R.id.title).text.toString())

        // A custom height is kept; a closed page no longer follows the app's refresh events.
        assertEquals(unnamed.DensityUtils.dpToPx(200), open("/web/Default?customHeight=200").get().pageHeight)
        val web = page.binding.webView.iWebView
        // After destroy, the page loads about:blank and then a refresh event is posted. If the
        // page still listened, a reload would change the last loaded URL.
        controller.destroy()
        web.loadUrl("about:blank")
        unnamed.AppStore.getRefreshEvent().post("hmas_userInfo")
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
    }

    /** A file input of the page; its answer, once it has one. */
    private class FileInput : ValueCallback<Array<Uri>> {
        var answer: List<Uri>? = null
        /**
         * A null value is kept as null and an empty array as an empty list, so "answered with
         * nothing" can be told apart from "not answered yet".
         */
        override fun onReceiveValue(value: Array<Uri>?) { answer = value?.toList() }
    }

    /**
     * Calls the page's chrome client as WebView would for a file input with one accept type in
     * open mode. The returned FileInput collects the page's answer.
     */
    private fun WebActivity.chooseFile(type: String) = FileInput().also {
        val web = binding.webView.iWebView
        web.webChromeClient!!.onShowFileChooser(web, it, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
    }

    /**
     * Presses a button of the latest dialog, the privacy note shown before capture, and runs what
     * the press posts.
     */
    private fun privacyNote(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun everyFileInputOfAPageIsAnswered() {
        val page = open("/web/Default").get()
        // Any file or audio: the system's chooser, whose pick is the answer.
        val any = page.chooseFile("*/*")
        // nextStartedActivityForResult pops the request, and receiveResult hands the pick back to
        // the activity as its result.
        val chooser = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        assertEquals(listOf(Uri.parse("content://media/7")), any.answer)
        page.chooseFile("audio/*")
        // The chooser wraps the target intent in EXTRA_INTENT; the accept type reaches that intent
        // as its MIME type.
        assertEquals("audio/*", shadowOf(page).nextStartedActivityForResult.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)

        // Filming refused at the privacy note, or a photo without the camera's permission: answered with nothing.
        val film = page.chooseFile("video/*")
        // Filming shows the privacy note first. Declining it answers the film input with an empty
        // list and films nothing.
        page.launchVideoCapture()
        privacyNote(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(emptyList<Uri>(), film.answer)
        val photo = page.chooseFile("image/*")
        page.launchImageCapture()
        privacyNote(DialogInterface.BUTTON_POSITIVE)
        // The note is accepted, but the camera is denied, so the photo input is answered with an
        // empty list.
        page.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(emptyList<Uri>(), photo.answer)
    }

    @Test
    fun aPageFilmsWithSoundOnlyWhenBothTheCameraAndTheMicrophoneAreGranted() {
        val page = open("/web/Default").get()
        var answer = ""
        val web = page.binding.webView.iWebView
        web.webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("http://localhost:18080/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>?) { answer = "granted" }
            override fun deny() { answer = "denied" }
        })
        privacyNote(DialogInterface.BUTTON_POSITIVE)
        // The camera is denied and the microphone granted. The whole request is denied, because
        // filming with sound needs both.
        page.onRequestPermissionsResult(4, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals("denied", answer)
    }
}
