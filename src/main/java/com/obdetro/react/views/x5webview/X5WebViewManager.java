package com.obdetro.react.views.x5webview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request callbacks of this kind of React web view, which the app registers at its start.
 * No view of this kind is in this build, so none is told of a request.
 */
public class X5WebViewManager {
    private static final List<X5WebViewRequestCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addWebViewRequestCallback(X5WebViewRequestCallback callback) {
        sCallbacks.add(callback);
    }
}
