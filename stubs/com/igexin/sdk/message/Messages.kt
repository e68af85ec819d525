/*
 * Stand-in for the Getui push SDK's message classes (com.igexin.sdk.message, not served): what the
 * SDK hands the app's GTIntentService.
 */
package com.igexin.sdk.message

open class GTPushMessage(
    var appid: String? = null,
    var taskId: String? = null,
    var messageId: String? = null,
    var pkgName: String? = null,
    var clientId: String? = null,
)


/** A notification the SDK showed itself. */
class GTNotificationMessage(var title: String? = null, var content: String? = null) : GTPushMessage()

/** The result of a command the app gave the SDK; action tells which. */
open class GTCmdMessage(var action: Int = 0)

class SetTagCmdMessage(var sn: String? = null, var code: String = "0") : GTCmdMessage(10009)

class BindAliasCmdMessage(var sn: String? = null, var code: String = "0") : GTCmdMessage(10010)

class UnBindAliasCmdMessage(var sn: String? = null, var code: String = "0") : GTCmdMessage(10011)

class FeedbackCmdMessage(
    var appid: String? = null,
    var taskId: String? = null,
    var actionId: String? = null,
    var result: String? = null,
    var timeStamp: Long = 0,
    var clientId: String? = null,
) : GTCmdMessage(10006)
