package com.android.hoge.webview_java.jsbridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.hoge.webview_java.framework.external.HogeWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BridgeMessage;
import unnamed.BridgeUtils;
import unnamed.DefaultMessageHandler;
import unnamed.HandlerRegistry;
import unnamed.MessageHandler;
import unnamed.RequestInterceptor;
import unnamed.ResponseCallback;
import unnamed.WebEventListener;

@SuppressLint({"SetJavaScriptEnabled"})
public class BridgeWebView extends WebView {
    // Used for script requests that name no handler; a named handler missing from HandlerRegistry
    // is skipped rather than falling back to this one.
    public MessageHandler defaultHandler;
    // Optional receiver of page, chrome and navigation events; every forward checks it for null,
    // so none is required.
    public WebEventListener bridgeListener;
    public BridgeWebViewClient webClient;
    public Context context;

    // Position at ACTION_DOWN, the origin for the 5-pixel direction threshold in
    // dispatchTouchEvent.
    public float lastTouchY;
    public float lastTouchX;

    public final String logTag = BridgeWebView.class.getSimpleName();
    // Asset name handed to BridgeUtils.injectBridgeJs on each finished page; null turns injection
    // off.
    public String bridgeJsFileName = "WebViewJavascriptBridge.js";
    // Pre-incremented for each callback registered by buildAndSend, so the first key uses 1.
    public long callbackId;
    // Messages queued before the first page finishes; onPageFinished sends them and sets this to
    // null for good, after which enqueueMessage sends straight away.
    public List<BridgeMessage> startupMessages;
    // Pending Java callbacks keyed by the id sent with a message or taken from an injected URL;
    // entries are removed once answered, and a reused key overwrites the earlier callback.
    public Map<String, ResponseCallback> callbacks;
    public RequestInterceptor interceptListener;

    //当前View的方向
    public int touchDirection;
    // Passed as the first argument to every handler in flushMessageQueue; stays null until
    // setHogeWebView is called.
    public HogeWebView hogeWebView;

