package com.evsafen.lib.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.util.Map;

/**
 * The web login screen: opens "loginUrl" with the "loginParam" map as query parameters. The page
 * reports the outcome through window.WebLogin.loginResult(json); the screen then finishes with
 * RESULT_OK and the json as "loginResult". Leaving without a result gives RESULT_CANCELED.
 */
public class LoginActivity extends Activity {
    public static final String EXTRA_URL = "loginUrl";
    public static final String EXTRA_PARAM = "loginParam";
    public static final String EXTRA_RESULT = "loginResult";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new Bridge(), "WebLogin");
        setContentView(mWebView);
        mWebView.loadUrl(buildUrl(url, getIntent().getSerializableExtra(EXTRA_PARAM)));
    }

    static String buildUrl(String url, Serializable params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        return builder.build().toString();
    }

    void onLoginResult(String json) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, json);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private class Bridge {
        @JavascriptInterface
        public void loginResult(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoginResult(json);
                }
            });
        }
    }
}
