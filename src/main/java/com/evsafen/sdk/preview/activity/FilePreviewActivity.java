/*
 * Screen that previews a file described by a FilePreviewControl from the intent, showing it as a
 * PDF, as a local HTML page, or as an online page in a WebView. initUIAndData creates the
 * presenter, binds views, action bar, click streams, WebView and progress dialog, then asks for
 * storage permissions; only a successful responsePermission reads the control and hands it to
 * initPreview. The presenter then drives the screen through the IFilePreviewView callbacks for
 * progress, status text, file name, PDF or HTML display and failure. The more icon opens a bottom
 * sheet built from the presenter's menu list, and its taps come back through onClick. Click and
 * polling subscriptions go into the base class composite so onDestroy disposes them.
 */
package com.evsafen.sdk.preview.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.permission.PermissionCallback;
import com.evsafen.sdk.preview.permission.PermissionDispatcher;
import com.evsafen.sdk.preview.presenter.FilePreviewPresenter;
import com.evsafen.sdk.preview.presenter.IFilePreviewPresenter;
import com.evsafen.sdk.preview.utils.DrawableTintUtil;
import com.evsafen.sdk.preview.utils.RxUtil;
import com.evsafen.sdk.preview.utils.StatusBarUtil;
import com.evsafen.sdk.preview.view.BottomDialogManager;
import com.evsafen.sdk.preview.view.HorizontalProgressBar;
import com.evsafen.sdk.preview.view.PreviewActionBar;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import file_preview.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FilePreviewActivity extends BaseActivity implements IFilePreviewView, PermissionCallback, View.OnClickListener {

    /**
     * Template with one %s slot that setProgressNumber fills with the progress number.
     */
    private static final String LOADING_TEXT = "预览文件加载中（%s）";
    private static final String TAG = "FilePreviewActivity";
    /**
     * Shown both when the PDF renderer reports an error and when requestFail is called.
     */
    private static final String ERROR_TEXT = "加载失败,请用其他方式打开";

    /**
     * Obtained once per instance from PermissionDispatcher; responsePermission acts only on
     * results carrying this code.
     */
    private final int FILE_PREVIEW = PermissionDispatcher.getRequestCode();

    private IFilePreviewPresenter mIFilePreviewPresenter;
    private BottomDialogManager mBottomDialogManager;
    private PDFView mPDFView;
    /**
     * Created once by initWebView and reused for both local HTML and online preview; onDestroy
     * detaches and destroys it.
     */
    private WebView mWebView;
    /**
     * Spinner shown while an online page loads; the page-error callback or the progress poll
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    //view
    private PreviewActionBar mBtActionBar;
    private LinearLayout mTopContentLL;
    private FrameLayout mContentFL;
    private HorizontalProgressBar mHorizontalProgressBar;
    private TextView mFileNameTV;
    private TextView mPreiviewHint_tv;
    private TextView mPreviewStatus_tv;
    private Button mOnline_btn;
    private Button mOtherApp_btn;
    private TextView mPreviewPage_tv;

    /**
     * The casts assume the layout returned by setContentView holds these ids with these view
     * types.
     */
    private void initViews() {
        mBtActionBar = (PreviewActionBar) findViewById(R.id.atom_file_preview_action_bar);
        mTopContentLL = (LinearLayout) findViewById(R.id.atom_file_preview_top_content);
        mContentFL = (FrameLayout) findViewById(R.id.atom_file_preview_content);
        mHorizontalProgressBar = (HorizontalProgressBar) findViewById(R.id.atom_file_preview_progress);
        mFileNameTV = (TextView) findViewById(R.id.atom_file_preview_file_name);
        mPreiviewHint_tv = (TextView) findViewById(R.id.atom_file_preview_hint);
        mPreviewStatus_tv = (TextView) findViewById(R.id.atom_file_preview_load);
        mOnline_btn = (Button) findViewById(R.id.atom_file_preview_online);
        mOtherApp_btn = (Button) findViewById(R.id.atom_file_preview_ohter_app);
        mPreviewPage_tv = (TextView) findViewById(R.id.atom_file_preview_page);
    }


    @Override
    public int setContentView() {
        return R.layout.activity_new_file_preview;
    }

    @Override
    protected void onDestroy() {
        // Presenter cleanup runs after the base class has disposed the tracked subscriptions. The
        // WebView is stopped and removed from its parent before destroy is called.
        super.onDestroy();
        if (mIFilePreviewPresenter != null) {
            mIFilePreviewPresenter.onDestroy();
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    @Override
    protected void initBeforeView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarLightMode(getWindow(), true);
            StatusBarUtil.setStatusBackgroudColor(R.color.atom_ui_primary_gray, this);
        }
    }

    @Override
    public void initUIAndData(Bundle savedInstanceState) {
        // Created first because the permission result handled later calls initPreview on it, and
        // the click handlers call into it.
        mIFilePreviewPresenter = new FilePreviewPresenter(this);
        initView();
        checkStoragePower();
    }

    /**
     * Requests both storage permissions; the result arrives in responsePermission with
     * FILE_PREVIEW as the request code.
     */
    private void checkStoragePower() {
        // storage read/write permission codes
        PermissionDispatcher.requestPermissionWithCheck(this,
                new int[]{PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                FilePreviewActivity.this, FILE_PREVIEW);
    }

    @Override
    public void responsePermission(int requestCode, boolean success) {
        // A denial for this request shows a long toast and closes the screen, while denials with
        // any other code are ignored. On success the serialized control extra is required; without
        // it closeActivity shows an error and finishes.
        if (!success) {
            if (requestCode == FILE_PREVIEW) {
                ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限,否则无法正常使用此功能", Toast.LENGTH_LONG));
                finish();
            }
            return;
        }
        if (requestCode == FILE_PREVIEW) {
            Intent intent = getIntent();
            if (intent.hasExtra("file_preview_control")) {
                FilePreviewControl control = (FilePreviewControl) intent.getSerializableExtra("file_preview_control");
                mIFilePreviewPresenter.initPreview(control);
            } else {
                closeActivity("文件参数异常");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open bottom sheet is dismissed when a handled configuration change arrives.
        if (mBottomDialogManager != null) {
            mBottomDialogManager.dismiss();
        }
    }

    private void initView() {
        // Views must be bound first, because the action bar and click streams set up next
        // reference them.
        initViews();
        initActionBar();
        initOnclick();
        initWebView();
        initDialog();
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("正在加载中");
        mProgressDialog.setIndeterminate(false);
    }

    private void initWebView() {
        // A second call keeps the existing WebView. Rendering uses a software layer and the view
        // takes no focus. JavaScript, DOM storage, file access and content access are on, and on
        // API 16+ file URLs are barred from reaching other file or cross-origin content. Cookies
        // are accepted globally, including third-party ones on API 21+.
        if (mWebView != null) {
            return;
        }
        mWebView = new android.webkit.WebView(this);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setFocusable(false);
        WebViewClient client = new WebViewClient();
        mWebView.setWebViewClient(client);
        WebChromeClient chromeClient = new WebChromeClient();
        mWebView.setWebChromeClient(chromeClient);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Sends a fixed desktop browser user-agent string instead of the WebView default.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    private void initOnclick() {
        // throttleFirst passes the first click and drops further clicks for the next 1000 ms, so a
        // quick double tap opens the online preview once.
        Disposable onLine = RxUtil.clickView(mOnline_btn).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                showOnline();
            }
        });

        Disposable otherApp = RxUtil.clickView(mOtherApp_btn).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                mIFilePreviewPresenter.startOpenOtherApp();
            }
        });

        addDisposable(onLine);
        addDisposable(otherApp);
    }

    private void initActionBar() {
        setSupportActionBar(mBtActionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBtActionBar.initLeftBg();
        // The back button goes through onBackPressed and is throttled the same way as the other
        // buttons.
        addDisposable(RxUtil.clickView(mBtActionBar.getLeftButton()).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View view) throws Exception {
                        onBackPressed();
                    }
                }));
        ImageView img = mBtActionBar.getRightImageView();
        img.setVisibility(View.VISIBLE);
        //修改more图片
        Drawable moreDrawable = getResources().getDrawable(R.drawable.atom_ui_menu_more);
        int color = getResources().getColor(R.color.atom_ui_primary_blue);
        Drawable tintdrawale = DrawableTintUtil.tintDrawable(moreDrawable, color);
        img.setImageDrawable(tintdrawale);
        img.setOnClickListener(this);

    }

    /**
     * Shared handler for the action bar more icon and every clickable view in the bottom sheet.
     * Menu labels are recognized by their String tag and passed to the presenter, and the online
     * and other-app entries trigger their actions. Every path except the more icon ends by
     * dismissing the sheet, including the cancel entry, which has no branch of its own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_img_right) {
            showBottomDialog();
            return;
        }
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            mIFilePreviewPresenter.onclickNewMenu(tag);
        }
        if (v.getId() == R.id.atom_ui_dialog_file_preview_online) {
            showOnline();
        }
        if (v.getId() == R.id.atom_ui_dialog_file_preview_other_app) {
            mIFilePreviewPresenter.startOpenOtherApp();
        }

        mBottomDialogManager.dismiss();
    }

    private void showBottomDialog() {
        // Each call builds a new BottomDialogManager and replaces the reference that onClick and
        // onConfigurationChanged use.
        final ArrayList<String> menuList = mIFilePreviewPresenter.getMenuList();
        mBottomDialogManager = new BottomDialogManager(this, R.layout.atom_ui_bottom_dialog_file_preview);
        // Both the divider and the label are inserted at index 0, so each label sits above its
        // divider and later labels go on top. For ["A","B"] the order becomes B, divider, A,
        // divider, followed by the layout's own children.
        mBottomDialogManager.addEvent(R.id.atom_file_preview_dialog_ll, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                LinearLayout ll = (LinearLayout) view;
                for (String label : menuList) {
                    //插入分割线
                    View line = new View(FilePreviewActivity.this);
                    line.setBackgroundColor(getResources().getColor(R.color.gray));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(ApplicationUtil.getContext(), 1));
                    ll.addView(line, 0, lineParams);
                    //插入按钮
                    TextView tv = new TextView(FilePreviewActivity.this);
                    tv.setTextColor(getResources().getColor(R.color.black));
                    tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(ApplicationUtil.getContext(), 45));
                    tv.setText(label);
                    tv.setTag(label);
                    tv.setOnClickListener(FilePreviewActivity.this);
                    ll.addView(tv, 0, params);
                }
            }
        });
        // The online entry becomes visible and clickable only when the presenter allows online
        // preview; otherwise it keeps its layout visibility.
        mBottomDialogManager.addEvent(R.id.atom_ui_dialog_file_preview_online, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                if (mIFilePreviewPresenter.canShowOnline()) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        view.setOnClickListener(FilePreviewActivity.this);
                    }
                }
            }
        });
        mBottomDialogManager.addEvent(R.id.atom_ui_dialog_file_preview_other_app, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                if (view != null) {
                    view.setOnClickListener(FilePreviewActivity.this);
                }
            }
        });
        // Cancel only needs the click listener, because onClick falls through to dismiss.
        mBottomDialogManager.addEvent(R.id.atom_ui_dialog_file_preview_cancel, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                if (view != null) {
                    view.setOnClickListener(FilePreviewActivity.this);
                }
            }
        });
        mBottomDialogManager.show();

    }

    /**
     * Scales by display density and truncates toward zero; for example, 45 dp at density 2.0 gives
     * 90 px.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    @Override
    public void closeActivity(final String s) {
        showToast(s);
        finish();
    }

    @Override
    public void showPDFFromFile(final File file, String password) {
        Log.i(TAG, String.format("show pdf  ==>  path: %s", file.getAbsolutePath()));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mPDFView = new PDFView(this, null);
        final PDFView.Configurator configurator = mPDFView.fromFile(file);
        mTopContentLL.setVisibility(View.GONE);
        mContentFL.setVisibility(View.VISIBLE);
        mContentFL.removeAllViews();
        mContentFL.addView(mPDFView);
        mPreviewPage_tv.setVisibility(View.VISIBLE);
        // The page indicator fades once when loading starts and again on each page change.
        startPageAnimation();
        configurator
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .enableSwipe(true)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mTopContentLL.setVisibility(View.VISIBLE);
                        mPreviewStatus_tv.setText(ERROR_TEXT);
                        mContentFL.setVisibility(View.GONE);
                    }
                })
                .spacing(0) // in dp
                .enableAntialiasing(true)// improve rendering a little bit on low-res screens
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Pages from the library are zero-based, so the first of 12 pages shows as
                        // 1/12.
                        mPreviewPage_tv.setText(String.format("%d/%d", page + 1, pageCount));
                        startPageAnimation();
                    }
                })
                .password(password)
                .load();
    }

    /**
     * Cancels and restarts any animation already on the indicator, then replaces it with a
     * one-second fade from opaque to invisible. fillAfter keeps it invisible once the fade ends.
     */
    private void startPageAnimation() {
        //重置动画
        Animation animation = mPreviewPage_tv.getAnimation();
        if (animation != null) {
            animation.cancel();
            animation.reset();
            animation.start();
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        mPreviewPage_tv.startAnimation(alphaAnimation);
    }

    @Override
    public void setProgressNumber(int proNumber) {
        // For 42 the status shows the loading template with 42 in its slot; the bar is made
        // visible on the first update.
        mPreviewStatus_tv.setText(String.format(LOADING_TEXT, String.valueOf(proNumber)));
        if (mHorizontalProgressBar.getVisibility() == View.GONE) {
            mHorizontalProgressBar.setVisibility(View.VISIBLE);
        }
        mHorizontalProgressBar.setProgress(proNumber);
    }

    @Override
    public void dismissProgress() {
        mHorizontalProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void requestFail() {
        // A failure also reveals the other-app button as an alternative way to open the file.
        mPreviewStatus_tv.setText(ERROR_TEXT);
        mOtherApp_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStatusText(String s) {
        mPreviewStatus_tv.setText(s);
    }

    @Override
    public void showHint(String hint) {
        mPreiviewHint_tv.setText(hint);
    }

    @Override
    public void showFileName(String name) {
        // The body label gets an empty string for null, while the action bar title receives the
        // name unchanged.
        mFileNameTV.setText(StringUtils.nullToEmpty(name));
        mBtActionBar.getTitleTextview().setText(name);
    }

    @Override
    public void showHTML(File file) {
        // Orientation is unlocked and the shared WebView replaces the frame contents before the
        // file is loaded through a file URL built from its absolute path.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mTopContentLL.setVisibility(View.GONE);
        Log.i(TAG, "show html ==>  path" + file.getAbsolutePath());
        mContentFL.setVisibility(View.VISIBLE);
        mContentFL.removeAllViews();
        mContentFL.addView(mWebView);
        mWebView.loadUrl("file:///" + file.getAbsolutePath());

    }

    @Override
    public void showOnlinePreview() {
        mOnline_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void addDispoable(Disposable disposable) {
        addDisposable(disposable);
    }

    private void showOnline() {
        // Reuses the single WebView: it clears the history and replaces both clients, so the
        // spinner shows when a page starts and closes on an error. It then loads the presenter's
        // URL and starts the progress poll, and an empty URL only shows a toast before returning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mTopContentLL.setVisibility(View.GONE);
        mContentFL.setVisibility(View.VISIBLE);
        mContentFL.removeAllViews();
        mWebView.clearHistory();
        mContentFL.addView(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "webview pageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "webview onPageStarted:" + url);
                // Once the activity is destroyed the callback only delegates to super, so no
                // dialog is shown on a finished activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()){
                    super.onPageStarted(view, url, favicon);
                    return;
                }
                if (!mProgressDialog.isShowing()){
                    mProgressDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()){
                    super.onReceivedError(view, request, error);
                    return;
                }
                if (mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                super.onReceivedError(view, request, error);
            }
        });
        String url = mIFilePreviewPresenter.getOnlineUrl();
        if (TextUtils.isEmpty(url)) {
            showToast("地址异常");
            return;
        }
        mWebView.loadUrl(url);
        webViewProgress();
    }

    /**
     * Holds the current progress-poll subscription so that the next showOnline can dispose the
     * previous poll.
     */
    Disposable disposable = null;

    /**
     * Polls WebView progress on the main thread every 500 ms after a 100 ms delay. When progress
     * reaches 100, the spinner is dismissed 500 ms later unless the activity is destroyed, and
     * polling stops. Each poll is also registered with the base composite, so onDestroy ends it as
     * well.
     */
    private void webViewProgress() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.interval(100L, 500L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.i(TAG, "webview progress is " + mWebView.getProgress());
                        if (mWebView.getProgress() == 100){
                            HandlerProvider.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()){
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                }
                            },500);
                            disposable.dispose();
                        }
                    }
                });
        addDisposable(disposable);

    }

    /**
     * Builds an explicit intent from the application context; the control travels as a
     * Serializable extra that responsePermission reads back.
     */
    public static Intent getJumpIntent(FilePreviewControl control) {
        Intent intent = new Intent(ApplicationUtil.getContext(), FilePreviewActivity.class);
        intent.putExtra("file_preview_control", control);
        return intent;
    }

    /**
     * Returns no up-front subscriptions; all of them are added through addDisposable during setup.
     */
    @Override
    public List<Disposable> getSubscriptions() {
        return null;
    }
}
