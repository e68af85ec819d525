package unnamed;

import com.android.hoge.webview_java.framework.external.HogeWebView;

/** Handles a page's call of one bridge handler name: its data, and the callback that answers the page. */
public interface MessageHandler {
    void handle(HogeWebView webView, String data, ResponseCallback callback);
}
