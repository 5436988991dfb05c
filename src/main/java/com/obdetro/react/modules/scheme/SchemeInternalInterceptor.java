/*
 * Registers scheme interceptors with SchemeManager, each an anonymous object whose intercept
 * returns true when it has taken the URI. One rewrites the "react" host form into a project-id
 * host and resends it with the caller's stored callback. Another checks project schemes (action
 * name, live host, offline package, shell and package versions), merges concurrent requests for
 * the same URI string in a shared map, and starts a DefaultFlowManager whose closeSelf emits the
 * URI to that project's JS runtime once for every waiting callback id. The rest turn
 * backData/callback URIs into callback results, open other URIs with an ACTION_VIEW intent, and
 * show a GID/VID dialog.
 */
package com.obdetro.react.modules.scheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.kit.splash.BaseSplashActivity;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.DefaultProgressDialog;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.reswizard.core.ResWizard;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeInternalInterceptor {

    public static final String REACT = "react";
    public static final String TAG = "SchemeInternalInterceptor";

    /**
     * Codes reported through callback: -1 marks success and 100 to 105 name the check that
     * rejected a scheme.
     */
    public static final int RNX_SCHEME_SUCCRSS = -1;
    public static final int RNX_SCHEME_ERROR_NATIVE_CANNOT_OPEN = 100;
    public static final int RNX_SCHEME_ERROR_PARAMETER = 101;
    public static final int RNX_SCHEME_ERROR_NO_PROJECT_BRIDGE = 102;
    public static final int RNX_SCHEME_NO_QP = 103;
    public static final int RNX_SCHEME_NATIVE_VERSION_TOO_LOW = 104;
    public static final int RNX_SCHEME_JS_VERSION_TOO_LOW = 105;

    /**
     * Nothing is registered until this is called; every interceptor key is built from
     * RnxInitHelper.scheme.
     */
    public void provide() {
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://" + REACT + "/", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                String path = uri.getPath();
                String projectId = uri.getQueryParameter("projectId");
                String query = uri.getEncodedQuery();
                String newScheme = RnxInitHelper.scheme + "://" + projectId + path + "?" + query;
                // Reusing the Callback stored under the incoming id makes the rewritten scheme
                // answer the original caller.
                SchemeManager.Callback callback = SchemeManager.inst().callbackMap.get(callbackId);
                Log.i(TAG, "Transform to new scheme " + newScheme);
                SchemeManager.inst().sendScheme(newScheme, callback);
                return true;
            }
        });
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://, rnx-",
            new SchemeManager.SchemeInterceptor() {
                // Maps a full scheme string to the callback ids waiting on its load; intercept and
                // closeSelf both touch it, always under a lock on the map itself.
                private final Map<String, List<String>> mLoadingMap = new HashMap<>();

                @Override
                public boolean intercept(final Uri uri, final String callbackId) {
                    final String projectId = uri.getHost();
                    // Host "react" is the form the rewrite interceptor handles, so this one
                    // returns false for it.
                    if (REACT.equals(projectId)) {
                        // deal in old project scheme interceptor
                        return false;
                    }
                    String path = uri.getPath();
                    if (path.isEmpty()) {
                        Log.e(TAG, "Empty scheme path");
                        callback(callbackId, RNX_SCHEME_ERROR_PARAMETER, errInfo(RNX_SCHEME_ERROR_PARAMETER,
                            "backTo的JS环境未找到"));
                        return true;
                    }
                    // Drops the leading slash, so "/open" becomes the action "open".
                    String scheme = path.substring(1);
                    List<String> supportedScheme = Arrays.asList("open", "biz",
                        "backTo", "goto", "silent");

                    if (!supportedScheme.contains(scheme)) {
                        Log.e(TAG, "Illegal scheme " + scheme);
                        callback(callbackId, RNX_SCHEME_ERROR_PARAMETER, errInfo(RNX_SCHEME_ERROR_PARAMETER,
                            "Illegal scheme " + scheme));
                        return true;
                    }

                    // backTo only makes sense toward a project whose React host is already
                    // complete.
                    if (scheme.equals("backTo")
                        && !ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
                        Log.e(TAG, "Scheme backTo cannot find complete projectId: "
                            + projectId);
                        callback(callbackId, RNX_SCHEME_ERROR_NO_PROJECT_BRIDGE, errInfo(RNX_SCHEME_ERROR_NO_PROJECT_BRIDGE,
                            "backTo的JS环境未找到"));
                        return true;
                    }
                    // Packages are looked up by project id plus "_android", so "p1" becomes
                    // "p1_android".
                    com.obdetro.reswizard.core.model.Package qp = ResWizard.getInstance().getLoadedPackage(projectId + "_android");
                    // A missing package is rejected only in the product environment with the
                    // config flag check_qp_on_start set, which defaults to false.
                    if (qp == null && GlobalEnv.isProduct() &&
                        ConfigCenter.getInstance().getBooleanConfig("check_qp_on_start", false)) {
                        // no offline package loaded for this projectId
                        callback(callbackId, RNX_SCHEME_NO_QP, errInfo(RNX_SCHEME_NO_QP, "无离线包"));
                        return true;
                    }
                    String adrMinVid = uri.getQueryParameter("adrMinVid");
                    if (!TextUtils.isEmpty(adrMinVid)) {
                        int minVid;
                        try {
                            minVid = Integer.parseInt(adrMinVid);
                        } catch (NumberFormatException e) {
                            callback(callbackId, RNX_SCHEME_ERROR_PARAMETER, errInfo(RNX_SCHEME_ERROR_PARAMETER, "Illegal adrMinVid " + adrMinVid));
                            return true;
                        }
                        int vid = Integer.parseInt(GlobalEnv.getVid());
                        // Compares the shell's version id with the requested minimum; with
                        // adrMinVid=120 and a vid of 118 the scheme fails with code 104.
                        if (vid < minVid) {
                            //壳版本太低
                            callback(callbackId, RNX_SCHEME_NATIVE_VERSION_TOO_LOW, errInfo(RNX_SCHEME_NATIVE_VERSION_TOO_LOW, "壳版本太低"));
                            return true;
                        }
                    }
                    String minJsVersion = uri.getQueryParameter("minJSVersion");
                    // Only checked when a package is loaded; a package version of 3 against
                    // minJSVersion=5 fails with code 105.
                    if(qp!=null && !TextUtils.isEmpty(minJsVersion)){
                        int jsVersion;
                        try {
                            jsVersion = Integer.parseInt(minJsVersion);
                        } catch (NumberFormatException e) {
                            callback(callbackId, RNX_SCHEME_ERROR_PARAMETER, errInfo(RNX_SCHEME_ERROR_PARAMETER, "Illegal minJSVersion " + minJsVersion));
                            return true;
                        }
                        if(qp.version <  jsVersion){
                            callback(callbackId, RNX_SCHEME_JS_VERSION_TOO_LOW, errInfo(RNX_SCHEME_JS_VERSION_TOO_LOW, "离线包版本太低"));
                            return true;
                        }

                    }

                    String moduleName = uri.getQueryParameter("moduleName");
                    if (TextUtils.isEmpty(moduleName)) {
                        moduleName = "naive";
                    }
                    final String finalModuleName = moduleName;

                    // Forbid mult-init for same scheme
                    final String schemeString = uri.toString();
                    // The first request creates the list and goes on to start a load; later
                    // identical requests only add their id and return, and are answered together
                    // in closeSelf.
                    synchronized (mLoadingMap) {
                        List<String> callbackIds = mLoadingMap.get(schemeString);
                        if (callbackIds != null) {
                            callbackIds.add(callbackId);
                            return true;
                        }
                        callbackIds = new ArrayList<>();
                        callbackIds.add(callbackId);
                        mLoadingMap.put(schemeString, callbackIds);
                    }

                    DefaultFlowManager flowManager = new DefaultFlowManager() {
                        private DefaultProgressDialog progressDialog;
                        private boolean showProgressDialog = false;

                        @Override
                        protected ReactIniter getReactIniter() {
                            // Decides whether the progress dialog stays empty: it does when the
                            // project's host is already complete, when the only activity is a
                            // BaseSplashActivity, or when the loading parameter is not "enable".
                            // With loading=enable, no complete host and two activities, a real
                            // dialog is shown.
                            boolean hasCompleteReactHost = ReactHostManager.getInstance()
                                .hasCompleteReactHost(projectId);
                            RNXMonitor.Cache.schemeOpen(projectId, hasCompleteReactHost);
                            List<ActivityStackUtil.ActivityHolder> holders = ActivityStackUtil.getActivityHolders();
                            boolean mainAvtivity = holders.size() == 1 && holders.get(0)
                                .getActivity() instanceof BaseSplashActivity;
                            boolean notShowProgress = hasCompleteReactHost || mainAvtivity ||
                                !"enable"
                                    .equals(uri.getQueryParameter("loading"));
                            Log.i(TAG, "notShowProgress=" + notShowProgress +
                                " " +
                                "hasCompleteReactHost=" + hasCompleteReactHost +
                                " splashActivity=" + mainAvtivity);

                            return ReactIniter.getBuilder()
                                .setModuleName(finalModuleName)
                                .setProjectID(projectId)
                                .setShouldInitView(false)
                                .setEmptyProgressDialog(notShowProgress)
                                .build();
                        }

                        @Override
                        protected void showRNXProgressDialog(boolean emptyProgressDialog) {
                            // A dialog is created only when it is wanted and a top activity
                            // exists; the flag records this so closeSelf hides only a dialog that
                            // was shown.
                            Activity activity = ActivityStackUtil.getCurrentTopActivity();

                            if (!emptyProgressDialog && activity != null) {
                                progressDialog = new DefaultProgressDialog();
                                progressDialog.showProgressDialog(activity);
                                showProgressDialog = true;
                            }
                        }

                        @Override
                        protected void closeSelf() {
                            if (showProgressDialog) {
                                progressDialog.hideProgressDialog();
                            }
                            List<String> callbackIds;
                            // Removing the entry under the lock means any later identical request
                            // starts a fresh load instead of joining a list that has already been
                            // read.
                            synchronized (mLoadingMap) {
                                callbackIds = mLoadingMap.remove(schemeString);
                            }
                            // The entry is gone only if it was already removed, so the event is
                            // not sent twice.
                            if (callbackIds == null) {
                                Log.e(TAG, "callbackIds is null");
                                return;
                            }
                            Log.i(TAG, "Init finish, send event to rn: scheme=" + schemeString + " callbackIds=" + callbackIds);
                            // If the project has no instance manager or no current React context
                            // yet, the method logs and returns, and the waiting ids receive no
                            // event.
                            ReactInstanceManager manager = ReactHostManager.getInstance().getReactInstanceManager(bindedIniter().projectID);
                            if (manager == null) {
                                Log.e(TAG, "ReactInstanceManager is null");
                                return;
                            }
                            ReactContext context = manager.getCurrentReactContext();
                            if (context == null) {
                                Log.e(TAG, "ReactContext is null");
                                return;
                            }
                            // Each waiting caller gets its own event with the same URL and its own
                            // callback id.
                            for (String id : callbackIds) {
                                sendToRN(context, schemeString, id);
                            }
                        }
                    };
                    flowManager.start();
                    return true;
                }
            });
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://backData/callback", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                // getQueryParameter already decodes once and Uri.decode decodes again before JSON
                // parsing; invalid JSON leaves params null.
                String decodeResult = uri.getQueryParameter("data");
                JSONObject params = null;
                if (!TextUtils.isEmpty(decodeResult)) {
                    String decodeData = Uri.decode(decodeResult);
                    try {
                        params = new JSONObject(decodeData);
                    } catch (JSONException e) {
                        Log.u(TAG, "数据转换异常->" + e.toString());
                    }
                }
                int errCode = 0;

                // A missing or non-numeric code leaves errCode at 0.
                String code = uri.getQueryParameter("code");
                if (!TextUtils.isEmpty(code)) {
                    try {
                        errCode = Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        Log.u(TAG, "参数异常->" + e.toString());
                    }
                }
                // The result goes to the callback id named inside the URI, not the one passed to
                // intercept.
                callback(uri.getQueryParameter("callbackId"), errCode, params);
                return true;
            }
        });
        // Registered under the key "*".
        SchemeManager.addInterceptor("*", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(final Uri uri, String callbackId) {
                String url = uri.toString();
                // URIs in the app's own scheme are taken here without opening anything.
                if (url.startsWith(RnxInitHelper.scheme)) {
                    return true;
                }
                Uri modifiedUri = uri;
                if (callbackId != null) {
                    // With a callback id, back information is added to the URI before it leaves
                    // the app.
                    modifiedUri = SchemeManager.addBackInfo(uri, callbackId, RnxInitHelper.scheme);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, modifiedUri);
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    // With no tracked top activity, the application context starts the intent
                    // instead.
                    if (activity == null) {
                        ApplicationUtil.getApplication().startActivity(intent);
                    } else {
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // A launch failure reports code 0 with an error body carrying code 100 and the
                    // exception's stack text.
                    callback(callbackId, 0, errInfo(RNX_SCHEME_ERROR_NATIVE_CANNOT_OPEN, ErrorStackUtil.getCrashStack(e)));
                }
                return true;
            }
        });
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://shell_info/get", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                // Runs on the main thread, where the dialog must be built.
                HandlerProvider.getMainHandler().post(showRunnable);
                return true;
            }

            // Waits until an RNXActivity is on top, then shows GID and VID
            Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    // Re-posts itself every 500 ms until an RNXActivity is on top, so the dialog
                    // waits for that screen.
                    if (!(ActivityStackUtil.getCurrentTopActivity() instanceof RNXActivity)) {
                        HandlerProvider.getMainHandler().postDelayed(this, 500);
                        return;
                    }
                    final String gid = GidHelper.getInstance(ApplicationUtil.getContext())
                        .getGid();
                    String vid = GlobalEnv.getVid();
                    // The positive button copies the GID to the clipboard as plain text, and the
                    // negative one closes the dialog.
                    new AlertDialog.Builder(ActivityStackUtil
                        .getCurrentTopActivity(), com.facebook.rn30.react.R.style.Theme_ReactNative_AppCompat_Light)
                            .setTitle("Shell Info")
                            .setMessage(String.format(Locale.CHINA, "GID: %s\nVID: %s", gid, vid))
                            .setPositiveButton("复制GID", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ClipboardManager clipboardManager = (ClipboardManager) ApplicationUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(null, gid);
                                    clipboardManager.setPrimaryClip(clip);
                                }
                            }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            };
        });
    }

    /**
     * Emits the "rnx_internal_receiveScheme" device event with a map holding the URL and callback
     * id, for the JS side to match its request.
     */
    private static void sendToRN(ReactContext context, String schemeUrl, String callbackId) {
        WritableMap receiveParams = Arguments.createMap();
        receiveParams.putString("url", schemeUrl);
        receiveParams.putString("callbackId", callbackId);
        Log.e("Scheme", "给 JS 发送scheme消息: url=" + schemeUrl);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("rnx_internal_receiveScheme", receiveParams);
    }

    /**
     * Builds {errorCode, errorMessage}; if a put throws, the error is logged and the partly filled
     * object is still returned.
     */
    private static JSONObject errInfo(int code, String msg) {
        JSONObject errorInfo = new JSONObject();
        try {
            errorInfo.put("errorCode", code);
            errorInfo.put("errorMessage", msg);
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        return errorInfo;
    }

}
