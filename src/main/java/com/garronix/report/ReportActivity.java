/*
 * Hosts a WebView that shows a report page whose address, token, title and title-bar flag come
 * from the query of the launching Uri. onCreate reads those values, replaces the WebView cookies
 * with token, device id and app key for that address, and wires the views through a
 * WebViewWrapper. It then calls loadReportUrl, which races the load against an eight-second
 * timeout on the main-thread handler. If onPageFinished comes first it hides the spinner and
 * cancels the timeout; otherwise CheckLoadingRunnable stops the load and shows NetworkErrorView,
 * whose buttons call back here to close or retry.
 */
package com.garronix.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garronix.report.util.LogUtil;
import com.garronix.report.util.NetworkUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class ReportActivity extends Activity implements NetworkErrorView.IErrorPageCallback {
    private static final String TAG = "SuperSetActivity";

    private WebView mWebView;

    private View mBtnBackView;
    private View mTitleBar;
    private View mRefreshView;
    private TextView mTitleView;
    private ProgressBar mLoadingView;
    private NetworkErrorView mNetErrorView;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CheckLoadingRunnable mCheckLoadingRunnable = new CheckLoadingRunnable();

    private String mUrl;
    private String mToken;
    private String mTitle;
    private boolean mIsShowTitleBar = false;   // 默认不显示头部的标题栏
    private WebViewWrapper mWebViewWrapper;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setContentView(R.layout.activity_report_set);
        // 从启动 Uri 中读取页面地址、token、标题及是否显示标题栏
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            mUrl = uri.getQueryParameter("url");
            mToken = uri.getQueryParameter("token");
            mTitle = uri.getQueryParameter("title");
            String showTitlebar = uri.getQueryParameter("show_titlebar");
            // Boolean.parseBoolean returns true only for "true" in any letter case, so "1" or
            // "yes" hides the bar; a missing or empty parameter keeps the false default.
            if (!TextUtils.isEmpty(showTitlebar)) {
                mIsShowTitleBar = Boolean.parseBoolean(showTitlebar);
            }
        }
        // Runs before any load so that the first request for mUrl already carries the cookies.
        syncCookie();
        mWebView = findViewById(R.id.web_view);
        // The null error view means the wrapper's host-lookup handling shows nothing; this
        // activity uses its own NetworkErrorView instead.
        mWebViewWrapper = new WebViewWrapper(mWebView, null);
        // The wrapper keeps the WebView's own client and forwards URL overrides, errors and page
        // start and finish to this client.
        mWebViewWrapper.setWebViewClient(mWebViewClient);
        mLoadingView = findViewById(R.id.atom_btalk_loading_view);
        mNetErrorView = findViewById(R.id.atom_btalk_net_error_view);
        mNetErrorView.setErrorPageCallback(this);

        mRefreshView = findViewById(R.id.btn_refresh);
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload is issued whatever the connection state; when not connected a toast
                // is shown as well.
                mWebView.reload();
                if(NetworkUtils.isConnection(getApplicationContext())!= NetworkUtils.ConnectStatus.connected){
                    showNetErrorToast();
                }
            }
        });

        // 标题部分
        mTitleBar = findViewById(R.id.lv_bar);
        if (mTitleBar != null) {
            mTitleBar.setVisibility(mIsShowTitleBar ? View.VISIBLE : View.GONE);
        }
        mBtnBackView = (ImageView) findViewById(R.id.btn_back);
        if (mBtnBackView != null) {
            mBtnBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walks back through the page history first and closes the activity only when
                    // there is none, matching onBackPressed.
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        mTitleView = findViewById(R.id.title_view);
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }

        mWebViewWrapper.setTitleView(mTitleView, mTitle);


        loadReportUrl();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout so that it cannot touch the views after the activity is gone.
        mHandler.removeCallbacks(mCheckLoadingRunnable);
        super.onDestroy();
    }

    private void syncCookie() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Clears every cookie in the app's WebView cookie store, not just those for mUrl, before
        // the three cookies below are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.removeAllCookies(null);
        } else {
            manager.removeAllCookie();
        }
        // Each call sets one name=value pair for mUrl; for example, a token of abc gives the
        // cookie token=abc.
        manager.setCookie(mUrl, "token=" + mToken);
        manager.setCookie(mUrl, "deviceid=" + DeviceInfoUtils.getSyntheticDeviceID());
        manager.setCookie(mUrl, "appkey=report");

        // Below Lollipop, cookies are persisted through CookieSyncManager; from Lollipop on,
        // through flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).sync();
        } else {
            manager.flush();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself.
            if (TextUtils.isEmpty(url)) return false;

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equals("js")) {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host) && host.equals("close_page")) {
                    finish();
                    return true;
                }
            }

            // URLUtil.isNetworkUrl accepts only http and https addresses, so a link like tel:123
            // or one with a custom scheme is handed to the system as an ACTION_VIEW intent.
            boolean isNetwork = URLUtil.isNetworkUrl(url);

            if (!isNetwork) {
                try {
                    Intent local = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    local.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationUtil.getApplication().startActivity(local);
                } catch (Exception e) {

                }
                // Returned even when startActivity threw, so the WebView never loads a non-network
                // URL itself.
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a finish that comes while the spinner is visible cancels the timeout; later
            // finishes, such as from in-page navigation, do nothing here.
            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
                mHandler.removeCallbacks(mCheckLoadingRunnable);
            }
        }
    };


    private void loadReportUrl() {
        // When offline, nothing is loaded and the error view is shown at once.
        if (NetworkUtils.isConnection(getApplicationContext()) == NetworkUtils.ConnectStatus.connected) {
            mLoadingView.setVisibility(View.VISIBLE);
            mNetErrorView.setVisibility(View.GONE);
            // 加载web内容
            mWebView.loadUrl(mUrl);
            // Each call posts the same runnable again; removeCallbacks in onPageFinished or
            // onDestroy removes every pending post of it.
            mHandler.postDelayed(mCheckLoadingRunnable, 8 * 1000);
        } else {
            showNetErrorView();
        }
    }

    @Override
    public void onCloseButtonClick() {
        finish();
    }

    @Override
    public void onRefreshButtonClick() {
        // loadReportUrl already shows the error view when offline, and the toast is added on top
        // of it.
        loadReportUrl();
        if(NetworkUtils.isConnection(getApplicationContext())!= NetworkUtils.ConnectStatus.connected){
            showNetErrorToast();
        }

    }

    private void showNetErrorView() {
        LogUtil.d(TAG, "showNetErrorView");
        mLoadingView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.VISIBLE);
    }


    private class CheckLoadingRunnable implements Runnable {

        @Override
        public void run() {
            // A spinner still visible after 8 × 1000 = 8000 ms means onPageFinished has not
            // arrived, so the load is stopped and treated as a network error.
            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                mWebView.stopLoading();
                showNetErrorView();
            }
        }

    }


    private void showNetErrorToast(){
        // The toast is centered and then shown through ShadowToast, not through toast.show().
        Toast toast = Toast.makeText(this, getString(R.string.atom_ui_net_error_retry_later), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ShadowToast.show(toast);
    }


}
