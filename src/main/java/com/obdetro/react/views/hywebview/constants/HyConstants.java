/*
 * Holds a single string constant naming the JavaScript bridge object.
 */
package com.obdetro.react.views.hywebview.constants;

public class HyConstants {
    public static final String WEBVIEW_JS_BRIDGE = "WebViewJavascriptBridge";
}
