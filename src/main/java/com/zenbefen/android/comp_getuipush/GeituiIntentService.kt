/*
 * Receives push SDK callbacks and acts on three of them. A new client id is handed to
 * ClientIdStore, AppDependency and PrefsStore. Each transmitted message is acknowledged, its
 * payload JSON is parsed, and the parsed fields are rebroadcast to GeituiNotificationReceiver as
 * intent extras. Command results are routed by action code to handlers that turn result codes into
 * log text. The other callbacks only log, and the device token callback also defers to the
 * superclass. Parsing goes through the companion's optStringSafe, which turns a missing key, a
 * null object or a thrown exception into an empty string, so absent fields become empty extras
 * instead of failures.
 */
package com.zenbefen.android.comp_getuipush

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.igexin.sdk.message.UnBindAliasCmdMessage
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import unnamed.AppDependency
import unnamed.ClientIdStore
import unnamed.Logger
import unnamed.PrefsStore

/**
 * 个推service
 */
class GeituiIntentService : GTIntentService() {
    override fun onReceiveServicePid(context: Context, pid: Int) {
        Logger.log("GetuiSdkInfo", "onReceiveServicePid -> $pid")
    }

    /**
     * All persistence for the assigned id happens in saveClientId.
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        saveClientId(clientid)
    }

    /**
     * An empty id is ignored entirely. Otherwise the id goes to ClientIdStore and AppDependency,
     * and then the value is read back from ClientIdStore instead of using the argument. Only a
     * non-null read-back is copied into PrefsStore and logged as saved.
     */
    fun saveClientId(clientId: String) {
        if (clientId.isNotEmpty()) {
            ClientIdStore.save(clientId)
            AppDependency.setPushToken(clientId)
            ClientIdStore.load()?.let {
                PrefsStore.putString("flutter.hmas_geTuiClientId", it)
                Logger.logInfo("GetuiInitUtil", "个推id保存成功")
            }
        }
    }

    /**
     * Logs the message identifiers and sends a feedback receipt for every message, whether or not
     * it has a payload. It then decodes the payload and broadcasts the parsed fields.
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val appid = msg.appid
        val taskid = msg.taskId
        val messageid = msg.messageId
        val pkg = msg.pkgName
        val cid = msg.clientId

        Logger.log(
            "GetuiSdkInfo", ("onReceiveMessageData -> " + "appid = " + appid
                    + " taskid = " + taskid + " messageid = " + messageid
                    + "\n                pkg = " + pkg
                    + " cid = " + cid + " playload = " + msg.payload?.let { String(it) }).trimIndent()
        )

        // The payload may be null; in that case only the receipt and the logs happen.
        val data = msg.payload
        // 第三方回执调用接口
        val result = PushManager.getInstance()
            .sendFeedbackMessage(context, taskid, messageid, 90001)
        // The receipt result only affects logging; a failed receipt does not stop the broadcast.
        Logger.log("GetuiSdkInfo", "call sendFeedbackMessage = " + (if (result) "success" else "failed"))
        Logger.log("GetuiSdkInfo", "第三方回执接口调用" + (if (result) "成功" else "失败"))

        if (data != null) {
            Logger.log("GetuiSdkInfo", "获取消息")
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val param = String(data)
            Logger.log("GetuiSdkInfo", "获取消息数据$param")
            // 解析失败时已解析的字段保留，其余为空，广播照常发送
            var title = ""
            var module_id = ""
            var id = ""
            var outlink = ""
            var content = ""
            var isExistPic = false
            var indexPic = ""
            try {
                // The payload must be a JSON object whose aps member holds the fields.
                // optStringSafe returns aps as text whether it was sent as a nested object or as a
                // string, so both shapes reach the second parse. If aps is missing, the empty
                // string fails to parse and every field stays empty.
                val json = JSONObject(param)
                val apsText = json.optStringSafe("aps")

                val aps = JSONObject(apsText)

                val isExistTitle = aps.has("title")
                // Empty when absent; the title also serves as the content fallback below.
                title =
                    if (isExistTitle && !TextUtils.isEmpty(aps.optStringSafe("title"))) aps.optStringSafe(
                        "title"
                    ) else ""
                module_id =
                    if (!TextUtils.isEmpty(aps.optStringSafe("module_id"))) aps.optStringSafe("module_id") else ""
                id = if (!TextUtils.isEmpty(aps.optStringSafe("id"))) aps.optStringSafe("id") else ""
                outlink =
                    if (!TextUtils.isEmpty(aps.optStringSafe("outlink"))) aps.optStringSafe("outlink") else ""
                content = if (!TextUtils.isEmpty(aps.optStringSafe("alert"))) aps.optStringSafe("alert") else ""
                // Set from the key's presence alone, so an empty indexPic value still gives true.
                isExistPic = aps.has("indexPic")
                // A separate try, so a failure while reading indexPic keeps the fields already
                // parsed above.
                try {
                    if (!TextUtils.isEmpty(aps.optStringSafe("indexPic"))) {
                        // Parses the indexPic text to decide its shape: a JSON object is assembled
                        // from its parts, and anything else is used as the raw string.
                        val indexPicValue = JSONTokener(aps.optStringSafe("indexPic")).nextValue()
                        if (indexPicValue is JSONObject) {
                            val indexObj = aps.getJSONObject("indexPic")
                            if (indexObj != null) {
                                // Parts are joined with no separator, and missing ones add
                                // nothing; e.g. host "h/", dir "d/", filepath "p/" and filename
                                // "f.jpg" give "h/d/p/f.jpg".
                                indexPic = (indexObj.optStringSafe("host") + indexObj.optStringSafe("dir")
                                        + indexObj.optStringSafe("filepath") + indexObj.optStringSafe("filename"))
                            }
                        } else {
                            indexPic = (aps.optStringSafe("indexPic"))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Sent even when parsing failed, carrying whatever fields were parsed and empty
            // strings for the rest. It is an explicit broadcast to GeituiNotificationReceiver.
            val intent = Intent(context, GeituiNotificationReceiver::class.java)
            intent.putExtra("outlink", outlink)
            intent.putExtra("module_id", module_id)
            intent.putExtra("title", title)
            intent.putExtra("indexpic", indexPic)
            // Falls back to the title when alert is empty; e.g. aps {"title":"A"} sends content
            // "A".
            intent.putExtra("content", if (!TextUtils.isEmpty(content)) content else title)
            intent.putExtra("id", id)
            intent.putExtra("isEixstPic", isExistPic)
            context.sendBroadcast(intent)
        }
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Logger.log("GetuiSdkInfo", "onReceiveOnlineState -> " + (if (online) "online" else "offline"))
    }

    /**
     * Dispatches by action code (10009, 10010, 10011, 10006) to a handler that casts the message
     * to the matching subtype. Any other action is only logged above.
     */
    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Logger.log("GetuiSdkInfo", "onReceiveCommandResult -> $cmdMessage")

