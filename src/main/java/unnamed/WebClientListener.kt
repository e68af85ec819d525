/*
 * Declares the page events that a HogeWebView reports to its screen. Every method has a default,
 * so a listener overrides only what it needs. The file also holds small types that the web screens
 * share.
 */
package unnamed

import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView

/** What a page of a HogeWebView tells its screen; each has a default that leaves it to the web view. */
interface WebClientListener {
    /** True takes over the loading of the request, false lets it load; null leaves it to the web view. */
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean? = null

    /**
     * The second parameter is named url, but it carries whatever the web view passes as the page's
     * title.
     */
    fun onReceivedTitle(view: WebView?, url: String?) {}

    /**
     * The callback is how the listener tells the web view that the full-screen custom view has
     * been dismissed.
     */
    fun onShowCustomView(view: View?, customViewCallback: WebChromeClient.CustomViewCallback?) {}

    fun onHideCustomView() {}

    /**
     * newProgress runs from 0 to 100, as WebChromeClient reports it.
     */
    fun onProgressChanged(view: WebView?, newProgress: Int) {}

    /**
     * The default neither grants nor denies the request.
     */
    fun onPermissionRequest(request: PermissionRequest?) {}

    /**
     * Returning true promises to answer filePathCallback. The default false leaves the chooser to
     * the web view.
     */
    fun openFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean = false

    fun onPageFinished(view: WebView?, url: String?) {}
}

/** A WebClientListener that takes only what it overrides. */
open class SimpleWebClientListener : WebClientListener

/** Where a native view sits over a page, in screen pixels. */
data class ViewFrame(val left: Float, val top: Float, val width: Int, val height: Int)

/** Adapts a HogeWebView to the screen that shows it. */
open class WebViewAdapter