    // Each constructor sets the same defaults before init, because only the log tag and script
    // name have field initializers.
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        callbacks = new HashMap<>();
        defaultHandler = new DefaultMessageHandler();
        startupMessages = new ArrayList<>();
        callbackId = 0L;
        interceptListener = null;
        touchDirection = 0;
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyledAttr) {
        super(context, attrs, defStyledAttr);
        callbacks = new HashMap<>();
        defaultHandler = new DefaultMessageHandler();
        startupMessages = new ArrayList<>();
        callbackId = 0L;
        interceptListener = null;
        touchDirection = 0;
        init(context);
    }

    public BridgeWebView(Context context) {
        super(context);
        callbacks = new HashMap<>();
        defaultHandler = new DefaultMessageHandler();
        startupMessages = new ArrayList<>();
        callbackId = 0L;
        interceptListener = null;
        touchDirection = 0;
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        //判断触摸事件按下、滑动、抬起
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                this.touchDirection = 0;
                break;
            case MotionEvent.ACTION_UP:
                this.touchDirection = 0;
                break;
            // Each gesture starts by blocking ancestor interception, so the page keeps the touch
            // until a vertical drag is seen.
            case MotionEvent.ACTION_DOWN:
                this.disallowInterceptUpward(this.getParent(), true);
                this.lastTouchY = currentY;
                this.lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                //判断当前触摸事件的方向
                if (touchDirection == 0) {
                    // 0 means undecided, 1 vertical, 2 horizontal, and a set value holds until UP
                    // or CANCEL. Both checks run, so a move past 5 on both axes ends as 2.
                    // Example: DOWN at (100,100), MOVE to (103,110) gives dy 10 and dx 3, so 1,
                    // and ancestors may intercept.
                    if (Math.abs(currentY - lastTouchY) > 5.0f) {
                        touchDirection = 1;
                    }
                    if (Math.abs(currentX - lastTouchX) > 5.0f) {
                        touchDirection = 2;
                    }
                }

                //根据方向设置父view是否可以拦截触摸事件
                if (touchDirection == 1) {
                    // Vertical drags release the ancestors so an enclosing scroll container can
                    // take over; horizontal drags keep them blocked so the page can pan.
                    this.disallowInterceptUpward(this.getParent(), false);
                }
                if (touchDirection == 2) {
                    this.disallowInterceptUpward(this.getParent(), true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 向上递归父View,设置WebView的父View是否可以拦截触摸事件
     *
     * @param parent  父view
     * @param disable 父view是否可以拦截触摸事件,true:不拦截,false:拦截
     */
    public final void disallowInterceptUpward(ViewParent parent, boolean disable) {
        // Walks to the root, calling requestDisallowInterceptTouchEvent on every ancestor; a null
        // parent, as when detached, ends the walk.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disable);
            this.disallowInterceptUpward(parent.getParent(), disable);
        }
    }

    @TargetApi(19)
    public final void init(Context ctx) {
        context = ctx;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        WebSettings webSetting = this.getSettings();
        // Script must run for the bridge script and for the javascript: URLs used by
        // sendMessageToJs and flushMessageQueue.
        webSetting.setJavaScriptEnabled(true);

        webSetting.setSavePassword(false);
        this.webClient = new BridgeWebViewClient();
        this.setWebViewClient(this.webClient);
        // file: pages may load, but script in them cannot read other file: or cross-origin URLs.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // A static call, so remote debugging is off for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);


        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The listener's return value says whether it is handling the chooser; without a
                // listener the default returns false.
                if (bridgeListener != null) {
                    return bridgeListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (bridgeListener != null) {
                    bridgeListener.onHideCustomView();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                super.onJsAlert(view, url, message, result);
                // Alerts from the page appear as a short toast of the message text.
                Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (bridgeListener != null) {
                    bridgeListener.onPermissionRequest(request);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (bridgeListener != null) {
                    bridgeListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (bridgeListener != null) {
                    bridgeListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (bridgeListener != null) {
                    bridgeListener.onShowCustomView(view, callback);
                }
            }

        });
    }


    public void setBridgeWebViewClient(WebEventListener client) {
        bridgeListener = client;
    }

    public BridgeWebViewClient getWebClient(){
        return this.webClient;
    }

    public void setDefaultHandler(final MessageHandler handler) {
        this.defaultHandler = handler;
    }

    // The key comes from BridgeUtils.extractJsCallbackKey applied to the script URL, so a reply
    // carrying that key reaches jsResponseCallback through processResponse.
    public void loadJsWithCallback(String jsUrl, final ResponseCallback jsResponseCallback) {
        this.loadUrl(jsUrl);
        final String callbackKey = BridgeUtils.extractJsCallbackKey(jsUrl);
        callbacks.put(callbackKey, jsResponseCallback);
    }

    // Empty inputs leave their field unset: no data, no callback id, no handler name. With a
    // callback, the key is JAVA_CB_ plus the incremented counter and the thread's CPU time in ms,
    // e.g. JAVA_CB_3_120 for the third callback.
    public final void buildAndSend(String handlerName, String jsonData, ResponseCallback callback) {
        BridgeMessage bridgeMsg = new BridgeMessage();
        if (!TextUtils.isEmpty(jsonData)) {
            bridgeMsg.setData(jsonData);
        }
        if (callback != null) {
            String callbackKey = String.format("JAVA_CB_%s", (++callbackId) + "_" + SystemClock.currentThreadTimeMillis());
            callbacks.put(callbackKey, callback);
            bridgeMsg.setCallbackId(callbackKey);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            bridgeMsg.setHandlerName(handlerName);
        }
        enqueueMessage(bridgeMsg);
    }

    public void send(String handlerName, String jsonData, ResponseCallback callback) {
        buildAndSend(handlerName, jsonData, callback);
    }

    // Runs only on the main thread; from any other thread the call does nothing. It asks the page
    // for its queued messages and handles the returned JSON list in order.
    public void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            this.loadJsWithCallback("javascript:WebViewJavascriptBridge._fetchQueue();", new ResponseCallback() {

                @Override
                public void onResponse(String json) {
                    List<BridgeMessage> messages;
                    try {
                        // Unparseable JSON is logged and the whole batch dropped.
                        messages = BridgeMessage.parseList(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (messages == null || messages.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        BridgeMessage msg = messages.get(i);
                        String responseId = msg.getResponseId();
                        // A responseId marks a reply to an earlier native send: its callback fires
                        // once and is removed, and an unknown id is ignored.
                        if (!TextUtils.isEmpty(responseId)) {
                            ResponseCallback function = callbacks.get(responseId);
                            String responseData = msg.getResponseData();
                            if (function != null) {
                                function.onResponse(responseData);
                                callbacks.remove(responseId);
                            }
                        } else {
                            ResponseCallback responseFunction = null;
                            final String callbackId = msg.getCallbackId();
                            // Otherwise it is a request from script. With a callbackId, the
                            // handler's answer is enqueued as a message carrying that id as
                            // responseId; without one the answer is discarded.
                            if (!TextUtils.isEmpty(callbackId)) {
                                responseFunction = new ResponseCallback() {

                                    @Override
                                    public void onResponse(String data) {
                                        BridgeMessage responseMsg = new BridgeMessage();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        enqueueMessage(responseMsg);
                                    }
                                };
                            } else {
                                responseFunction = new ResponseCallback() {

                                    @Override
                                    public void onResponse(String data) {
                                    }
                                };
                            }
                            MessageHandler handler;
                            // A named handler is looked up in HandlerRegistry only; a name not
                            // registered there skips the message.
                            if (!TextUtils.isEmpty(msg.getHandlerName())) {
                                handler = HandlerRegistry.getInstance().getHandlers().get(msg.getHandlerName());
                            } else {
                                handler = defaultHandler;
                            }
                            if (handler == null) {
                                continue;
                            } else {
                                // Null data reaches the handler as an empty string.
                                handler.handle(hogeWebView,msg.getData() == null ? "" : msg.getData(), responseFunction);//这是调用js 方法的监听
                            }

                        }
                    }
                }

            });

        }
    }

    public void setHogeWebView(HogeWebView hogeWebView) {
        this.hogeWebView = hogeWebView;
    }

    public class BridgeWebViewClient extends WebViewClient {

        /**
         * Handles bridge signals before normal navigation. The URL is decoded unless it contains
         * _outlink=false. Bridge URLs return true so the WebView does not navigate, and
         * bridgeListener, if set, gets the final say, given that default.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            if (!url.contains("_outlink=false")) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                    // 修改不合法的url以防止出现异常
                    try {
                        // A % without two hex digits becomes %25 and + becomes %2B, so the second
                        // decode keeps them literally. Example: a%zz+b becomes a%25zz%2Bb, which
                        // decodes back to a%zz+b. If this also fails, the URL keeps its last
                        // value.
                        url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                        url = url.replaceAll("\\+", "%2B");

                        //最后再UTF-8转码
                        url = URLDecoder.decode(url,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (url.startsWith("yy://return/")) {    //H5返回给Native的调用
                BridgeWebView.this.processResponse(url);
            } else if (url.startsWith("yy://")) {  //Native调用H5的转接
                BridgeWebView.this.flushMessageQueue();
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            if (bridgeListener != null) {
                return bridgeListener.shouldOverrideUrlLoading(view, url, ret);
            } else {
                return ret;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // The interceptor is called for every resource request, and the default response is
            // then returned.
            if (BridgeWebView.this.interceptListener != null) {
                BridgeWebView.this.interceptListener.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // An interceptor returning true cancels the navigation. Otherwise the framework
            // default forwards to the String overload, which routes bridge URLs.
            if (BridgeWebView.this.interceptListener != null &&
                    BridgeWebView.this.interceptListener.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Injected after every finished load, since a new page does not keep the earlier
            // page's script.
            if (BridgeWebView.this.bridgeJsFileName != null) {
                BridgeUtils.injectBridgeJs(BridgeWebView.this.context, webView, BridgeWebView.this.bridgeJsFileName);
            }

            // Only the first finished load finds the list; later messages go directly through
            // enqueueMessage.
            if (BridgeWebView.this.startupMessages != null) {
                Iterator<BridgeMessage> iter = startupMessages.iterator();
                while (iter.hasNext()) {
                    BridgeWebView.this.sendMessageToJs(iter.next());
                }
                BridgeWebView.this.startupMessages = null;
            }


            if (bridgeListener != null) {
                bridgeListener.onPageFinished(webView, url);
            }

        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (bridgeListener != null) {
                bridgeListener.onPageStarted(view, url, favicon);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (bridgeListener != null) {
                bridgeListener.onReceivedError(view, errorCode, description, failingUrl);
            }

        }
    }

    public final void processResponse(String responseMsgData) {
        String responseId = BridgeUtils.extractCallbackKey(responseMsgData);
        ResponseCallback function = callbacks.get(responseId);
        String responseData = BridgeUtils.extractResponseData(responseMsgData);
        if (function != null) {
            function.onResponse(responseData);
            callbacks.remove(responseId);
        }
    }

    // Places the JSON inside a single-quoted JavaScript string: backslashes are doubled, double
    // quotes not preceded by a backslash get one, and single quotes are escaped. Off the main
    // thread nothing is sent.
    public final void sendMessageToJs(final BridgeMessage message) {
        String messageJson = message.toJson();
        messageJson = messageJson.replaceAll("(\\\\)", "\\\\$1");
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJson = messageJson.replace("'", "\\'");
        String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJson);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        }
    }

    public final void enqueueMessage(BridgeMessage bridgeMsg) {
        // Before the first page finishes the message waits in the list; afterwards it is sent at
        // once.
        if (this.startupMessages != null) {
            this.startupMessages.add(bridgeMsg);
        } else {
            this.sendMessageToJs(bridgeMsg);
        }
    }
}
