/*
 * Fragment that shows a URL in a BridgeWebView inside a pull-to-refresh layout with a progress
 * bar. setUrl and the show flags must be set before the view is created, because initView reads
 * them once; with no URL, initView returns early and leaves the view fields null. URLs without an
 * http, https or file scheme get the SDK host prepended. A chrome client drives the progress bar
 * and stops the refresh spinner at 100 percent, and pulling down reloads the page. If the host
 * activity is a BaseWebViewActivity, it registers its bridge handlers on the web view before the
 * first load.
 */
package com.jallerex.attendance.sdk.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.activity.BaseWebViewActivity;
import com.jallerex.attendance.sdk.handle.BaseHandler;
import com.jallerex.attendance.sdk.handle.HandleMessageListener;
import com.jallerex.attendance.sdk.jsbridge.AppWebChromeClient;
import com.jallerex.attendance.sdk.jsbridge.BridgeWebView;
import com.jallerex.attendance.sdk.utils.UITools;
import com.jallerex.attendance.sdk.utils.WebViewUtils;

/**
 * WebView fragment
 */
public class WebViewFragment extends BaseV4Fragment implements SwipeRefreshLayout.OnRefreshListener, HandleMessageListener {
    private SwipeRefreshLayout refreshLayout;
    private BridgeWebView webViewContainer;
    private ProgressBar progressBar;
    private String url;
    private boolean showProgressBar = true;
    private boolean showTabShadow = false;
    // 自定义Handler
    protected BaseHandler handler = new BaseHandler(this);

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isShowTabShadow() {
        return showTabShadow;
    }

    public void setShowTabShadow(boolean showTabShadow) {
        this.showTabShadow = showTabShadow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.woqu_fragment_web_view;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a URL nothing is wired, not even the tab shadow visibility.
        if (this.url == null) {
            return;
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        webViewContainer = (BridgeWebView) view.findViewById(R.id.web_view_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // 标签阴影
        ImageView tabShadow = (ImageView) view.findViewById(R.id.tab_shadow);
        tabShadow.setVisibility(showTabShadow ? View.VISIBLE : View.GONE);

        webViewContainer.setSwipeRefreshLayout(refreshLayout);
        // Example: a url of "attendance/list" becomes getHost() + "attendance/list"; no slash is
        // inserted, so the host or the path has to supply one.
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///"))) {
            this.url = WoquSdk.getHost() + url;
        }
        refreshLayout.setOnRefreshListener(this);
        UITools.setColorSchemeResources(refreshLayout);
        final FragmentActivity activity = getActivity();
        WebSettings webSettings = webViewContainer.getSettings();
        // Fixes text scaling at 100 percent so the page does not follow the system font size
        // setting.
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webViewContainer.setWebChromeClient(new AppWebChromeClient(activity) {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is filled, faded by a 300 ms alpha animation and hidden after the
                // same 300 ms delay; below 100 it is shown and updated only while the bridge view
                // reports the page as unfinished.
                if (isShowProgressBar() && progressBar != null) {
                    if (newProgress == 100) {
                        progressBar.setProgress(100);
                        AlphaAnimation alpha = new AlphaAnimation(0.8f, 0.2f);
                        alpha.setDuration(300);
                        progressBar.setAnimation(alpha);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }, 300);
                    } else if (webViewContainer != null && !webViewContainer.isPageFinished() && newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
                // 加载完毕
                if (newProgress == 100 && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Registered before loadUrl so the handlers are in place when the page starts loading.
        if (activity instanceof BaseWebViewActivity) {
            ((BaseWebViewActivity) activity).registerHandlers(webViewContainer);
        }
        // Sends the extra request headers from WebViewUtils with this initial load.
        webViewContainer.loadUrl(this.url, WebViewUtils.getRequestHeader());
    }


    @Override
    public void onRefresh() {

        // Called by the SwipeRefreshLayout on pull-down; the spinner is stopped later by the
        // chrome client once progress reaches 100.
        webViewContainer.reload();
    }

    public BridgeWebView getWebViewContainer() {
        return webViewContainer;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
