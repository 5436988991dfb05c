/*
 * Loads the "url" extra into the base class's webViewContainer with headers from WebViewUtils, and
 * finishes when no URL is given. initView sets the title, enables JavaScript, storage, geolocation
 * and caching, registers the bridge handlers and a local broadcast receiver, and hooks page-start,
 * progress and file-chooser events. A page start whose URL contains "skd-token-invalid" reports
 * through WoquSdk.errorCallback and closes the screen. File requests from the page are stored in
 * the base class's upload callback fields and handled by takePhoto, which checks the storage and
 * camera permissions and opens a gallery chooser that also offers camera capture, with request
 * code PICK_IMAGE_REQUEST_CODE_NEW.
 */
package com.jallerex.attendance.sdk.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.jsbridge.AppWebChromeClient;
import com.jallerex.attendance.sdk.jsbridge.WebViewOnPageFinishedCallBack;
import com.jallerex.attendance.sdk.jsbridge.WebViewOnPageStartedCallBack;
import com.jallerex.attendance.sdk.utils.WebViewUtils;

import java.io.File;
import java.util.List;

import permissions.OnPermission;
import permissions.Permission;
import permissions.XXPermissions;

public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Listens on the local broadcast manager for the reload action and reapplies the current
     * header title; any other action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.jallerex.attendance.sdk.webviewReload":
                    setHeaderTitle(getHeaderTitle());
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        // The title is applied before the URL check, so it is trimmed and shown even if the screen
        // then finishes.
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title.trim());
        }
        // Without a URL the screen finishes before the receiver is registered or any page is
        // loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The settings below let the page run scripts, open windows and use DOM, database and
        // app-cache storage; a text zoom of 100 percent shows page text at its normal size.
        WebSettings settings = webViewContainer.getSettings();
        //默认放大字体大小
        settings.setTextZoom(100);
        //启用数据库
        settings.setDatabaseEnabled(true);
        //开启定位
        settings.setGeolocationEnabled(true);
        //启用javascript
        settings.setJavaScriptEnabled(true);
        //允许javascript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用缓存
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // Compatibility mode lets a secure page load some insecure resources; the setting exists
        // only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Not available on KitKat and below.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webViewContainer.setWebViewOnPageFinishedCallBack(new WebViewOnPageFinishedCallBack() {
            @Override
            public void onFinish(String url) {
            }
        });

        webViewContainer.setWebViewOnPageStartedCallBack(new WebViewOnPageStartedCallBack() {
            @Override
            public void onStart(String url) {
                //非法token状态回调并关闭页面
                boolean isTokenInvalid = (url.indexOf("skd-token-invalid") != -1);
                // A page start counts as a token failure when its URL contains the marker; the SDK
                // error callback runs before the screen closes.
                if (isTokenInvalid) {
                    WoquSdk.errorCallback();
                    finish();
                }
            }
        });

        webViewContainer.setWebChromeClient(new AppWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (progressBar != null) {
                    // At 100 the bar is filled, faded over 300 ms and hidden by a task delayed by
                    // the same 300 ms; the task checks progressBar again because it runs later.
                    if (progress == 100) {
                        progressBar.setProgress(100);
                        AlphaAnimation anim = new AlphaAnimation(0.8f, 0.2f);
                        anim.setDuration(300);
                        progressBar.setAnimation(anim);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }, 300);
                    } else {
                        // Intermediate progress is shown only while the page is not marked
                        // finished, so progress events after loading do not bring the bar back.
                        if (webViewContainer != null && !webViewContainer.isPageFinished() && progress < 100) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                        }
                    }
                }
                super.onProgressChanged(webView, progress);
            }

            /**
             * 拍照或选择图片
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Not overrides: these keep the single-Uri callback in mUploadCallbackBelow, while
                // onShowFileChooser keeps the Uri[] callback in mUploadCallbackAboveL; each path
                // then calls takePhoto.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            /**
             * 拍照或选择图片
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            /**
             * 拍照或选择图片
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                // Only the first accept type is kept, in the base class's acceptType field.
                acceptType = fileChooserParams.getAcceptTypes()[0];
                takePhoto();
                // Returning true tells WebView that the app will deliver the result through
                // filePathCallback.
                return true;
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jallerex.attendance.sdk.webviewReload");
        // Unregistered again in onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        //注册WebView的handlers
        registerHandlers(webViewContainer);

        webViewContainer.loadUrl(url, WebViewUtils.getRequestHeader());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获得横竖屏状态,默认为1(竖屏)
        int screenOrientation = getIntent().getIntExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Any value other than landscape, including a missing extra, gives portrait.
        setRequestedOrientation(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base teardown, and the progress bar animation is
        // cleared after it.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        if (progressBar != null) {
            progressBar.clearAnimation();
        }
    }

    /**
     * 相机拍照选择
     */
    private void takePhoto() {
        Context context = getApplicationContext();
        // Storage permission is only checked here, not requested: when it is missing the user gets
        // a toast, is sent to the settings screen, and clearUploadMessage runs before returning.
        if (!XXPermissions.isHasPermission(context, Permission.Group.STORAGE)) {
            showToast(R.string.app_android_plsOpenWRPermissions);
            XXPermissions.gotoPermissionSettings(WebViewActivity.this);
            clearUploadMessage();
            return;
        }

        // The camera permission is requested through XXPermissions; denial takes the same toast,
        // settings and clearUploadMessage path as missing storage.
        XXPermissions.with(this)
                .constantRequest()
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // 输出图片路径
                        String photoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
                        // Fixed output file in the public Pictures directory, kept in imageUri, so
                        // each camera capture overwrites the same file.
                        imageUri = Uri.fromFile(new File(photoPath + "IMG_output.jpg"));
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes its photo to imageUri instead of returning a
                        // thumbnail.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intentCamera.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        // 从相册选择图片
                        Intent intentChooser = Intent.createChooser(
                                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                "请选择");
                        // 假如有相机运用程序的话加载(部分手机没有照相机模块)
                        intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentCamera});
                        // 启动能够分享和选择文件的运用
                        startActivityForResult(intentChooser, PICK_IMAGE_REQUEST_CODE_NEW);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Only the camera permission is requested in this call, so a denial here
                        // is reported as missing camera access.
                        showToast("相机权限没有打开");
                        XXPermissions.gotoPermissionSettings(WebViewActivity.this);
                        clearUploadMessage();
                    }
                });
    }
}