        val action = cmdMessage.action

        if (action == 10009) {
            handleSetTagResult(cmdMessage as SetTagCmdMessage)
        } else if (action == 10010) {
            handleBindAliasResult(cmdMessage as BindAliasCmdMessage)
        } else if (action == 10011) {
            handleUnbindAliasResult(cmdMessage as UnBindAliasCmdMessage)
        } else if (action == 10006) {
            handleFeedbackResult(cmdMessage as FeedbackCmdMessage)
        }
    }

    /**
     * Only logs the identifiers of the arrived notification; nothing is broadcast here.
     */
    override fun onNotificationMessageArrived(
        context: Context, message: GTNotificationMessage
    ) {
        val appid = message.appid
        val taskid = message.taskId
        val messageid = message.messageId
        val pkg = message.pkgName
        val cid = message.clientId
        val title = message.title
        val content = message.content

        Logger.log(
            "GetuiSdkInfo", ("\n     onNotificationMessageArrived -> " + "appid = " + appid
                    + "\n     taskid = " + taskid
                    + "\n     messageid = " + messageid
                    + "\n     pkg = " + pkg
                    + "\n     cid = " + cid
                    + "\n     title = " + title
                    + "\n     content = " + content + "\n     ").trimIndent()
        )
    }

    /**
     * Only logs the click; this service starts nothing in response.
     */
    override fun onNotificationMessageClicked(
        context: Context, message: GTNotificationMessage
    ) {
        val appid = message.appid
        val taskid = message.taskId
        val messageid = message.messageId
        val pkg = message.pkgName
        val cid = message.clientId
        val title = message.title
        val content = message.content

        Logger.log(
            "GetuiSdkInfo", ("\n     onNotificationMessageClicked -> " + "appid = " + appid
                    + "\n     taskid = " + taskid
                    + "\n     messageid = " + messageid
                    + "\n     pkg = " + pkg
                    + "\n     cid = " + cid
                    + "\n     title = " + title
                    + "\n     content = " + content + "\n     ").trimIndent()
        )
    }

    /**
     * Maps the result code, parsed as Int, to a description and logs it with sn. Codes not listed
     * keep the default unknown-failure text.
     */
    fun handleSetTagResult(cmdMessage: SetTagCmdMessage) {
        val sn = cmdMessage.sn
        val code = cmdMessage.code
        var text = "设置标签失败, 未知异常"
        when (code.toInt()) {
            0 -> text = "设置标签成功"
            20001 -> text = "设置标签失败, tag数量过大, 最大不能超过200个"

            20002 -> text =
                "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次"

            20003 -> text = "设置标签失败, 标签重复"

            20004 -> text = "设置标签失败, 服务未初始化成功"

            20005 -> text = "设置标签失败, 未知异常"

            20006 -> text = "设置标签失败, tag 为空"

            20008 -> text = "还未登陆成功"

            20009 -> text =
                "该应用已经在黑名单中,请联系售后支持!"

            20010 -> text = "已存 tag 超过限制"

            else -> {
            }
        }
        Logger.log("GetuiSdkInfo", "settag result sn = " + sn + ", code = " + code + ", text = " + text)
    }

    /**
     * Follows the same scheme as handleSetTagResult but resolves string resources through the
     * service's resources. Unlisted codes, like 30004, end on the unknown-exception string.
     */
    fun handleBindAliasResult(cmdMessage: BindAliasCmdMessage) {
        val sn = cmdMessage.sn
        val code = cmdMessage.code
        var resourceId = R.string.bind_alias_unknown_exception
        when (code.toInt()) {
            0 -> resourceId = R.string.bind_alias_success
            30001 -> resourceId = R.string.bind_alias_error_frequency
            30002 -> resourceId = R.string.bind_alias_error_param_error
            30003 -> resourceId = R.string.bind_alias_error_request_filter
            30004 -> resourceId = R.string.bind_alias_unknown_exception
            30005 -> resourceId = R.string.bind_alias_error_cid_lost
            30006 -> resourceId = R.string.bind_alias_error_connect_lost
            30008 -> resourceId = R.string.bind_alias_error_sn_invalid
            30007 -> resourceId =
                R.string.bind_alias_error_alias_invalid

            else -> {}
        }
        Logger.log(
            "GetuiSdkInfo", "bindAlias result sn = " + sn + ", code = " + code + ", text = "
                    + resources.getString(resourceId)
        )
    }

    /**
     * Only logs the feedback result's fields. The log prefix names onReceiveCommandResult because
     * this method is reached from there.
     */
    fun handleFeedbackResult(cmdMessage: FeedbackCmdMessage) {
        val appid = cmdMessage.appid
        val taskid = cmdMessage.taskId
        val actionid = cmdMessage.actionId
        val result = cmdMessage.result
        val timestamp = cmdMessage.timeStamp
        val cid = cmdMessage.clientId

        Logger.log(
            "GetuiSdkInfo", ("\n     onReceiveCommandResult -> " + "appid = " + appid
                    + "\n     taskid = " + taskid
                    + "\n     actionid = " + actionid
                    + "\n     result = " + result
                    + "\n     cid = " + cid
                    + "\n     timestamp = " + timestamp + "\n     ").trimIndent()
        )
    }

    /**
     * The superclass handler runs first, then the token is logged.
     */
    override fun onReceiveDeviceToken(context: Context, token: String) {
        super.onReceiveDeviceToken(context, token)
        Logger.log("GetuiSdkInfo", "onReceiveDeviceToken: $token")
    }

    /**
     * Mirrors handleBindAliasResult using the unbind_alias strings; unlisted codes keep the
     * unknown-exception string.
     */
    fun handleUnbindAliasResult(cmdMessage: UnBindAliasCmdMessage) {
        val sn = cmdMessage.sn
        val code = cmdMessage.code
        var resourceId = R.string.unbind_alias_unknown_exception
        when (code.toInt()) {
            0 -> resourceId = R.string.unbind_alias_success
            30001 -> resourceId = R.string.unbind_alias_error_frequency
            30002 -> resourceId = R.string.unbind_alias_error_param_error
            30003 -> resourceId = R.string.unbind_alias_error_request_filter
            30004 -> resourceId = R.string.unbind_alias_unknown_exception
            30005 -> resourceId = R.string.unbind_alias_error_cid_lost
            30006 -> resourceId = R.string.unbind_alias_error_connect_lost
            30008 -> resourceId = R.string.unbind_alias_error_sn_invalid
            30007 -> resourceId =
                R.string.unbind_alias_error_alias_invalid

            else -> {}
        }
        Logger.log(
            "GetuiSdkInfo", "unbindAlias result sn = " + sn + ", code = " + code + ", text = "
                    + resources.getString(resourceId)
        )
    }

    companion object {
        /**
         * Returns an empty string for a null receiver, a missing key or any exception, so callers
         * never see null. A present non-string value comes back as its text form, which the aps
         * and indexPic parsing depend on.
         */
        fun JSONObject?.optStringSafe(key: String): String {
            return try {
                if (this != null && this.has(key)) {
                    this.optString(key)
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
        }
    }

}
