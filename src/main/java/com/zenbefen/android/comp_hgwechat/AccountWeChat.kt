/*
 * Wraps the WeChat open SDK as a singleton account platform. initialize passes the appId and
 * appSecret entries to regToWx, which creates and registers the shared IWXAPI and registers again
 * whenever WeChat broadcasts a refresh. launchMiniProgram and share build SDK requests and send
 * them through that same api. Since api is lateinit, initialize must succeed before either is
 * called. Login only adds event reporting to the base behaviour.
 */
package com.zenbefen.android.comp_hgwechat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import unnamed.AccountPlatform
import unnamed.ActivityResultListener
import unnamed.LoginEventReporter
import unnamed.Logger
import unnamed.ShareContentType
import unnamed.ShareScene
import unnamed.WeChatShareSender

object AccountWeChat : AccountPlatform("WeChat") {
    var appId: String? = null
        private set
    var appSecret: String? = null
        private set
    var registered: Boolean = false
    /**
     * Assigned only in regToWx; reading it before a non-empty appId has been registered throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: IWXAPI

    override fun initialize(context: Context, params: Map<String, String>) {
        regToWx(context, params["appId"], params["appSecret"])
    }

    override fun createResultListener(): ActivityResultListener = ActivityResultHandler()

    class ActivityResultHandler : ActivityResultListener {

        // Results are received but nothing is done with them.
        override fun onActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
        ) {
        }
    }

    override fun login(activity: Activity, loginRequest: AccountLoginRequest) {
        super.login(activity, loginRequest)
        LoginEventReporter.report(loginRequest.eventCode)
    }

    override fun launchMiniProgram(params: Map<String, String>) {
        super.launchMiniProgram(params)
        val req = WXLaunchMiniProgram.Req()
        req.userName = params["wxUserName"] ?: ""
        req.path = params["wxPage"] ?: ""
        try {
            // A missing key gives 0; a non-numeric value such as "abc" throws
            // NumberFormatException, which is logged, and the request is still sent with whatever
            // type Req already had.
            req.miniprogramType = params["miniProgramType"]?.toInt() ?: 0
        } catch (e: Exception) {
            Logger.error("AccountWeChat", e)
        }

        api.sendReq(req) //Req是WXLaunchMiniProgram.Req
    }

    /**
     * Maps ShareScene.Friends to the WeChat timeline and every other share type to a chat session,
     * then picks a sender by content type; content types other than Web and Image send nothing.
     */
    override fun share(activity: Activity, shareModel: ShareModel) {
        //微信
        shareModel.scene = if (shareModel.shareType == ShareScene.Friends) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        when (shareModel.contentType) {
            ShareContentType.Web -> {
                // shareUrl is asserted non-null, so a web share without a URL throws
                // NullPointerException.
                WeChatShareSender.shareWebPage(
                    shareModel.shareUrl!!,
                    shareModel.title,
                    shareModel.description,
                    shareModel.thumbData,
                    shareModel.scene
                )
            }
            ShareContentType.Image -> {
                // A null shareImage returns from share without sending anything.
                WeChatShareSender.shareImage(
                    shareModel.shareImage ?: return,
                    shareModel.description,
                    shareModel.scene
                )
            }
            else -> {}
        }
    }

    fun regToWx(context: Context, appId: String?, appSecret: String?) {
        // A null or empty appId stops here, leaving api unassigned and registered unchanged.
        if (TextUtils.isEmpty(appId)) {
            Logger.warn("AccountWeChat", "微信初始化失败：appId为空")
            return
        }
        this.appId = appId
        this.appSecret = appSecret

        // The true argument asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        // Re-register with WeChat whenever it asks third-party apps to refresh
        context.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    api.registerApp(appId)
                }
            },
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        )
        // Reached only after api has been assigned and registered.
        registered = true
    }
}
