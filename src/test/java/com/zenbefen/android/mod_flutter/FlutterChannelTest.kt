/*
 * Checks that the app's Flutter method channel answers each Dart-side method by reaching the right
 * native part. The parts covered are system and config reads, the tab bar, scanning,
 * subscriptions, calendar reminders, web pages, the dialer, the cache, the status bar,
 * orientation, night mode, toasts and dialogs, the store, icons, assets, location, an embedded
 * article view, page routing, and calls from the app back to Flutter. Every test runs after
 * Host.start() with an activity in front. call() feeds one MethodCall to FlutterChannel.receive
 * and returns what the result object got, with errors turned into text; awaitUntil keeps idling
 * the main looper for methods that answer later.
 */
package com.zenbefen.android.mod_flutter

import android.content.pm.ActivityInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import com.zenbefen.android.comp_scan.HogeCaptureActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.start.Host
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.EventBus
import unnamed.FlutterBoostHost
import unnamed.FlutterChannel
import unnamed.MethodChannelRegistry
import unnamed.OrientationMode
import unnamed.Router
import unnamed.StatusBarStyle
import unnamed.ThemeMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {
    @Before
    fun start() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        // A page in front, as when a Flutter page calls.
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
    }

    /**
     * Calls a method the way the engine does for a Dart call on the app's channel; the answer, if
     * any (waited for where [await]).
     */
    private fun call(method: String, arguments: Any? = null, await: Boolean = false): Any? {
        // This sentinel equals no real answer, so await can tell "not answered yet" apart from an
        // answer of null.
        var answer: Any? = "no answer"
        FlutterChannel.receive(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                // An error becomes a string, so a test sees which code came back instead of the
                // sentinel.
                answer = "error $errorCode"
            }
        })
        // Without await this idles once and returns at once, so a method that answers later, or
        // never, gives back the sentinel.
        awaitUntil { !await || answer != "no answer" }
        return answer
    }

    private fun awaitUntil(done: () -> Boolean) {
        // The limit is ten seconds of wall-clock time; after that it returns without failing, and
        // the caller gets whatever answer holds, possibly the sentinel.
        val end = System.currentTimeMillis() + 10_000
        do {
            // Idling before each check lets posted work run, and the sleep gives background
            // threads time to post their result.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    @Test
    fun systemAndConfigMethodsAnswerFromTheAppsConfig() {
        assertEquals(Build.VERSION.SDK_INT, call("getAndroidSdkInt"))
        // Config answers come back as JSON strings and are parsed before a key is read; the home
        // sign maps to the f_news_home page.
        assertEquals("f_news_home", JSONObject(call("getPageConfig", mapOf("sign" to "home")) as String).getString("pageName"))
        assertTrue(JSONObject(call("getDynamicConfig") as String).has("isExamining"))
        assertTrue(JSONObject(call("getHMASHeaders") as String).length() > 0)
        // getHMASLanguageInfo dispatches on methodName, and getSystemLanguage answers with success
        // set to "1".
        assertEquals("1", JSONObject(call("getHMASLanguageInfo", mapOf("methodName" to "getSystemLanguage")) as String).getString("success"))
    }

    @Test
    fun tabBarScanAndSubscribeMethodsReachTheirNativeParts() {
        var visible: Int? = null
        // Records the visibility the channel posts on the tabbar_visible event.
        EventBus.event("tabbar_visible").observeForever { visible = it }
        // Hiding the bar posts View.GONE, and getNativeTabBarHidden then reads back true.
        call("setNativeTabBarHidden", mapOf("setTabBarHidden" to true))
        assertEquals(View.GONE, visible)
        assertEquals(true, call("getNativeTabBarHidden"))

        call("goToNativeScan")
        // nextStartedActivity pops starts in order; this is the first start in the test, the scan
        // activity opened by goToNativeScan.
        assertEquals(HogeCaptureActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)

        // hmasStateManage routes by methodName, and a subscription set for an ID is read back as
        // JSON for that same ID.
        call("hmasStateManage", mapOf("methodName" to "setSubscribe", "arguments" to mapOf("subscribeID" to "7", "isSubscribed" to "1")))
        assertEquals("""{"isSubscribed":"1"}""", call("hmasStateManage", mapOf("methodName" to "getIsSubscribed", "arguments" to mapOf("subscribeID" to "7"))))
    }

    @Test
    fun aLiveReminderAskedForFromFlutterAddsACalendarEvent() {
        val app = RuntimeEnvironment.getApplication()
        // Granting the permissions the privacy config requires, plus calendar access, keeps the
        // reminder path from waiting on a permission prompt.
        shadowOf(app).grantPermissions(*unnamed.PrivacyConfig.requiredPermissions(),
            android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        // The host's part: the device has a calendar.
        shadowOf(app.contentResolver).setCursor(android.provider.CalendarContract.Calendars.CONTENT_URI,
            org.robolectric.fakes.RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(1L))) })
        // operate "1" asks to add a reminder; the reply is JSON with status true once the event
        // has been inserted.
        val reply = call("getLiveOrder", mapOf("operate" to "1", "title" to "直播", "subTitle" to "今晚", "user_name" to "主播",
            "start_time" to "1700000000", "end_time" to "1700003600"))
        assertEquals("""{"status":true}""", reply)
        // insertStatements records every insert through the resolver; exactly one goes to the
        // events table, and it carries the title that was passed.
        val inserted = shadowOf(app.contentResolver).insertStatements
            .filter { it.uri == android.provider.CalendarContract.Events.CONTENT_URI }
        assertEquals("直播", inserted.single().contentValues.getAsString(android.provider.CalendarContract.Events.TITLE))
    }

    @Test
    fun webPhoneAndCacheMethodsReachThePageTheDialerAndTheCache() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val page = com.android.hoge.webview_java.framework.external.HogeWebView(activity)
        activity.setContentView(page)
        // The shadow WebView never runs its client's callbacks, so the page-finished callback is
        // called directly.
        page.iWebView.webClient.onPageFinished(page.iWebView, "http://localhost/page.html")
        call("callJsMethod", mapOf("methodName" to "refreshList", "arguments" to mapOf("page" to 2)))
        // The JS call reaches the page as a loaded URL that contains the method name.
        assertTrue(shadowOf(page.iWebView).lastLoadedUrl.contains("refreshList"))

        call("callTelePhone", mapOf("phoneNumber" to "10086"))
        // callTelePhone starts an activity whose data is a tel URI for the given number.
        assertEquals(android.net.Uri.parse("tel:10086"), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data)

        // clearImageCache answers later, so it is awaited; in a fresh run its answer is "0M".
        assertEquals("0M", call("clearImageCache", await = true))

        // With no page in front, a refresh has nothing to reload.
        unnamed.WebViewManager.getInstance().setCurrentWebView(null)
        // This call only has to complete when no web view is current.
        call("webPageRefresh")
    }

    @Test
    fun displayMethodsSetAndReadTheFrontPage() {
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        page.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // a flag beside the style's
        // Style and orientation are sent as strings of a value or ordinal, while
        // getOrientationType answers with the ordinal as an Int.
        call("setStatusBarStyle", mapOf("statusBarStyle" to "${StatusBarStyle.WHITE.value}"))
        assertEquals("${StatusBarStyle.WHITE.value}", call("getStatusBarStyle"))
        assertEquals(true, call("setOrientationType", mapOf("orientation" to "${OrientationMode.SENSOR_LANDSCAPE.ordinal}")))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.requestedOrientation)
        assertEquals(OrientationMode.SENSOR_LANDSCAPE.ordinal, call("getOrientationType"))
        // followSystem takes a ThemeMode ordinal; DARK sets AppCompat's default night mode to
        // MODE_NIGHT_YES.
        assertEquals(true, call("setDarkModeFollowSystem", mapOf("followSystem" to ThemeMode.DARK.ordinal)))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun feedbackStoreIconAndAssetMethodsAnswer() {
        val app = RuntimeEnvironment.getApplication()
        // Tips show as a toast, while isShowLoading "1" and "0" show and then dismiss one loading
        // dialog.
        call("showToast", mapOf("tips" to "已收藏"))
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast())
        call("showToast", mapOf("isShowLoading" to "1"))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        call("showToast", mapOf("isShowLoading" to "0"))
        assertFalse(loading.isShowing)

        // appUserReviews answers with an empty string and opens this package's store page through
        // a market URI.
        assertEquals("", call("appUserReviews"))
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity?.dataString)
        // The config names no alternate icons.
        assertEquals(false, call("setAlternateIconsRandom"))

        // A bundled image name is answered with the path of a non-empty file; a remote URL is
        // answered with an empty string.
        val image = call("getNativeImage", mapOf("name" to "hmas_video_play.png")) as String
        assertTrue(File(image).length() > 0)
        assertEquals("", call("getNativeImage", mapOf("name" to "https://example.org/a.png")))
    }

    @Test
    fun theLocationAnswersFromTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // The location permissions, an enabled GPS provider and a simulated fix stand in for the
        // device.
        shadowOf(app).grantPermissions(*unnamed.PrivacyConfig.locationPermissions())
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 121.5
            latitude = 31.25
        })
        // getLocationInfo answers later, so it is awaited; the coordinates come back as strings in
        // a JSON object.
        val location = JSONObject(call("getLocationInfo", await = true) as String)
        assertEquals("31.25", location.getString("latitude"))
        assertEquals("121.5", location.getString("longitude"))
    }

    @Test
    fun theNewsViewAFlutterPageEmbedsShowsItsArticleAndHandsItsLinksToTheRouter() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Creates the view the way the engine would for a platform view of type PlatformWebView
        // with ID 7, giving the article HTML and an empty attachment list.
        val view = FlutterBoostHost.instance().engine.platformViewRegistry.create("PlatformWebView", activity, 7,
            mapOf("hmas_html" to "<p>正文</p>", "hmas_attachments" to "[]"))!!
        activity.setContentView(view.getView()) // the engine puts it in the Flutter page
        shadowOf(Looper.getMainLooper()).idle()
        val page = (view.getView() as com.android.hoge.webview_java.framework.external.HogeWebView).iWebView
        // The article is loaded as data with a base URL, so the shadow's lastLoadDataWithBaseURL
        // holds the HTML.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("<p>正文</p>"))

        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/n/2")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true keeps the page from navigating itself; the link goes to the router
        // instead, which starts an activity carrying it as the url extra.
        assertTrue(page.webClient.shouldOverrideUrlLoading(page, link))
        assertEquals("https://example.org/n/2", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.getStringExtra("url"))

        // The article's page gets no camera or microphone.
        var answer = ""
        // Both capture resources are requested, and deny is the expected answer.
        page.webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.org")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>?) { answer = "granted" }
            override fun deny() { answer = "denied" }
        })
        assertEquals("denied", answer)
        // A page without the article's header measures as "null": no height, and the view stays.
        page.webClient.onPageFinished(page, "about:blank")
        // The two-second idle lets the delayed measuring script be evaluated before its callback
        // is answered by hand.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        shadowOf(Looper.getMainLooper()).idle()
        // An article without attachments shows too.
        val bare = FlutterBoostHost.instance().engine.platformViewRegistry.create("PlatformWebView", activity, 8,
            mapOf("hmas_html" to "<p>无附件</p>"))!!
        activity.setContentView(bare.getView())
        shadowOf(Looper.getMainLooper()).idle()
        val barePage = (bare.getView() as com.android.hoge.webview_java.framework.external.HogeWebView).iWebView
        assertTrue(shadowOf(barePage).lastLoadDataWithBaseURL.data.contains("<p>无附件</p>"))
    }

    @Test
    fun aFlutterPagesRouteOpensItInTheContainerItsTransitionAsksFor() {
        val app = RuntimeEnvironment.getApplication()
        // A present transition opens HogeFlutterActivity in portrait; the URI host becomes the url
        // extra, and the other query parameters travel in the url_param map.
        Router.open("hmas://builtin/f_buildin_login?pageTransition=present&from=me", app)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, opened.component?.className)
        val container = Robolectric.buildActivity(HogeFlutterActivity::class.java, opened).setup().get()
        assertEquals("present", container.transitionType)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, container.requestedOrientation)
        assertEquals("f_buildin_login", container.intent.getStringExtra("url"))
        assertEquals("me", (container.intent.getSerializableExtra("url_param") as Map<*, *>)["from"])

        Router.open("hmas://share/f_hmas_share?pageTransition=presentFloat", app)
        // A presentFloat transition picks the transparent container instead.
        assertEquals(HogeFlutterTransparentActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun callsOfTheAppReachTheFlutterSideOnTheChannel() {
        // invokeMethod sends on the same channel FlutterChannel receives on, and the engine's sent
        // list records the channel name with each call.
        MethodChannelRegistry.invokeMethod("updateUserInfo", "{}") {}
        val (channel, sent) = FlutterBoostHost.instance().engine.sent.last()
        assertEquals(FlutterChannel.channel!!.name, channel)
        assertEquals("updateUserInfo", sent.method)
    }
}
