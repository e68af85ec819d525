/*
 * Subclasses may override create; with no registry user agent set, the platform's default string
 * is kept unchanged.
 */
package unnamed

import android.content.Context

/** Makes the web views the framework's HogeWebView wraps, with the registry's user agent added. */
open class HogeWebViewFactory {
    open fun create(context: Context): DefaultWebView = DefaultWebView(context).apply {
        WebViewRegistry.getInstance().userAgent?.let { settings.userAgentString = settings.userAgentString + " " + it }
    }
}
