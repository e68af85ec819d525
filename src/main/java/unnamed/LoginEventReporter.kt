package unnamed

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenbefen.android.comp_hgwechat.AccountWeChat

/** Asks WeChat for the user's authorization; the answer carries [eventCode] as its state. */
object LoginEventReporter {
    fun report(eventCode: String) {
        if (!AccountWeChat.registered) return
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = eventCode
        AccountWeChat.api.sendReq(req)
    }
}
