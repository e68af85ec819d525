package unnamed;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * The web framework's setup: the user agent its web views add to their own, the factory of the web
 * views, and the bridge handlers that pages call by name.
 */
public class WebViewRegistry {
    private static final WebViewRegistry INSTANCE = new WebViewRegistry();

    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private String userAgent;
    private HogeWebViewFactory factory = new HogeWebViewFactory();

    public static WebViewRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Application application, String userAgent, Class<?> activityClass,
                         HogeWebViewFactory factory, Map<String, ? extends MessageHandler> handlers) {
        this.userAgent = userAgent;
        this.factory = factory;
        this.handlers.putAll(handlers);
    }

    public Map<String, MessageHandler> getHandlers() {
        return handlers;
    }

    public String getUserAgent() {
        return userAgent;
    }

    private java.lang.ref.WeakReference<com.android.hoge.webview_java.framework.external.HogeWebView> current;

    /** The web view shown last. */
    public com.android.hoge.webview_java.framework.external.HogeWebView currentWebView() {
        return current == null ? null : current.get();
    }

    public void setCurrentWebView(com.android.hoge.webview_java.framework.external.HogeWebView webView) {
        current = new java.lang.ref.WeakReference<>(webView);
    }

    public HogeWebViewFactory getFactory() {
        return factory;
    }
}
