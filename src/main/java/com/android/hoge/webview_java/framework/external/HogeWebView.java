/*
 * Wraps the registry's bridge web view in a frame that it fills, and forwards loading, scripts,
 * listeners and scale queries to it. The inner view is made in the constructor and linked back to
 * this wrapper. Attaching marks the wrapper as the registry's current view, and release, then
 * destroy, tear the page down. Named views and a custom argument string are only held here.
 */
package com.android.hoge.webview_java.framework.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.DefaultWebView;
import unnamed.ViewFrame;
import unnamed.WebClientListener;
import unnamed.WebViewAdapter;
import unnamed.WebViewRegistry;

/**
 * The app's web view: the bridge web view that the registry's factory makes, the arguments a page
 * reads through the bridge, and native views laid over its pages.
 */
public class HogeWebView extends FrameLayout {
    /**
     * Final and made once, so every forwarding method reaches the same inner view, even after
     * destroy.
     */
    private final DefaultWebView webView;
    /**
     * One view per name; putting a name again replaces its view.
     */
    private final Map<String, View> cachedViews = new HashMap<>();
    private String customArguments;
    private WebViewAdapter adapter;

    public HogeWebView(Context context) {
        this(context, null);
    }

    public HogeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = WebViewRegistry.getInstance().getFactory().create(context);
        webView.setHogeWebView(this);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so of several web views, the one attached last is the registry's
        // current one.
        WebViewRegistry.getInstance().setCurrentWebView(this);
    }

    public DefaultWebView getIWebView() {
        return webView;
    }

    public String getCustomArguments() {
        return customArguments;
    }

    public void setCustomArguments(String customArguments) {
        this.customArguments = customArguments;
    }

    /**
     * Puts a view over the page at the frame's place, in screen pixels, so it scrolls with it. It is
     * placed by its translation, as a view laid out again is moved.
     */
    @SuppressWarnings("deprecation")
    public void addCustomView(View view, ViewFrame frame) {
        // Its AbsoluteLayout position stays 0,0, so translation alone places it. For example, a
        // frame at left 20, top 300, sized 100 by 50, gives a 100 by 50 view moved 20 right and
        // 300 down.
        view.setTranslationX(frame.getLeft());
        view.setTranslationY(frame.getTop());
        webView.addView(view, new AbsoluteLayout.LayoutParams(frame.getWidth(), frame.getHeight(), 0, 0));
    }

    public View getCachedView(String name) {
        return cachedViews.get(name);
    }

    public void putCachedView(String name, View view) {
        cachedViews.put(name, view);
    }

    public void setAdapter(WebViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setWebViewBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    public void setIWebClientListener(WebClientListener listener) {
        webView.setWebClientListener(listener);
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        webView.setOnScrollChangeListener(listener);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return webView.getScale();
    }

    public int getContentHeight() {
        return webView.getContentHeight();
    }

    /** Leaves the page and drops the views laid over it. */
    public void release() {
        // Only the names are forgotten, so getCachedView returns null afterwards. The blank page
        // leaves the view ready for another loadUrl.
        cachedViews.clear();
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    public void destroy() {
        // Detached before destroy, as a WebView still in a hierarchy should not be destroyed; the
        // wrapper cannot load again afterwards.
        release();
        removeView(webView);
        webView.destroy();
    }
}
