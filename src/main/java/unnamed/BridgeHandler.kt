/*
 * Adapts a lambda to MessageHandler; handle passes its arguments straight to block.
 */
package unnamed

import com.android.hoge.webview_java.framework.external.HogeWebView

/** A bridge handler made of a function. */
class BridgeHandler(private val block: (HogeWebView?, String, ResponseCallback) -> Unit) : MessageHandler {
    override fun handle(webView: HogeWebView?, data: String, callback: ResponseCallback) = block(webView, data, callback)
}
