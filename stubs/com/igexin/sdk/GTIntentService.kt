/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk, not served): the app's
 * service that the SDK hands its events to.
 */
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * Nothing here calls these callbacks; the SDK's own service calls them for each event the SDK
 * sends it.
 */
abstract class GTIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onReceiveServicePid(context: Context, pid: Int)
    abstract fun onReceiveClientId(context: Context, clientid: String)
    abstract fun onReceiveMessageData(context: Context, msg: GTTransmitMessage)
    abstract fun onReceiveOnlineState(context: Context, online: Boolean)
    abstract fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage)
    abstract fun onNotificationMessageArrived(context: Context, message: GTNotificationMessage)
    abstract fun onNotificationMessageClicked(context: Context, message: GTNotificationMessage)

    open fun onReceiveDeviceToken(context: Context, token: String) {}
}
