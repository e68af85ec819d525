/*
 * Runs the push SDK's PushService unchanged, adding only a log line on create, destroy and low
 * memory before each call passes to the superclass.
 */
package com.zenbefen.android.comp_getuipush

import com.igexin.sdk.PushService

import unnamed.Logger

class GeituiPushService : PushService() {
    private val tag: String = "GeituiPushService"

    override fun onCreate() {
        Logger.info(tag, "$tag call -> onCreate -------")
        super.onCreate()
    }

    override fun onDestroy() {
        Logger.info(tag, "onDestroy -------")
        super.onDestroy()
    }

    /**
     * 终端内存低的时候会调用
     */
    override fun onLowMemory() {
        Logger.info(tag, "onLowMemory -------")
        super.onLowMemory()
    }
}
