/*
 * Sets up app-wide features when the application is created: test broadcast hooks, login-event
 * handling, screenshot and shop-info listeners, WebView request logging, external share rules and
 * a WebView download handler. Some registration runs inline, and the rest is handed to
 * QUtil.shadowRun. LoginEventHandler reacts to login status events from EventBus. On those events
 * it configures file preview, the watermark, Settings values, image listening, cookies and runtime
 * permissions. registerLoginedHandler re-runs preview setup, without the forward menu, for users
 * whose stored USER_INFO has isThird set. Static fields hold the state the callbacks share: two
 * WebView sets used for one-time logging, and the host and domain lists synCookie writes cookies
 * to.
 */
package com.garronix.sharp.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.TransitFileJSON;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.im.btalk.activity.DispatchActivity;
import com.garronix.im.btalk.model.share.AppShare;
import com.garronix.im.btalk.model.share.ShareConfig;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.garronix.im.btalk.modules.BTalkSDKModule;
import com.garronix.im.btalk.modules.BtalkGlobalTouchModule;
import com.garronix.im.btalk.push.LivePushManager;
import com.garronix.im.btalk.util.CopyUtil;
import com.garronix.im.btalk.util.GetCookieHelper;
import com.garronix.im.btalk.util.ImageListenManager;
import com.garronix.im.btalk.util.ShareSendManager;
import com.garronix.im.btalk.util.WaterMarkUtil;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.im.permission.PermissionUtils;
import com.garronix.sharp.android.screenshot.ScreenShotListenManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.common.MapBuilder;
import com.google.common.collect.Lists;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.rn30.webview.ReactWebViewManager;
import com.obdetro.react.utils.Settings;
import com.obdetro.react.views.hywebview.HyWebViewManager;
import com.obdetro.react.views.webview.WebViewRequestCallback;
import com.obdetro.react.views.webview.WebviewDownloadManager;
import com.obdetro.react.views.x5webview.X5WebViewManager;
import com.obdetro.react.views.x5webview.X5WebViewRequestCallback;
import com.evsafen.sdk.errors.test.TestBroadcastReceiver;
import com.evsafen.sdk.preview.FilePreviewConfig;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.model.request.CommonRequest;
import com.evsafen.sdk.preview.model.request.EncryptRequest;
import com.evsafen.sdk.preview.utils.FilePreviewUtil;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.uelog.UELogImplSelect;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.MD5Util;
import com.evsafen.sdk.utils.PermissionManager;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序中SDK模块统一初始化的助手类
 */

public class SharpInitHelper {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. fileIntercept rejects an existing file only when it
     * is strictly longer than this, so a file of exactly that size passes.
     */
    private static final long MAX_FILE = 100 * 1024 * 1024;
    /**
     * fileIntercept throws once the share bean already holds this many content beans or more, so a
     * bean with 12 entries is rejected and one with 11 passes.
     */
    private static final int MAX_SHARE = 12;
    private static final String TAG = "SharpInitHelper";
    /**
     * All of these must be granted before startIntercept lets an external share continue.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * WebViews from the React and Hy managers whose stale-cookie request has already been logged.
     * Both callbacks share this one set, so a WebView is logged at most once across them until
     * removeWebView takes it out.
     */
    private static Set<WebView> mWebViewSet = new HashSet<>();
    /**
     * Same one-time logging set, kept separately for X5 WebView instances.
     */
    private static Set<com.tencent.smtt.sdk.WebView> mX5WebViewSet = new HashSet<>();

    // 此处授信范围可以根据具体业务需求进行调整
    private static final String[] AUTHORIZED_LANDING_HOST = new String[]{".usercenter-api.corp-one" +
            ".example", ".usercenter-api.dev.corp-two.example", ".usercenter-api.beta.corp-two.example", "" +
            ".usercenter-api.corp-two.example"};
    /**
     * synCookie writes im_token, im_deviceid and im_syscode cookies for each of these domains.
     */
    private static final String[] TRUST_LANDING_DOMAIN = new String[]{".corp-two.example", ".corp-one" +
            ".example", ".corp-three.example"};

