/*
 * Tests WeChat routing, sharing and login end to end on a device without WeChat. After
 * registration, the SDK's IWXAPI is swapped for a proxy that queues every sent request and answers
 * handleIntent with a preset response. A weapp route must open a mini program, a Flutter share to
 * Friends must go to the timeline and be answered, and a Flutter login must return the code WeChat
 * grants.
 */
package com.zenbefen.android.comp_hgwechat

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenbefen.android.lib_architecture.wxapi.WXEntryActivity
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
import unnamed.FlutterChannel
import unnamed.Router
import unnamed.ThirdPartyManager
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    /**
     * What reaches WeChat: the device has no WeChat, so the requests are taken at the SDK's API, and
     * WeChat's answers are handed from there too.
     */
    private val sent = LinkedBlockingQueue<BaseReq>()

    /**
     * The response that the proxy gives to the next handleIntent. A test sets it before starting
     * the entry activity.
     */
    private var answer: BaseResp? = null

    @Before
    fun start() {
        Host.start()
        // Runs the startup work that Host.start posted to the main thread before WeChat is
        // registered.
        shadowOf(Looper.getMainLooper()).idle()
        // the main config's HGWeChat entry, with an app id
        ThirdPartyManager.registerThirdParty("WeChat", mapOf("appId" to "wx-test", "appSecret" to null))
        assertTrue(AccountWeChat.registered)
        // The api is replaced after registration, so everything the app sends from here on reaches
        // the proxy.
        AccountWeChat.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent.put(args[0] as BaseReq)
            // handleIntent replies at once with answer through the event handler, which is its
            // second argument.
            if (method.name == "handleIntent") (args[1] as IWXAPIEventHandler).onResp(answer)
            // Boolean methods return true, so calls such as sendReq report success; all other
            // methods return null.
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
    }

    @Test
    fun aWeappRouteOpensTheMiniProgram() {
        // The path segment is URL-encoded and must arrive decoded, so %2F becomes /.
        Router.open("weapp://gh_123/pages%2Findex", RuntimeEnvironment.getApplication())
        // Waits up to five seconds in case the request is sent from another thread. A null poll
        // would fail the cast.
        val req = sent.poll(5, TimeUnit.SECONDS) as WXLaunchMiniProgram.Req
        assertEquals("gh_123", req.userName)
        assertEquals("pages/index", req.path)
    }

    /** Calls the app's Flutter channel as a Dart page does; the answer is taken by [answered]. */
    private fun callFromFlutter(method: String, arguments: Map<String, Any?>, answered: (Any?) -> Unit) =
        FlutterChannel.receive(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = answered(result)

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answered(errorCode)
        })

    @Test
    fun aShareToFriendsFromFlutterGoesToTheTimelineAndIsAnswered() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val answers = LinkedBlockingQueue<Any?>()
        callFromFlutter("requestShareTo", mapOf("shareType" to "Friends", "contentType" to "web", "title" to "标题",
            "link" to "https://example.org/n/1", "shareImageType" to "networkURL")) { answers.put(it) }
        // Ten seconds allows for work done before the request is sent. shareType Friends must map
        // to the timeline scene.
        val req = sent.poll(10, TimeUnit.SECONDS) as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("标题", req.message.title)
        assertEquals("https://example.org/n/1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle() // the answer comes on the main thread
            Thread.sleep(20)
        }
        // The answer is a JSON string whose shareState must be success.
        assertEquals("success", JSONObject(answers.poll() as String).getString("shareState"))
    }

    @Test
    fun aWeChatLoginFromFlutterGetsWeChatsAnswer() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        var login: Any? = null
        callFromFlutter("requestPlatformLogin", mapOf("loginType" to "wechat")) { login = it }
        // The request's state is read so that the response can carry the same state back.
        val auth = sent.poll(5, TimeUnit.SECONDS) as SendAuth.Req
        // WeChat answers the app's entry activity with the code it grants.
        answer = SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            code = "granted-code"
            state = auth.state
        }
        // Starting WXEntryActivity makes it call handleIntent, which the proxy answers with the
        // prepared response.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // login is set only after the main looper is drained. It holds a JSON string with
        // loginState and the granted code under userInfo.
        val result = JSONObject(login as String)
        assertEquals("success", result.getString("loginState"))
        assertEquals("granted-code", result.getJSONObject("userInfo").getString("code"))
    }
}
