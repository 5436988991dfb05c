/*
 * Binds a WebView to optional title, progress and error views by installing its own WebViewClient
 * and WebChromeClient and turning on zoom, JavaScript, geolocation, wide viewport and DOM storage
 * when it is constructed. The chrome client pushes page progress and title into the progress bar
 * and title view. The view client shows the error view on host-lookup failures, hides it when a
 * new page starts, and forwards each callback to a caller-supplied WebViewClient when one is set.
 * The title view, progress bar and delegate can be set at any time, because each callback reads
 * its field when it fires.
 */
package com.garronix.sharp.android.superset;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewWrapper {
    private WebView mWebView;
    private View mErrorView;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private WebViewClient mWebViewClient;
    /**
     * Progress runs from 0 to 100, and the bar is shown for any value below 100 and hidden only at
     * exactly 100, so reports of 40 then 100 show the bar and then hide it. Both callbacks do
     * nothing when no view is attached.
     */
    private WebChromeClient mChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(null != mProgressBar){
                mProgressBar.setProgress(newProgress);
                if (newProgress!= 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(null != mTitleView) {
                mTitleView.setText(title);
            }
        }
    };

    /**
     * The caller's WebViewClient is wrapped here instead of being installed on the WebView, so the
     * error-view handling always runs alongside the delegate's callbacks.
     */
    private WebViewClient mInWebViewClient = new SSLWebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The delegate is only notified; the loading decision returned is the superclass's.
            if (null != mWebViewClient) {
                mWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (null != mWebViewClient) {
                mWebViewClient.onReceivedError(view,errorCode,description,failingUrl);
            }
            if(null != mErrorView){
                // Only host-lookup failures reveal the error view; other error codes leave its
                // visibility unchanged.
                if(errorCode == ERROR_HOST_LOOKUP){
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (null != mWebViewClient) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
            // Hides an error view left over from an earlier failed load, so a retry that starts
            // clears it.
            if(null != mErrorView) {
                mErrorView.setVisibility(View.GONE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != mWebViewClient) {
                mWebViewClient.onPageFinished(view,url);

            }
        }
    };

    /**
     * errorView may be null; initWebView installs both clients immediately, so callbacks are
     * handled from the first load.
     */
    public WebViewWrapper(WebView webView,View errorView){
        mWebView = webView;
        mErrorView = errorView;
        initWebView();
    }
    public void setTitleView(TextView textView){
        mTitleView = textView;
    }
    public void setProgressBar(ProgressBar progressBar){
        mProgressBar = progressBar;
    }

    public void setWebViewClient(WebViewClient webViewClient){
        mWebViewClient=webViewClient;
    }

    private void initWebView(){
        mWebView.setWebViewClient(mInWebViewClient);
        mWebView.setWebChromeClient(mChromeClient);
        WebSettings mWebSettings = mWebView.getSettings();
        // 设置支持缩放
        mWebSettings.setSupportZoom(true);
        //可使WebView中的缩放按钮显示，这样就可实现手动调节WebView显示的比例
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);
        // 启用定位
        mWebSettings.setGeolocationEnabled(true);
        // 缩放至屏幕的大小(其实是要载入比例减去状态栏+标题栏,除非是WebView全屏).
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        //缓存机制
        mWebSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        mWebSettings.setDomStorageEnabled(true);
        //字符编码
        mWebSettings.setDefaultTextEncodingName("utf-8");

        // The error view starts hidden and appears only after a host-lookup failure.
        if(null != mErrorView){
            mErrorView.setVisibility(View.GONE);
        }
    }
}