    /**
     * Runs at application creation through the annotation. Steps run in this order: test hooks,
     * the X5 debugging flag, EventBus and listener registration, the deferred shadowRun block, the
     * download listener, and finally the bridge login listener.
     */
    @OnApplicationCreate
    public static void init(final Application application) {

        // Test hook keyed "newJS". It answers the broadcast with a fresh crash id, then throws a
        // JavascriptException carrying that id on a new thread, so the reported crash can be
        // matched to the reply.
        TestBroadcastReceiver.sReceiverMap.put("newJS",
                                               new TestBroadcastReceiver.TestReceiver() {
                                                   @Override
                                                   public void onReceive(Context context, String action, Intent intent, BroadcastReceiver broadcastReceiver) {
                                                       String crashId = UUID.randomUUID().toString();
                                                       // The result is set before the worker thread is
                                                       // started, so the sender already holds the id when
                                                       // the exception is thrown.
                                                       broadcastReceiver.setResult(Activity.RESULT_OK, "crashId:" + crashId, null);
                                                       HandlerProvider.newThreadRun(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               JavascriptException e = new JavascriptException
                                                                       ("test.user_test_crash_message[" +
                                                                                crashId + "]");
                                                               e.setMessage("test" +
                                                                                    ".user_test_crash_message[" +
                                                                                    crashId + "]");
                                                               e.setStack("test" +
                                                                                  ".user_test_crash_statck[" +
                                                                                  crashId + "]");
                                                               // Tags the test crash with the main React project
                                                               // id, so it is attributed to that project.
                                                               e.setProjectID(RnxInitHelper.mainProjectId);
                                                               throw e;
                                                           }
                                                       });
                                                   }
                                               });

        // Test hook keyed "wmq". It logs a random id, bumps a monitor counter by 1.0 and returns
        // the id as the broadcast result data.
        TestBroadcastReceiver.sReceiverMap.put("wmq",
                                               new TestBroadcastReceiver.TestReceiver() {
                                                   @Override
                                                   public void onReceive(Context context, String action, Intent intent, BroadcastReceiver broadcastReceiver) {
                                                       String randomID = UUID.randomUUID().toString();
                                                       Log.u("key_test_dsl_send_to_wmq", randomID);
                                                       WmonitorUtils.counter("key_test_dsl_send_to_wmq", 1.0, new JSONObject
                                                               (), new JSONObject());

                                                       broadcastReceiver.setResult(Activity.RESULT_OK, "uuid:" + randomID, null);
                                                   }
                                               });

        // X5 WebView content debugging is on only when the installed app has FLAG_DEBUGGABLE set,
        // which the bitwise test checks.
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(
                (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Login status events are delivered to LoginEventHandler.onEventMainThread. By
        // greenrobot's naming convention, that method runs on the main thread.
        EventBus.getDefault().register(new LoginEventHandler());
        ScreenShotListenManager.getInstance().init(application);
        // Applies the current shop-info value right away and then on every change.
        listenAndGetUserShopInfo(application);
        // These registrations go through QUtil.shadowRun under TAG rather than running inline in
        // init.
        QUtil.shadowRun(new Runnable() {
            @Override
            public void run() {
                application.registerActivityLifecycleCallbacks(new CookieActivityLifecyleCallbacks());

                LivePushManager.getInstance().registerIMMessageReceiver();

                // Adds native_userId and native_is_pda to each UE log record. Any exception while
                // putting is swallowed, so the record is still produced and may lack one of the
                // keys.
                UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                    @Override
                    public void addNativeKV(JSONObject put) {

                        try {
                            // nullToEmpty keeps the field a string even when no user id is stored
                            // yet.
                            put.put("native_userId", StringUtils.nullToEmpty(CurrentPreference.getInstance().getUserId()));
                            put.put("native_is_pda", ShopDeviceUtil.isShopPDADevice() ? 1 : 0);
                        } catch (Exception e) {
                        }

                    }
                });

                // RNX caching is on only on shop PDA devices.
                RNXMonitor.Cache.enable = ShopDeviceUtil.isShopPDADevice();

                BtalkGlobalTouchModule.addTouchReceiver(application);

                initWebViewCallback();

                initAppShare();

            }
        }, TAG);

        // Decides how each WebView download is handled. PDFs open in the in-app preview. The
        // archive and package MIME types listed below go to an external viewer through openURL.
        // Everything else is queued with the system DownloadManager, and true is returned.
        WebviewDownloadManager.inst().addListener(new WebviewDownloadManager.Listener() {
            // MIME types that are opened with ACTION_VIEW instead of being downloaded here. They
            // are matched case-insensitively against the reported mimeType.
            private final String[] mOutHandleMimeType = {
                    "application/vnd.android.package-archive",
                    "application/java-archive",
                    "application/zip",
                    "application/x-compress",
                    "application/x-bzip2",
                    "application/x-gzip",
                    "application/x-tar",
            };
            // Overwritten by every enqueue, so each download's receiver checks its own enqueuedID
            // copy instead of this field.
            private long mDownloadedFileID = -1;

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, final long contentLength) {
                // A null or empty URL is not handled and returns false before any work is done.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                url = url.trim();

                // PDF preview reads from a local path built from the MD5 of the URL, so the same
                // URL always maps to the same file. For example, a URL ending in "/a.pdf" gives
                // the suffix "pdf" and the path sourceDir + MD5(url) + ".pdf".
                if ("application/pdf".equalsIgnoreCase(mimeType)) {

                    String suffix = getSuffix(url);
                    FilePreviewUtil.startPreview(
                            getFilePath(url, suffix),
                            suffix,
                            FilePreviewUtil.createDefaultBean(url),
                            new PromiseImpl(new Callback() {
                                @Override
                                public void invoke(Object... args) {
                                    // The preview outcome is only logged. The method returns true
                                    // whether the preview succeeds or fails.
                                    Log.u("OPEN_PDF", "success: " + arrToString(args));
                                }
                            }, new Callback() {
                                @Override
                                public void invoke(Object... args) {
                                    Log.u("OPEN_PDF", "fail: " + arrToString(args));
                                }
                            })
                    );
                    return true;
                }

                // Checked only for non-PDF types. On a match, openURL's result becomes the
                // listener's return value.
                for (String anOMimeType : mOutHandleMimeType) {
                    if (anOMimeType.equalsIgnoreCase(mimeType)) {
                        return openURL(url);
                    }
                }


                DownloadManager.Request request
                        = new DownloadManager.Request(Uri.parse(url));

                DownloadManager dm = (DownloadManager) ApplicationUtil.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // A one-element array lets the receiver see the id assigned after it is
                // registered. Until enqueue returns, the value is -1, and any completion broadcast
                // in that window is ignored.
                final long[] enqueuedID = {-1};
                BroadcastReceiver downloadList = new BroadcastReceiver() {
                    public void onReceive(Context context, final Intent intent) {

                        // Only the completion broadcast of this receiver's own download is
                        // handled, and the receiver is then unregistered.
                        if (enqueuedID[0] == -1
                                || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueuedID[0]) {
                            return;
                        }
                        // Unregistering on its own completion keeps one receiver per download from
                        // piling up on the application.
                        ApplicationUtil.getApplication().unregisterReceiver(this);

                        ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "下载已经完成", Toast.LENGTH_LONG));

                    }
                };

                // The receiver is registered before enqueue, so a download that finishes very
                // quickly still finds it listening.
                ApplicationUtil.getApplication().registerReceiver(downloadList, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                request.allowScanningByMediaScanner();

                String[] tmp = contentDisposition.split("filename=");
                String filename = "defaultname";
                if (tmp.length > 1) {
                    String realTmp = tmp[tmp.length - 1];
                    filename = realTmp.replaceAll("\"", "");
                } else {
                    String[] spFileName = url.split("/");
                    if (spFileName.length > 0) {
                        filename = spFileName[spFileName.length - 1];
                    }
                }
                // Removes any directory part, so the file lands directly in the public Downloads
                // directory.
                filename = toFileName(filename);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);


                // The returned id is stored in both the shared field and this download's own array
                // slot.
                mDownloadedFileID = dm.enqueue(request);
                enqueuedID[0] = mDownloadedFileID;

                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "开始下载文件...", Toast.LENGTH_SHORT));

                // After the download is queued, the current top activity, if there is one, is
                // finished on the main thread.
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Activity findTopActivity = ActivityStackUtil.getCurrentTopActivity();
                        if (findTopActivity != null) {

                            findTopActivity.finish();
                        }
                    }
                });

                return true;
            }

            // Starts an ACTION_VIEW activity from the Application context, which is why NEW_TASK
            // is added. Any exception, such as no matching activity, is logged, shows a toast and
            // gives false.
            private boolean openURL(String url) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    android.util.Log.d(TAG, "Launching intent: " + intent + " with extras: " + intent
                            .getExtras());
                    application.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.u(TAG, "unable open url", e);
                    ShadowToast.show(Toast.makeText(application, "抱歉，无法打开链接", Toast.LENGTH_LONG));
                }


                return false;
            }

            // Keeps the text after the last '/' or '\'. When neither is present, max(-1, -1) + 1 =
            // 0 keeps the whole name. For example, "../etc/x" gives x and "a\b" gives b. An empty
            // result, ".", or ".." falls back to "defaultname".
            private String toFileName(String name) {
                String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
                    return "defaultname";
                }
                return base;
            }

            // Formats callback arguments with a comma after each one, so ("ok", 1) gives "[ok,1,]"
            // and a null array gives "[]".
            private String arrToString(Object[] args) {
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                if (args != null) {
                    for (Object arg : args) {
                        builder.append(arg);
                        builder.append(",");
                    }
                }
                builder.append("]");
                return builder.toString();
            }

            // The directory is whatever FilePreviewConfig holds as its source dir; initPreview
            // sets it to the originFile folder after login. The suffix is appended only when it is
            // non-empty.
            private String getFilePath(String url,
                                       String suffix) {

                String descDir = FilePreviewConfig.getInstance().getSourceDir();
                return TextUtils.isEmpty(suffix) ? descDir + MD5Util.MD5(url) :
                        descDir + MD5Util.MD5(url) + "." + suffix;
            }

            private String getSuffix(String url) {

                String ext = "";

                int extStartIDX = url.lastIndexOf('.');
                if (extStartIDX > -1) {
                    ext = url.substring(extStartIDX + 1);
                    if (ext.contains(File.separator)) {
                        ext = "";
                    }
                }

                return ext;
            }
        });

        // The bridge listener is registered last, after every init step above.
        registerLoginedHandler();
    }

    /**
     * A watcher and an immediate read both feed handleShopInfo: once for the current value, then
     * once for each change.
     */
    private static void listenAndGetUserShopInfo(final Application application) {
        // 监听门店属性，启动时先处理一次当前值
        Settings.getInstance().watchKey("USER_STORE_SHOP_INFO", new Settings.Watcher() {
            @Override
            public void onChange(String key, String value) {
                // A change is ignored when its value equals the key name.
                if (!TextUtils.equals(value, key)) {
                    handleShopInfo(value);
                }
            }
        });

        handleShopInfo(Settings.getInstance().get("USER_STORE_SHOP_INFO"));
    }

    /**
     * Sets ForbidSendImage from the isShopStaff boolean, so {"isShopStaff":true} forbids sending
     * images. An empty value leaves the flag as it is. Invalid JSON, or a missing or non-boolean
     * key, makes getBoolean or the parser throw JSONException, which is logged, and the flag is
     * left unchanged.
     */
    private static void handleShopInfo(String value) {
        Log.u(TAG, "handleShopInfo: " + value);

        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            ForbidSendImage.setForbid(new JSONObject(value).getBoolean("isShopStaff"));
        } catch (JSONException e) {
            Log.u(TAG, "handleShopInfo error", e);
        }
    }

    /**
     * Builds the external share config. The intercept rejects shares by throwing, and the listener
     * turns shared content into IM messages and hands them to DispatchActivity. AppShare.init
     * receives the finished config.
     */
    private static void initAppShare() {
        ShareConfig.ShareConfigBuilder<ArrayList<IMMessage>> builder = new ShareConfig
                .ShareConfigBuilder<>();
        builder.withMIntercept(new ShareConfig.Intercept() {
            @Override
            public boolean startIntercept(Intent intent) throws Exception {

                // Checks run in this order: storage permissions, login info, then the image-forbid
                // flag. The first failure counts an app_external_share_fail metric with its
                // errorType and throws, with the user-facing text as the exception message.
                // Passing all three returns false.
                if (!PermissionUtils.checkPermissionAllGranted(PERMISSIONS_STORAGE)) {
                    WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject
                            (MapBuilder.of("errorType", "not_permission")), null);
                    throw new Exception("请在设置->应用中打开存储权限，否则无法正常使用此功能");
                }

                if (!CurrentPreference.getInstance().isHasLoginInfo()) {
                    WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject
                            (MapBuilder.of("errorType", "sharp_not_login")), null);
                    throw new Exception("登录蜂利器后，才可以使用分享功能");
                }

                if (ForbidSendImage.isForbid()) {
                    WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject
                            (MapBuilder.of("errorType", "now_allow_send_image")), null);
                    throw new Exception("分享功能不可使用，请使用蜂利器APP拍照/录制视频");
                }

                return false;
            }

            @Override
            public boolean fileIntercept(File file, ShareBean shareBean) throws Exception {

                // The size limit applies only to an existing file. A null or missing file skips
                // it.
                if (file != null && file.exists()) {
                    if (file.length() > MAX_FILE) {
                        WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject(MapBuilder.of("errorType", "beyond_size_limit")), null);
                        throw new Exception("抱歉，文件大小不能大于100M");
                    }
                }


                // The count check runs on every call, whether or not a file was checked above.
                if (shareBean.getShareContentBeans().size() >= MAX_SHARE) {
                    WmonitorUtils.counter("app_external_share_fail", 1.0, new JSONObject(MapBuilder.of("errorType", "beyond_size_limit")), null);
                    throw new Exception("抱歉，文件数量不能大于12个");
                }

                return false;
            }
        });

        builder.withMListener(new ShareConfig.Listener<ArrayList<IMMessage>>() {
            @Override
            public ArrayList<IMMessage> sharePrepare(ShareBean sharedData) throws Exception {
                //返回值为本地消息列表
                return (ArrayList<IMMessage>) ShareSendManager.getInstance().getMessages(sharedData.getShareContentBeans());
            }

            @Override
            public void end(ArrayList<IMMessage> baseShareBeans) {
                Log.d(TAG, baseShareBeans.toString());

                // A null clone stops here, before anything is launched. Otherwise the intent extra
                // carries baseShareBeans.
                ArrayList<IMMessage> messages2 = CopyUtil.clone(baseShareBeans);
                if (messages2 == null) {
                    return;
                }
                Intent intent = new Intent(ApplicationUtil.getContext(), DispatchActivity.class);
                intent.putExtra("share_app_messages", baseShareBeans);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationUtil.getContext().startActivity(intent);
            }

            @Override
            public void error(Throwable e) {
                Log.d(TAG, e.toString());
            }
        });
        AppShare.init(builder.build());

    }

    /**
     * Registers the same stale-cookie logging on the X5, React and Hy WebView managers. A request
     * is logged only when the last cookie-use time, treated as seconds, is earlier than now. For
     * example, with lastCookieTime 0, a WebView's first request is logged and its later requests
     * return early.
     */
    private static void initWebViewCallback() {
        X5WebViewManager.addWebViewRequestCallback(new X5WebViewRequestCallback() {
            @Override
            public void callback(com.tencent.smtt.sdk.WebView webView, String url) {
                Log.d(TAG, "WebViewRequestCallback:" + url);

                long lastCookieTime = CookieMonitorManager.getInstance().getLastUseCookieTime();

                if (lastCookieTime < System.currentTimeMillis() / 1000) {
                    // A WebView already in the set returns early. Otherwise it is added, so only
                    // its first stale request is logged until removeWebView runs.
                    if (mX5WebViewSet.contains(webView)) {
                        return;
                    } else {
                        mX5WebViewSet.add(webView);
                    }
                    Log.u("com.webview.cookie.x5", String.format("cookie:%s   lastCookieTime:%s", url,
                                                                 Long.toString(lastCookieTime)));
                }
            }

            @Override
            public void removeWebView(com.tencent.smtt.sdk.WebView webView) {
                mX5WebViewSet.remove(webView);
            }
        });

        // The React and Hy callbacks both use mWebViewSet, so a WebView logged by one is skipped
        // by the other.
        ReactWebViewManager.addWebViewRequestCallback(new WebViewRequestCallback() {
            @Override
            public void callback(WebView webView, String url) {
                Log.d(TAG, "WebViewRequestCallback:" + url);

                long lastCookieTime = CookieMonitorManager.getInstance().getLastUseCookieTime();
                if (lastCookieTime < System.currentTimeMillis() / 1000) {
                    if (mWebViewSet.contains(webView)) {
                        return;
                    } else {
                        mWebViewSet.add(webView);
                    }
                    Log.u("com.webview.cookie.rn", String.format("cookie:%s   lastCookieTime:%s", url,
                                                                 Long.toString(lastCookieTime)));
                }
            }

            @Override
            public void removeWebView(WebView webView) {
                mWebViewSet.remove(webView);
            }
        });

        HyWebViewManager.addWebViewRequestCallback(new WebViewRequestCallback() {
            @Override
            public void callback(WebView webView, String url) {
                Log.d(TAG, "WebViewRequestCallback:" + url);

                long lastCookieTime = CookieMonitorManager.getInstance().getLastUseCookieTime();

                if (lastCookieTime < System.currentTimeMillis() / 1000) {
                    if (mWebViewSet.contains(webView)) {
                        return;
                    } else {
                        mWebViewSet.add(webView);
                    }
                    Log.u("com.webview.cookie.im", String.format("cookie:%s   lastCookieTime:%s", url,
                                                                 Long.toString(lastCookieTime)));
                }
            }

            @Override
            public void removeWebView(WebView webView) {
                mWebViewSet.remove(webView);
            }
        });
    }

    /**
     * Configures file preview for uid. It sets the per-user name directory, an encrypted request
     * carrying token and deviceId headers, the originFile, previewFile and db directories, and a
     * per-user database. The forward menu is added only when hideForward is false. Callers post
     * this method to the shadow handler.
     */
    private static void initPreview(Context context, final String uid, boolean hideForward) {
        FilePreviewConfig.getInstance().setFileNameDir(uid);
        FilePreviewConfig.getInstance().setRequest(new EncryptRequest() {
            @Override
            public CommonRequest getRequest() {

                // Each getRequest returns a new request whose token is loaded lazily on the first
                // addHeaders call. If USER_INFO does not parse or has no token, the token stays
                // null, an empty header is sent, and the lookup is tried again on the next call.
                return new EncryptRequest() {
                    private String token;

                    @Override
                    protected Headers addHeaders() {
                        if (token == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(Settings.getInstance().get("USER_INFO"));
                                token = jsonObject.getString("token");
                            } catch (Exception e) {
                            }
                        }

                        return Headers.of(
                                "token", StringUtils.nullToEmpty(token),
                                "deviceId", DeviceInfoUtils.getSyntheticDeviceID()
                                         );
                    }
                };
            }
        });
        FilePreviewConfig.getInstance().setEncrypt(true);

        // All three folders are created under the default "office-file" preview path.
        String targetDir = FilePreviewUtil.getDefaultPreviewFilePathAndName(context, "office-file");
        final String originFileDir = FileUtils.createFolder(targetDir, "originFile");
        String previewFileDir = FileUtils.createFolder(targetDir, "previewFile");
        String dbPath = FileUtils.createFolder(targetDir, "db");
        FilePreviewConfig.getInstance().setTargetFileDir(previewFileDir);
        FilePreviewConfig.getInstance().setSourceDir(originFileDir);

        // dbPath is joined directly to the uid, so uid "u1" gives "<dbPath>u1_preview.db".
        FilePreviewConfig.getInstance().setFilePreviewDatabasePath(
                String.format("%s%s_preview.db", dbPath, uid)
                                                                  );

        Log.u(TAG, String.format("File Preview targetDir:%s", previewFileDir));
        Log.u(TAG, String.format("File Preview sourceDir:%s", originFileDir));
        Log.u(TAG, String.format("File Preview dbDir:%s", dbPath));

        // The registerLoginedHandler path passes true, so that setup stops here without the
        // forward menu.
        if (hideForward) {
            //不添加转发菜单
            return;
        }

        // The forward menu item posts to the shadow handler. There it builds a file message for
        // uid from the previewed file, copies the file into public Downloads, and forwards the
        // message through BTalkSDKModule in the main React project.
        FilePreviewConfig.getInstance().addMenu("转发", new Consumer<FilePreviewControl>() {
            @Override
            public void accept(final FilePreviewControl filePreviewControl) throws Exception {

                HandlerProvider.getShadowHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "转发:" + String.valueOf(filePreviewControl));
                        String localPath = filePreviewControl.getFilePath();
                        String remotePath = filePreviewControl.getUrl();

                        String filePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";

                        File localFile = new File(localPath);
                        // The name returned here is used both as the message's file name and as
                        // the copy's destination name.
                        String fileName = FileUtils.renameFileIfExist(localPath, filePath, localFile.getName());

                        IMMessage message = MessageUtils.generateMucIMMessage(uid, null);

                        String fileSize = FileUtils.getFormatFileSize(localPath);
                        TransitFileJSON fileJSON = new TransitFileJSON(remotePath, fileName,
                                                                       fileSize, message.getId(),
                                                                       FileUtils.fileToMD5(localFile));
                        // The file already exists remotely at remotePath, so the upload is marked
                        // 100% complete and the local path is kept for the message.
                        fileJSON.uploadProgress = 100;
                        fileJSON.localFilePath = localPath;
                        message.setBody(JsonUtils.getGson().toJson(fileJSON));

                        message.setMsgType(5);
                        message.setExt("发送了一个文件. [obj type=\"url\" value=\"" + BtalkStringUtils.addFilePathDomain(remotePath) + "\"]");

                        // 复制到下载目录
                        String dstPath = filePath + fileName;
                        File desFile = new File(dstPath);
                        // The copy is skipped when a file already exists at the destination.
                        if (!desFile.exists()) {
                            FileUtils.copyFile(localFile, desFile);
                        }

                        try {
                            // The success and failure callbacks both post their toasts to the main
                            // handler, because this code runs on the shadow handler.
                            ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId).getCurrentReactContext().getNativeModule(BTalkSDKModule.class).forwardMessage(Lists.newArrayList(message), 1, false, new PromiseImpl(new Callback() {
                                @Override
                                public void invoke(Object... args) {
                                    Log.d(TAG, "forwardMessage:succ");
                                    HandlerProvider.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "转发成功", Toast.LENGTH_LONG));
                                        }
                                    });
                                }
                            }, new Callback() {
                                @Override
                                public void invoke(Object... args) {
                                    Log.d(TAG, "forwardMessage:fail");
                                    HandlerProvider.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An error toast is shown only when the first argument
                                            // is a WritableNativeMap with a non-empty "message".
                                            if (args[0] instanceof WritableNativeMap) {
                                                WritableNativeMap nativeMap = (WritableNativeMap) args[0];
                                                if (nativeMap.hasKey("message")) {
                                                    String messageString = nativeMap.getString("message");
                                                    if (!TextUtils.isEmpty(messageString)) {
                                                        ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), messageString, Toast.LENGTH_LONG));
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }));
                        } catch (JSONException e) {
                            Log.d(TAG, e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Copies the session, the synthetic device id and the user id into Settings under token,
     * deviceid and userid. Both login-status branches call it.
     */
    private static void setData2Js() {
        String session = CurrentPreference.getInstance().getSession();
        String userId = CurrentPreference.getInstance().getUserId();

        Settings.getInstance().set("token", session);
        Settings.getInstance().set("deviceid", DeviceInfoUtils.getSyntheticDeviceID());
        Settings.getInstance().set("userid", userId);
    }

    /**
     * Chooses BLog as the UE log implementation through the annotation.
     */
    @UELogImplSelect
    public static UELogImplSelect.Impl getUelogImpl() {
        return UELogImplSelect.Impl.BLog;
    }

    /**
     * An EventBus subscriber, registered once in init, that applies login, failed-login and logout
     * side effects.
     */
    public static class LoginEventHandler {
        private static final String TAG = "LoginEventHandler";

        public void onEventMainThread(EventBusEvent.LoginEvent event) {
            Log.i(TAG, String.format("status: %s", event.mIMLoginStatus.name()));

            switch (event.mIMLoginStatus) {
                case STATUS_SUCCESS:{
                    // The user id is read once and used for both preview setup and the watermark.
                    String userId = CurrentPreference.getInstance().getUserId();
                    HandlerProvider.getShadowHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            initPreview(ApplicationUtil.getContext(), userId, false);
                        }
                    });

                    // 绑定登录态
                    GetCookieHelper.getInstance().unifyCookie(ApplicationUtil.getContext());

                    // Auto-display is disabled before the watermark is shown explicitly for this
                    // user.
                    WaterMarkUtil.disableAutoDisplay(true);
                    WaterMarkUtil.showWaterMark(userId);

                    setData2Js();

                    ImageListenManager.getInstance().start(ApplicationUtil.getContext(), true);
                    // Cookie writing runs on a new thread instead of the main thread that
                    // delivered the event.
                    HandlerProvider.newThreadRun(
                            () -> SharpInitHelper.synCookie()
                    );

                    checkAVPermission();
                }
                break;
                // The failed-login branch repeats the preview, Settings, watermark and
                // image-listening steps. It skips cookie binding, cookie sync, the auto-display
                // change and the permission request.
                case STATUS_FAILED: {
                    HandlerProvider.getShadowHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            initPreview(ApplicationUtil.getContext(), CurrentPreference.getInstance().getUserId(), false);
                        }
                    });

                    setData2Js();

                    WaterMarkUtil.showWaterMark(CurrentPreference.getInstance().getUserId());

                    ImageListenManager.getInstance().start(ApplicationUtil.getContext(), true);

                }
                break;
                // Logout only hides the watermark and stops image listening. The preview and
                // Settings values are left as they are.
                case STATUS_LOGOUT: {
                    WaterMarkUtil.dissmissWaterMark();

                    ImageListenManager.getInstance().stop();
                }
                break;
            }
        }
    }

    /**
     * Listens to bridge broadcasts. It acts only when the message has a key and USER_INFO parses
     * with isThird true. Any exception, such as a missing key or USER_INFO that is not JSON,
     * returns silently.
     */
    private static void registerLoginedHandler() {
        RnxBridgeManager.getInstance().addBroadcastListener(new RnxBridgeManager.BroadcastListener() {
            @Override
            public void onReceive(JSONObject message) {
                final String uid;
                String key;
                try {
                    key = message.getString("key");

                    JSONObject userInfo = new JSONObject(Settings.getInstance().get("USER_INFO"));

                    if (!userInfo.getBoolean("isThird")) {
                        return;
                    }

                    uid = userInfo.getString("uid");
                } catch (Exception e) {
                    return;
                }

                // The login and logout keys both re-run initPreview for that uid, with the forward
                // menu hidden. Other keys are ignored.
                switch (key) {
                    case "sharp_main_userStore_didLogin":
                    case "sharp_main_userStore_didLogout":
                        HandlerProvider.getShadowHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                initPreview(ApplicationUtil.getContext(), uid, true);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 同步cookie
     */
    private static void synCookie() {
        // Writes token and deviceid cookies to each host, and im_token, im_deviceid and im_syscode
        // cookies to each domain, all from the current session and device id. It persists them
        // with CookieSyncManager.sync below Lollipop and CookieManager.flush from Lollipop on.
        CookieSyncManager.createInstance(ApplicationUtil.getContext());
        // 创建一个CookieManager
        CookieManager cookieManager = CookieManager.getInstance();
        //设置cookie
        cookieManager.setAcceptCookie(true);
        // File-scheme cookies are allowed globally, in addition to accepting cookies on the
        // manager instance.
        CookieManager.setAcceptFileSchemeCookies(true);
        for (String host : AUTHORIZED_LANDING_HOST) {
            // 为`token`设置具体的值
            cookieManager.setCookie(host, "token=" + CurrentPreference.getInstance().getSession());
            cookieManager.setCookie(host, "deviceid=" + DeviceInfoUtils.getSyntheticDeviceID());
        }
        for (String domain : TRUST_LANDING_DOMAIN) {
            // 为`im_token`设置具体的值
            cookieManager.setCookie(domain, "im_token=" + CurrentPreference.getInstance().getSession());
            cookieManager.setCookie(domain, "im_deviceid=" + DeviceInfoUtils.getSyntheticDeviceID());
            cookieManager.setCookie(domain, "im_syscode=im");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ApplicationUtil.getContext()).sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * 申请存储、相机、录音权限
     */
    private static void checkAVPermission() {
        // Below Android M, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest
                .permission.RECORD_AUDIO};
        // A request is made only when at least one of the four permissions is missing.
        if (PermissionUtils.checkPermissionAllGranted(permissions)) {
            return;
        }
        PermissionManager.getInstance().requestPermissions(permissions,
                                                           41402,
                                                           new PermissionManager.PermissionListener() {
                                                               @Override
                                                               public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                                                   // The listener reports a result as its own only when
                                                                   // the request code matches the one passed above.
                                                                   return requestCode == 41402;
                                                               }
                                                           });
    }

}
