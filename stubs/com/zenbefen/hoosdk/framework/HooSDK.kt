/*
 * Stand-in for the Hoo mini-program SDK (com.zenbefen.hoosdk, the maker's, not served): it keeps
 * what the app registers (components by name, the base module, its key) and whether a
 * mini-program is open. There is no mini-program engine here; the SDK's process reaches the app
 * through the Hoo service's AIDL interface.
 */
package com.zenbefen.hoosdk.framework

import android.app.Application

class HooSDK private constructor() {
    val components = LinkedHashMap<String, Class<*>>()

    @JvmField
    var mBaseModule: Class<*>? = null

    var appKey: String? = null
        private set

    var isOpen = false
        private set

    fun registerComponent(name: String, component: Class<*>) {
        components[name] = component
    }

    fun initialize(application: Application, key: String, secret: String) {
        appKey = key
        isOpen = true
    }

    /** Closes the mini-program that is open. */
    fun close() {
        isOpen = false
    }

    companion object {
        private val instance = HooSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
