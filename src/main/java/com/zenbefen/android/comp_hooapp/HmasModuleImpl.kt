/*
 * Exposes one method to the SDK's JavaScript. It forwards the call and answers the page when the
 * app replies.
 */
package com.zenbefen.android.comp_hooapp

import com.taobao.weex.bridge.JSCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import unnamed.HooAppFunctionUtil

/**
 * The base module the Hoo SDK gives its mini-programs: a page's call of an app expand method, by
 * name with JSON arguments, goes to HooAppFunctionUtil (over the Hoo service outside the app's
 * main process), and the answer to the page's callback.
 */
class HmasModuleImpl {
    /**
     * uiThread false keeps the call off the UI thread. The reply, possibly null, reaches the page
     * through invoke, which answers once.
     */
    @UniJSMethod(uiThread = false)
    fun callHooExpandMethod(methodName: String, arguments: String, callback: JSCallback) {
        HooAppFunctionUtil.callHooExpandMethod(methodName, arguments, object : HooAidlCallback.Stub() {
            override fun callback(data: String?) = callback.invoke(data)
        })
    }
}
