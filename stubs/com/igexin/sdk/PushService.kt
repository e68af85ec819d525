/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk, not served): the service the
 * SDK keeps its connection in; here it only runs.
 */
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
