/*
 * Tests the mini-program bridge. Expand methods are called through the bound service's AIDL
 * interface, and after consent the mini-program SDK must have the video component and a base
 * module that answers calls. The video component must play its URL and report its position.
 * Answers come through callbacks run on the main looper, so each call drains the looper before
 * reading.
 */
package com.zenbefen.android.comp_hooapp

import android.content.Intent
import android.os.Looper
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import com.zenbefen.android.start.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HooServiceTest {
    /** Calls an expand method the way the mini-program process does, through the bound service's interface. */
    private fun HooAidlInterface.call(method: String, arguments: String): String? {
        // Stays null if the method has not answered after one drain of the main looper.
        var answer: String? = null
        callHooExpandMethod(method, arguments, object : HooAidlCallback.Stub() {
            override fun callback(data: String?) {
                answer = data
            }
        })
        // Runs what the call posted to the main thread, where the callback fires.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun expandMethodsCalledThroughTheServiceAnswerThroughTheirCallback() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        val service = Robolectric.buildService(HooService::class.java).create().get()
        // In the same process, asInterface returns the service's own stub, so calls go straight to
        // it without IPC.
        val hoo = HooAidlInterface.Stub.asInterface(service.onBind(Intent("com.android.example.action.HooService")))

        // The header and system info calls must answer non-empty JSON objects.
        assertTrue(JSONObject(hoo.call("getRequestHeader", "{}")!!).length() > 0)
        assertTrue(JSONObject(hoo.call("getAppSystemInfo", "{}")!!).length() > 0)
        // In a fresh app, both of these answer an empty JSON object.
        assertEquals("{}", hoo.call("getUserInfo", "{}"))
        assertEquals("{}", hoo.call("getFontPath", "{}"))
        // Subscribing id 9 first means the following get must read isSubscribed back as the string
        // "1".
        hoo.call("hmasStateManage", """{"methodName":"setSubscribe","arguments":{"subscribeID":"9","isSubscribed":"1"}}""")
        assertEquals("""{"isSubscribed":"1"}""",
            hoo.call("hmasStateManage", """{"methodName":"getIsSubscribed","arguments":{"subscribeID":"9"}}"""))
        // the main config's HGWeChat entry, with an app id
        unnamed.ThirdPartyManager.registerThirdParty("WeChat", mapOf("appId" to "wx-test", "appSecret" to null))
        var shared: String? = null
        // Called directly instead of through call, because the share answers later than one drain.
        hoo.callHooExpandMethod("requestShareTo", """{"shareType":"Friends","contentType":"web","title":"标题",
            |"link":"https://example.org/n/1"}""".trimMargin(), object : HooAidlCallback.Stub() {
            override fun callback(data: String?) {
                shared = data
            }
        })
        // Polls for up to ten seconds, draining the main looper every 20 ms until the callback has
        // run.
        val end = System.currentTimeMillis() + 10_000
        while (shared == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The answer is the localized share-success text, not JSON.
        assertEquals(unnamed.StringResources.getString(com.zenbefen.android.lib_base.R.string.hmas_share_success), shared)
    }

    @Test
    fun afterConsentTheHooSdkHasTheVideoComponentAndABaseModuleThatAnswersThePagesCalls() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        unnamed.Analytics.track() // the user's consent
        val sdk = com.zenbefen.hoosdk.framework.HooSDK.getInstance()
        // Consent must register HooVideoPlayer under the component name videoPlayer.
        assertEquals(HooVideoPlayer::class.java, sdk.components["videoPlayer"])
        // The base module is held as a class, so an instance is built through its no-argument
        // constructor.
        val module = sdk.mBaseModule!!.getDeclaredConstructor().newInstance() as HmasModuleImpl
        var answer: Any? = null
        module.callHooExpandMethod("getAppSystemInfo", "{}", object : com.taobao.weex.bridge.JSCallback {
            override fun invoke(data: Any?) {
                answer = data
            }

            override fun invokeAndKeepAlive(data: Any?) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The module answers through invoke with a non-empty JSON string.
        assertTrue(JSONObject(answer as String).length() > 0)
    }

    @Test
    fun theVideoComponentPlaysItsUrlPropAndAnswersItsPosition() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val url = "http://localhost/clip.mp4"
        // Gives ShadowMediaPlayer a 60000 ms clip for this URL with a preparation delay of 0.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
            org.robolectric.shadows.util.DataSource.toDataSource(url), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0))
        val component = HooVideoPlayer(com.taobao.weex.WXSDKInstance(activity), com.taobao.weex.ui.component.WXVContainer<Any>(640f, 360f),
            false, com.taobao.weex.ui.action.BasicComponentData<Any>("videoPlayer"))
        activity.setContentView(component.hostView)
        // Auto-play is switched on before the URL is set, so playback must start once the clip is
        // prepared.
        component.autoPlay("1")
        component.setSourceUrl(url)
        val player = component.hostView.getChildAt(0) as com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
        // The host's part: the TextureView gets its surface once it is drawn.
        player.videoPlayer!!.onSurfaceTextureAvailable(android.graphics.SurfaceTexture(0), 640, 360)
        // Two seconds of main-looper time let preparation and the automatic start run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(unnamed.PlayerState.STATE_PLAYING, player.playerState)
        var answer: Any? = null
        // The position comes through invokeAndKeepAlive, so invoke is left empty.
        component.getCurrentPosition(object : com.taobao.weex.bridge.JSCallback {
            override fun invoke(data: Any?) {}

            override fun invokeAndKeepAlive(data: Any?) {
                answer = data
            }
        })
        // The duration must be above 0, since the shadow reports the registered length.
        assertTrue(JSONObject(answer as String).getLong("duration") > 0)
    }
}
