package com.jallerex.attendance.sdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose pages call Java handlers by name.
 * <p>
 * Page to Java: every finished page gets {@link #BRIDGE_JS}, which defines
 * {@code WoquJSBridge.callHandler(name, data, callback)} and fires the document event
 * {@code WoquJSBridgeReady}. callHandler posts the JSON message
 * {@code {"handlerName":..., "data":{...}, "callbackId":...}} to the Java object the page sees as
 * {@value #JS_INTERFACE_NAME} ({@code send(message)}); the handler registered under that name
 * (else the default handler) runs on the main thread.
 * <p>
 * Java to page: each CallBackFunction answer is evaluated as
 * {@code WoquJSBridge._handleMessageFromNative({"callbackId":..., "responseData":{result, message,
 * data}, "removeCallback":...})}, which calls the page's callback and drops it unless the answer
 * says it will come again.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";

    public static final String JS_INTERFACE_NAME = "WoquJSBridgeNative";

    public static final String BRIDGE_JS = "(function(){"
            + "if(window.WoquJSBridge){return;}"
            + "var callbacks={},uniqueId=1;"
            + "window.WoquJSBridge={"
            + "callHandler:function(handlerName,data,callback){"
            + "if(typeof data==='function'){callback=data;data=null;}"
            + "var message={handlerName:handlerName,data:data||{}};"
            + "if(callback){var callbackId='cb_'+(uniqueId++)+'_'+new Date().getTime();"
            + "callbacks[callbackId]=callback;message.callbackId=callbackId;}"
            + "window." + JS_INTERFACE_NAME + ".send(JSON.stringify(message));},"
            + "_handleMessageFromNative:function(message){"
            + "var callback=callbacks[message.callbackId];if(!callback){return;}"
            + "if(message.removeCallback){delete callbacks[message.callbackId];}"
            + "callback(message.responseData);}};"
            + "var readyEvent=document.createEvent('Events');readyEvent.initEvent('WoquJSBridgeReady');"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    private static final Gson GSON = new Gson();

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pageFinished = false;
    private WebViewOnPageStartedCallBack webViewOnPageStartedCallBack;
    private WebViewOnPageFinishedCallBack webViewOnPageFinishedCallBack;
    private SwipeRefreshLayout swipeRefreshLayout;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    /**
     * A later handler under the same name replaces the earlier one.
     */
    public BridgeWebView registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            messageHandlers.put(handlerName, handler);
        }
        return this;
    }

    /**
     * Runs for calls whose name has no registered handler.
     */
    public BridgeWebView setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
        return this;
    }

    public void setWebViewOnPageStartedCallBack(WebViewOnPageStartedCallBack callBack) {
        this.webViewOnPageStartedCallBack = callBack;
    }

    public void setWebViewOnPageFinishedCallBack(WebViewOnPageFinishedCallBack callBack) {
        this.webViewOnPageFinishedCallBack = callBack;
    }

    /**
     * The pull-to-refresh around this view; its spinner stops when a page finishes.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    /**
     * Handles one message from the page, on the main thread.
     */
    private void dispatchMessage(String message) {
        Map<String, Object> messageMap;
        try {
            messageMap = GSON.fromJson(message, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            Log.w(TAG, "bad bridge message: " + message, e);
            return;
        }
        if (messageMap == null) {
            return;
        }
        Object handlerName = messageMap.get("handlerName");
        BridgeHandler handler = handlerName instanceof String ? messageHandlers.get(handlerName) : null;
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        Object data = messageMap.get("data");
        Object callbackId = messageMap.get("callbackId");
        JsParams params = new JsParams(data instanceof Map ? (Map<String, Object>) data : null);
        handler.handler(params, new JsCallBackFunction(callbackId instanceof String ? (String) callbackId : null));
    }

    /**
     * Sends an answer to the page's callback; an answer to a call without callback is dropped.
     */
    private class JsCallBackFunction implements CallBackFunction {
        private final String callbackId;

        JsCallBackFunction(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onCallBack(JsonResult result) {
            if (callbackId == null || result == null) {
                return;
            }
            Map<String, Object> message = new HashMap<>();
            message.put("callbackId", callbackId);
            message.put("responseData", result);
            message.put("removeCallback", result.isRemoveCallback());
            final String script = "WoquJSBridge._handleMessageFromNative(" + GSON.toJson(message) + ");";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * The object the page's JavaScript posts to; WebView calls it on its own thread.
     */
    public class JsInterface {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchMessage(message);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageFinished = false;
            if (webViewOnPageStartedCallBack != null) {
                webViewOnPageStartedCallBack.onStart(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            view.evaluateJavascript(BRIDGE_JS, null);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (webViewOnPageFinishedCallBack != null) {
                webViewOnPageFinishedCallBack.onFinish(url);
            }
        }
    }
}
