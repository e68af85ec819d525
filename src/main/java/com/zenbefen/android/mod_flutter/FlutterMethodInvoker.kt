/*
 * Forwards a native call to the Flutter side over the shared channel and passes its answer to the
 * callback.
 */
package com.zenbefen.android.mod_flutter

import io.flutter.plugin.common.MethodChannel
import unnamed.FlutterChannel
import unnamed.Logger
import unnamed.MethodInvoker

/** Calls methods of the Flutter pages on the app's channel; an error answers null. */
class FlutterMethodInvoker : MethodInvoker {
    override fun invokeMethod(method: String, arguments: Any?, result: (Any?) -> Unit) {
        // With no channel, a warning is logged and result is never called.
        val channel = FlutterChannel.channel ?: return Logger.warn("FlutterMethodInvoker", "no channel for $method")
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = result(result)

            // The error code and message are dropped, so a caller cannot tell an error from a
            // successful null.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = result(null)
        })
    }
}
