/*
 * Fallback handler: whatever the data, it answers at once with an empty string, so the page still
 * gets a reply.
 */
package unnamed;

import com.android.hoge.webview_java.framework.external.HogeWebView;

/** Takes a page's message that names no handler: it answers with nothing. */
public class DefaultMessageHandler implements MessageHandler {
    @Override
    public void handle(HogeWebView webView, String data, ResponseCallback callback) {
        callback.onResponse("");
    }
}
