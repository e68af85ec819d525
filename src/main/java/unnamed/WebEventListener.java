/*
 * Lists the page and chrome events from the bridge web view. Every method is abstract, so an
 * implementer must handle each one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** What the bridge web view tells of its pages. */
public interface WebEventListener {
    /**
     * Returning true promises to call filePathCallback, with null to cancel, as WebChromeClient
     * requires.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params);

    void onHideCustomView();

    void onPermissionRequest(PermissionRequest request);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * The return value decides whether the web view stops loading this URL.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url, boolean handled);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * The parameters follow the older WebViewClient.onReceivedError form: an int error code, a
     * description and the failing URL.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
