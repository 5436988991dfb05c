package com.obdetro.react.views.hywebview;

import com.obdetro.react.views.webview.WebViewRequestCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request callbacks of this kind of React web view, which the app registers at its start.
 * No view of this kind is in this build, so none is told of a request.
 */
public class HyWebViewManager {
    private static final List<WebViewRequestCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addWebViewRequestCallback(WebViewRequestCallback callback) {
        sCallbacks.add(callback);
    }
}
