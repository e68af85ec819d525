package com.zenbefen.android.mod_flutter

import android.os.Build
import android.os.Looper
import android.view.View
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.start.Host
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
import unnamed.FlutterBoostHost
import unnamed.FlutterChannel
import unnamed.MethodChannelRegistry

@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {
    @Before
    fun start() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        // A page in front, as when a Flutter page calls.
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
    }

    /** Calls a method the way the engine does for a Dart call on the app's channel; the answer, if any. */
    private fun call(method: String, arguments: Any? = null): Any? {
        var answer: Any? = "no answer"
        FlutterChannel.receive(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = "error $errorCode"
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun systemAndConfigMethodsAnswerFromTheAppsConfig() {
        assertEquals(Build.VERSION.SDK_INT, call("getAndroidSdkInt"))
        assertEquals("f_news_home", JSONObject(call("getPageConfig", mapOf("sign" to "home")) as String).getString("pageName"))
        assertTrue(JSONObject(call("getDynamicConfig") as String).has("isExamining"))
        assertTrue(JSONObject(call("getHMASHeaders") as String).length() > 0)
        assertEquals("1", JSONObject(call("getHMASLanguageInfo", mapOf("methodName" to "getSystemLanguage")) as String).getString("success"))
    }

    @Test
    fun tabBarScanAndSubscribeMethodsReachTheirNativeParts() {
        var visible: Int? = null
        EventBus.event("tabbar_visible").observeForever { visible = it }
        call("setNativeTabBarHidden", mapOf("setTabBarHidden" to true))
        assertEquals(View.GONE, visible)

        call("goToNativeScan")
        assertEquals(HogeCaptureActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)

        call("hmasStateManage", mapOf("methodName" to "setSubscribe", "arguments" to mapOf("subscribeID" to "7", "isSubscribed" to "1")))
        assertEquals("""{"isSubscribed":"1"}""", call("hmasStateManage", mapOf("methodName" to "getIsSubscribed", "arguments" to mapOf("subscribeID" to "7"))))
    }

    @Test
    fun aLiveReminderAskedForFromFlutterAddsACalendarEvent() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*unnamed.PrivacyConfig.requiredPermissions(),
            android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        // The host's part: the device has a calendar.
        shadowOf(app.contentResolver).setCursor(android.provider.CalendarContract.Calendars.CONTENT_URI,
            org.robolectric.fakes.RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(1L))) })
        val reply = call("getLiveOrder", mapOf("operate" to "1", "title" to "直播", "subTitle" to "今晚", "user_name" to "主播",
            "start_time" to "1700000000", "end_time" to "1700003600"))
        assertEquals("""{"status":true}""", reply)
        val inserted = shadowOf(app.contentResolver).insertStatements
            .filter { it.uri == android.provider.CalendarContract.Events.CONTENT_URI }
        assertEquals("直播", inserted.single().contentValues.getAsString(android.provider.CalendarContract.Events.TITLE))
    }

    @Test
    fun webPhoneAndCacheMethodsReachThePageTheDialerAndTheCache() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val page = com.android.hoge.webview_java.framework.external.HogeWebView(activity)
        activity.setContentView(page)
        page.iWebView.webClient.onPageFinished(page.iWebView, "http://localhost/page.html")
        call("callJsMethod", mapOf("methodName" to "refreshList", "arguments" to mapOf("page" to 2)))
        assertTrue(shadowOf(page.iWebView).lastLoadedUrl.contains("refreshList"))

        call("callTelePhone", mapOf("phoneNumber" to "10086"))
        assertEquals(android.net.Uri.parse("tel:10086"), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data)

        var cleared: Any? = "no answer"
        FlutterChannel.receive(MethodCall("clearImageCache", null), object : MethodChannel.Result {
            override fun success(result: Any?) {
                cleared = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        })
        val end = System.currentTimeMillis() + 10_000
        while (cleared == "no answer" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("0M", cleared)
    }

    @Test
    fun callsOfTheAppReachTheFlutterSideOnTheChannel() {
        MethodChannelRegistry.invokeMethod("updateUserInfo", "{}") {}
        val (channel, sent) = FlutterBoostHost.instance().engine.sent.last()
        assertEquals(FlutterChannel.channel!!.name, channel)
        assertEquals("updateUserInfo", sent.method)
    }
}
