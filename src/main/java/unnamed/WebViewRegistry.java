/*
 * Holds the web framework's process-wide setup, which register fills in: the user agent, the web
 * view factory and the bridge handlers by name. Until register runs, the user agent is null, the
 * factory is a default instance and there are no handlers. It also keeps the last shown web view
 * through a weak reference, so keeping it here does not keep the view alive.
 */
package unnamed;

import android.app.Application;

import com.android.hoge.webview_java.framework.external.HogeWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The web framework's setup: the user agent its web views add to their own, the factory of the web
 * views, and the bridge handlers that pages call by name.
 */
public class WebViewRegistry {
    private static final WebViewRegistry INSTANCE = new WebViewRegistry();

    /**
     * register adds to this map. A second call keeps the earlier names and replaces the handlers
     * of any name it repeats.
     */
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

    /**
     * Returns the live map, not a copy, so changes made through it change the registry.
     */
    public Map<String, MessageHandler> getHandlers() {
        return handlers;
    }

    public String getUserAgent() {
        return userAgent;
    }

    private WeakReference<HogeWebView> current;

    /** The web view shown last. */
    public HogeWebView currentWebView() {
        // Null both before any web view is set and after the last one set has been collected.
        return current == null ? null : current.get();
    }

    public void setCurrentWebView(HogeWebView webView) {
        current = new WeakReference<>(webView);
    }

    public HogeWebViewFactory getFactory() {
        return factory;
    }
}
