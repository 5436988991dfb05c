/*
 * Configures a WebView and installs its own chrome and view clients, with hooks for a title view,
 * a progress bar, an error view and an outside WebViewClient. The inner client extends
 * SSLWebViewClient and forwards URL overrides, errors and page start and finish to the outside
 * client, adding error-view handling. The chrome client drives the progress bar and replaces the
 * title with the page title. The clients read the hook fields at each callback, so setters may be
 * called after construction and take effect on the next event.
 */
package com.garronix.report;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsafen.GlobalEnv;

public class WebViewWrapper {

    private WebView mWebView;
    private View mErrorView;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private String mNativeTitle;
    private WebViewClient mWebViewClient;

    /**
     * The field initializers for both clients run before this body, so initWebView can install
     * them.
     */
    public WebViewWrapper(WebView webView, View errorView) {
        mWebView = webView;
        mErrorView = errorView;
        initWebView();
    }

    public void setTitleView(TextView titleView, String title) {
        mTitleView = titleView;
        mNativeTitle = title;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible for every value below 100 and is hidden at exactly 100.
                if (newProgress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 网页标题为空时使用本地传入的标题
            if (mTitleView != null) {
                // A page with an empty title keeps the title passed to setTitleView, while a
                // non-empty page title replaces it.
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setText(title);
                } else {
                    mTitleView.setText(mNativeTitle);
                }
            }
        }
    };

    private WebViewClient mInWebViewClient = new SSLWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The outside client decides; without one, SSLWebViewClient's default applies.
            if (mWebViewClient != null) {
                return mWebViewClient.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (mErrorView != null) {
                // Only a DNS lookup failure (ERROR_HOST_LOOKUP) shows the error view; other errors
                // are only forwarded.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The error view is hidden at each page start, so a new load clears the display of an
            // earlier failure.
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Here super runs before forwarding, unlike in the other overrides.
            super.onPageFinished(view, url);
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }
    };

    private void initWebView() {
        mWebView.setWebViewClient(mInWebViewClient);
        mWebView.setWebChromeClient(mChromeClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // 设置定制 User-Agent，包含 pid、vid 信息
        String garronixPid = " GarronixPid/" + GlobalEnv.getPid();
        String garronixVid = " GarronixVid/" + GlobalEnv.getVid();
        String userAgent = webSettings.getUserAgentString();
        // For example, a pid of 12 and a vid of 34 append " GarronixPid/12 GarronixVid/34" to the
        // default string; the leading spaces separate the tokens.
        userAgent += garronixPid;
        userAgent += garronixVid;
        webSettings.setUserAgentString(userAgent);

        // 初始隐藏错误页面
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

}
