/*
 * Binds clients to one AIDL stub, which hands each call to HooAppFunctionUtil with the caller's
 * callback as given.
 */
package com.zenbefen.android.comp_hooapp

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import unnamed.HooAppFunctionUtil

/** The service the mini-program process binds: it hands the app's expand methods over AIDL. */
class HooService : Service() {
    /**
     * One binder serves every client. Its calls run on binder threads, so HooAppFunctionUtil may
     * be entered from several at once.
     */
    private val binder = object : HooAidlInterface.Stub() {
        override fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) =
            HooAppFunctionUtil.callHooExpandMethod(methodName, arguments, callback)
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
