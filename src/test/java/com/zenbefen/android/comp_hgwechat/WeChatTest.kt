package com.zenbefen.android.comp_hgwechat

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CommonMethods
import unnamed.Router
import unnamed.ThirdPartyManager
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    /** What reaches WeChat: the device has no WeChat, so the requests are taken at the SDK's API. */
    private val sent = LinkedBlockingQueue<BaseReq>()

    @Before
    fun start() {
        Host.start()
        shadowOf(Looper.getMainLooper()).idle()
        // the main config's HGWeChat entry, with an app id
        ThirdPartyManager.registerThirdParty("WeChat", mapOf("appId" to "wx-test", "appSecret" to null))
        assertTrue(AccountWeChat.registered)
        AccountWeChat.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent.put(args[0] as BaseReq)
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
    }

    @Test
    fun aWeappRouteOpensTheMiniProgram() {
        Router.open("weapp://gh_123/pages%2Findex", RuntimeEnvironment.getApplication())
        val req = sent.poll(5, TimeUnit.SECONDS) as WXLaunchMiniProgram.Req
        assertEquals("gh_123", req.userName)
        assertEquals("pages/index", req.path)
    }

    @Test
    fun aShareToFriendsGoesToTheTimeline() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val params = mapOf("contentType" to "web", "shareTitle" to "标题", "shareLink" to "https://example.org/n/1", "shareType" to "Friends", "shareImageType" to "networkURL")
        CommonMethods.shareContent(activity, params, {}, { throw it })
        val req = sent.poll(10, TimeUnit.SECONDS) as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("标题", req.message.title)
        assertEquals("https://example.org/n/1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
    }
}
