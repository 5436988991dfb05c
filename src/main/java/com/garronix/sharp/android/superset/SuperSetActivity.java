/*
 * Shows a web page in a WebView under a title bar. It takes the page URL, an optional cookie
 * string and an optional title from query parameters of the launch Intent's data URI, and writes
 * the cookies into the shared cookie store before the page loads. In portrait the bar stays
 * visible and the WebView sits below it. In landscape the bar is moved off-screen; a vertical
 * swipe of more than 100 px hides it, or shows it for 5 seconds. The flag mShowBar, the
 * ValueAnimator and the Handler's pending hide task together track and drive the bar's position.
 * The back button and back key step through web history before closing.
 */
package com.garronix.sharp.android.superset;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.sharp.android.R;

public class SuperSetActivity extends Activity implements View.OnClickListener {

    private WebView       mWebView;
    private WebViewWrapper mWebViewWrapper;
    private View mBar;
    private float mLastY;
    /**
     * Records whether the bar is logically shown. showNavigationBar compares against it, so
     * repeated requests in the same direction do not restart the animation.
     */
    private boolean    mShowBar         = true;
    private Handler    mHandler         = new Handler();
    /**
     * Posted by showBarAutoHide and removed before any other bar change, so at most one delayed
     * hide is pending.
     */
    private Runnable   mHideBarRunnable = new Runnable() {
        @Override
        public void run() {
            showNavigationBar(false);
        }
    };
    private View       mBtnBack;
    private ValueAnimator mShowAnimator;

    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The launch Intent must carry a data URI, since url, cookie and title are all read from
        // its query string.
        mUrl = uri.getQueryParameter("url");
        String cookStr = uri.getQueryParameter("cookie");
        if (!TextUtils.isEmpty(cookStr)) {
            // Splitting "a=1; b=2" on ';' gives "a=1" and " b=2". Each is set as a separate cookie
            // for mUrl, keeping its leading space.
            String[] cookie = cookStr.split(";");
            syncCookie(this, mUrl, cookie);
        }

        setContentView(R.layout.act_super_set);

        mBar = findViewById(R.id.lv_bar);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        // Fraction 0 means the bar is fully shown and 1 fully hidden. start() plays toward hidden
        // and reverse() plays back toward shown.
        mShowAnimator = ValueAnimator.ofFloat(0f, 1f);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //渐变时执行，设置translationY
                int start = 0;
                int end = -mBar.getHeight();
                // Example: with a 120 px bar at fraction 0.25, the translation is 0 + (-120 - 0) *
                // 0.25 = -30, a quarter of the way up out of view.
                int curTranslation = (int) (start + (end - start) * animation.getAnimatedFraction());
                mBar.setTranslationY(curTranslation);
            }
        });

        mWebView = (WebView) findViewById(R.id.web_view);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebViewWrapper = new WebViewWrapper(mWebView, null);
        mWebViewWrapper.setProgressBar(progressBar);
        // mWebViewClient is a field initializer, so it already exists here even though it is
        // declared further down the class.
        mWebViewWrapper.setWebViewClient(mWebViewClient);
        TextView tvTitle = (TextView) findViewById(R.id.textView);

        String mTitleData = uri.getQueryParameter("title");
        // With no title parameter, the wrapper is given the TextView to fill. Otherwise the title
        // is fixed text.
        if (TextUtils.isEmpty(mTitleData)) {
            mWebViewWrapper.setTitleView(tvTitle);
        } else {
            tvTitle.setText(mTitleData);
        }
        mWebView.loadUrl(mUrl);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key steps back in web history when possible. Returning false otherwise
                // lets the activity handle the key as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Set directly rather than through the animator, so the bar jumps off-screen. The
            // pending auto-hide is cancelled because the bar is already hidden.
            mBar.setTranslationY(-mBar.getHeight());
            mShowBar = false;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
            // A zero top margin lets the WebView take the full height while the bar is hidden.
            layoutParams.setMargins(0, 0, 0, 0);
            mHandler.removeCallbacks(mHideBarRunnable);
        } else {
            mBar.setTranslationY(0);
            mShowBar = true;
            mHandler.removeCallbacks(mHideBarRunnable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
            // A top margin equal to the bar's height keeps the page below the visible bar.
            layoutParams.setMargins(0, mBar.getHeight(), 0, 0);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        // Swipe detection runs only in landscape. The event is always passed on afterwards, so the
        // WebView still scrolls.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // dy is measured from the ACTION_DOWN position, not from the previous move.
                    // Once past 100 px, every further move in the same gesture triggers again.
                    // showNavigationBar ignores the repeats, but each downward repeat restarts the
                    // 5-second timer.
                    float dy = y - mLastY;
                    // A finger moved up more than 100 px hides the bar, and one moved down more
                    // than 100 px shows it.
                    if (dy < -100) {
                        hideBar();
                    } else if (dy > 100) {
                        showBarAutoHide();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hideBar() {
        mHandler.removeCallbacks(mHideBarRunnable);
        showNavigationBar(false);
    }

    private void showBarAutoHide() {
        mHandler.removeCallbacks(mHideBarRunnable);
        showNavigationBar(true);
        // 5000 ms after the latest show request, the runnable hides the bar again.
        mHandler.postDelayed(mHideBarRunnable, 5000);
    }

    public void refresh() {
        mWebView.reload();
    }

    public boolean canGoBack() {
        if (mWebView.canGoBack()) {
            return true;
        }
        return false;
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void syncCookie(Context context, String url, String[] cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // removeAllCookies clears every cookie the app's WebViews hold, not only those for this
        // URL, before the new ones are set.
        cookieManager.removeAllCookies(null);
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        // Before API 21, cookies are persisted through CookieSyncManager. From API 21 on, flush
        // writes them to storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).sync();
        } else {
            cookieManager.flush();
        }
    }


    private void showNavigationBar(boolean show) {
        // Returning early when the state already matches keeps a running animation from being
        // restarted or reversed needlessly.
        if (mShowBar == show) {
            return;
        }
        mShowBar = show;
        if (show) {
            mShowAnimator.reverse();
        } else {
            mShowAnimator.start();
        }
    }

    /**
     * Both overrides only call super, so page start and finish behave exactly as in a plain
     * WebViewClient.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // When there is no web history left to go back through, the on-screen back button
            // closes the activity.
            if (!back()) {
                finish();

            }
        } else if (id == R.id.btn_refresh) {
            refresh();

        }
    }
}
