/*
 * Receives WeChat's callbacks, turns a login answer into an IAccountAuthResp posted on the event
 * bus, and finishes on every path.
 */
package com.zenbefen.android.lib_architecture.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenbefen.android.comp_hgwechat.AccountWeChat
import com.zenbefen.android.lib_architecture.model.IAccountAuthResp
import unnamed.EventBus

/**
 * Where WeChat answers the app (WeChat opens `<package>.wxapi.WXEntryActivity`): a login's answer
 * is posted under the event code it was asked with (its state), for the caller that waits on it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If WeChat is not registered, the api is never touched. If handleIntent declines, nothing
        // will call back, so the activity finishes.
        if (!AccountWeChat.registered || !AccountWeChat.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only auth answers carrying a state are posted, since the state is the event code the
        // login was asked with. Shares and other answers just finish.
        if (resp is SendAuth.Resp && resp.state != null) {
            EventBus.getStream(resp.state, IAccountAuthResp::class.java).post(object : IAccountAuthResp {
                override fun getErrCode() = resp.errCode

                override fun getCode(): String? = resp.code
            })
        }
        finish()
    }
}
