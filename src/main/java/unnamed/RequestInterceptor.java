/*
 * Lets a web view's client delegate its two WebViewClient hooks, which have the same names and
 * signatures, to one object.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** Sees a web view's requests first: it may answer one, or take over the loading of a page. */
public interface RequestInterceptor {
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
}
