/*
 * A bridge web view that passes page events to one WebClientListener through two adapters. events
 * handles chrome and page callbacks, and requests handles URL loading. setWebClientListener
 * installs both; before it is called neither adapter is attached. Every forward uses a safe call,
 * so with a null listener events are dropped and the defaults apply. Touch-up events also go to an
 * optional callback.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.android.hoge.webview_java.jsbridge.MyBridgeWebView

/**
 * The web view inside a HogeWebView: the bridge web view, telling its pages' events to the
 * [WebClientListener] it is given.
 */
class DefaultWebView(context: Context) : MyBridgeWebView(context, null) {
    private var listener: WebClientListener? = null
    private var onUpTouch: ((MotionEvent?) -> Unit)? = null

    fun setWebClientListener(listener: WebClientListener?) {
        this.listener = listener
        // This runs on every call, and the adapters always read the current listener field, so a
        // new listener takes effect without new adapters.
        setBridgeWebViewClient(events)
        interceptListener = requests
    }

    fun setOnUpTouchEventListener(listener: (MotionEvent?) -> Unit) {
        onUpTouch = listener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The callback runs before the view handles the event, and the view's own result is still
        // returned, so scrolling and clicks are unaffected.
        if (event?.action == MotionEvent.ACTION_UP) onUpTouch?.invoke(event)
        return super.onTouchEvent(event)
    }

    /** Calls the page's bridge handler of this name with the data, and hands on its answer. */
    fun callJsMethod(handlerName: String?, data: String, callback: (String?) -> Unit) =
        send(handlerName, data) { callback(it) }

    private val requests = object : RequestInterceptor {
        // Requests are never intercepted; null lets the web view load every resource itself.
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? = null

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
            listener?.shouldOverrideUrlLoading(view, request) == true
    }

    private val events = object : WebEventListener {
        override fun onShowFileChooser(webView: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams) =
            listener?.openFileChooser(webView, callback, params) ?: false

        override fun onHideCustomView() {
            listener?.onHideCustomView()
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            listener?.onPermissionRequest(request)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            listener?.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            listener?.onReceivedTitle(view, title)
        }

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            listener?.onShowCustomView(view, callback)
        }

        // The decision already made upstream is passed back unchanged.
        override fun shouldOverrideUrlLoading(view: WebView, url: String, handled: Boolean) = handled

        override fun onPageFinished(view: WebView, url: String?) {
            listener?.onPageFinished(view, url)
        }

        // Page starts and load errors are dropped; the listener never sees them.
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {}

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {}
    }
}
