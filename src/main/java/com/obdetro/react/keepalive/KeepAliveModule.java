/*
 * React Native bridge module that lets JavaScript start and stop keep-alive work through one
 * shared KeepAliveHelper and the KeepAliveRnxService. startKeepAlive resets its options to
 * defaults, fills them from the params map and the global environment, and builds the helper on
 * first use. It then starts KeepAliveRnxService with the shared mIntent and hands that same intent
 * to the helper as its recovery intent. The stop methods reuse or build the same helper, ask it to
 * stop for a project id and, for a full stop, queue a copy of mIntent marked IS_STOP that is sent
 * only when the app next comes to the foreground. Each step is logged through the SDK logger, and
 * most calls settle their promise with 0 or reject it with code "-1".
 */
package com.obdetro.react.keepalive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garronix.keep.alive.KeepAliveForegroundService;
import com.garronix.keep.alive.KeepAliveHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.globalheader.GlobalHeaderManager;
import com.obdetro.reswizard.core.ResWizard;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.AppStateUtil;

import java.util.List;
import java.util.Map;

/**
 * The name here and the TAG returned by getName are both "KeepAliveModule"; JavaScript finds the
 * module by that name, so change them together.
 */
@ReactModule(name = "KeepAliveModule")
public class KeepAliveModule extends ReactContextBaseJavaModule {
    private final static String TAG = "KeepAliveModule";

    /**
     * State kept between calls: startKeepAlive resets and refills these, the stop methods refresh
     * pid, gid, appVersion and isProduct, and startKeepAliveRnxService copies them into mIntent
     * extras.
     */
    private String pid;
    private String gid;
    private String projectId;
    private String bizVersion;
    private String appVersion;
    private boolean isProduct;
    private String deviceId;
    private String reportUrl;
    private String entryKey;
    private String wsUserId;
    private int intervalTime;
    private String coorType;

    private boolean enableBle;
    private boolean enableWifi;
    private boolean enableGps;
    private boolean enablePower;

    private String iBeaconFilter;
    private String wifiFilter;
    private String headerToken;
    private String headerDeviceId;
    /**
     * Intent to KeepAliveRnxService shared by start and stop; it is created once, so its identity
     * extras (uuid, pid, gid, app version, device id) keep the values from the call that created
     * it.
     */
    private Intent mIntent;

    /**
     * Built lazily by whichever of startKeepAlive, stopKeepAliveDelay or stopKeepAlive runs first,
     * then reused; setKeepAliveStopTime and updateHeaders do nothing while it is null.
     */
    private KeepAliveHelper mKeepAliveHelper;
    /**
     * Registered at most once by stopKeepAliveDelay; the null check keeps repeated calls from
     * adding duplicate listeners.
     */
    private AppStateUtil.AppState appStateListener;

    // Intent extra keys passed to KeepAliveRnxService
    public static String IS_STOP = "IS_STOP";
    public static String PROJECT_ID = "PROJECT_ID";
    public static String ENTRY_KEY = "ENTRY_KEY";
    public static String WS_USER_ID = "WS_USER_ID";
    public static String INTERVAL_TIME = "INTERVAL_TIME";
    public static String COOR_TYPE = "COOR_TYPE";
    public static String ENABLE_BLE = "ENABLE_BLE";
    public static String ENABLE_WIFI = "ENABLE_WIFI";
    public static String ENABLE_GPS = "ENABLE_GPS";
    public static String ENABLE_POWER = "ENABLE_POWER";
    public static String IBEACON_FILTER = "IBEACON_FILTER";
    public static String WIFI_FILTER = "WIFI_FILTER";
    public static String BIZ_VERSION = "BIZ_VERSION";
    public static String REPORT_URL = "REPORT_URL";

    /**
     * Keys read from the JavaScript params map in startKeepAlive; unlike the public constants
     * above, these are not intent extra names.
     */
    private final String KEY_REPORT_URL = "reportUrl";
    private final String KEY_INTERVAL_TIME = "intervalTime";
    private final String KEY_COOR_TYPE = "coorType";
    private final String KEY_ENTRY_KEY = "entryKey";
    private final String KEY_WS_USER_ID = "wsUserId";

    private final String KEY_ENABLE_BLE = "enableBle";
    private final String KEY_ENABLE_WIFI = "enableWifi";
    private final String KEY_ENABLE_GPS = "enableGps";
    private final String KEY_ENABLE_POWER = "enablePower";

    private final String KEY_IBEACON_FILTER = "iBeaconFilter";
    private final String KEY_WIFI_FILTER = "wifiFilter";


    public KeepAliveModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Runs only for the main project's module, and only when a matching service of this app is
        // already running; it then sends the clear-delay action to KeepAliveForegroundService.
        if (TextUtils.equals(RnxInitHelper.mainProjectId, reactContext.getProjectId()) && isServiceExisted(reactContext)) {
            Intent i = new Intent("android.intent.action.KeepAliveClearDelay");
            i.setClass(reactContext, KeepAliveForegroundService.class);
            i.setPackage(reactContext.getPackageName());
            reactContext.startService(i);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void startKeepAlive(ReadableMap params, final Promise promise) {
        Log.d(TAG, "startKeepAlive");
        pid = GlobalEnv.getPid();
        appVersion = GlobalEnv.getVid();
        isProduct = GlobalEnv.isProduct();
        deviceId = GlobalEnv.getEnvironment("deviceId");
        gid = GidHelper.getLocalGid();

        // Every option is reset before params are read, so a key left out now does not inherit its
        // value from an earlier call.
        reportUrl = "";
        entryKey = "unknown";
        wsUserId = "unknown";
        enableBle = false;
        enableWifi = false;
        enablePower = false;
        enableGps = false;
        // Example: params {enableGps: false, intervalTime: 60} leave intervalTime at 20 and
        // coorType at "bd09ll", because both keys are read only inside the enableGps branch.
        intervalTime = 20;
        coorType = LocationCoorType.bd09ll.getCoorType();
        projectId = "unknown";
        bizVersion = "unknown";
        iBeaconFilter = "";
        wifiFilter = "";
        try {
            StringBuilder msg = new StringBuilder("startKeepAlive");
            msg.append("\nprocessId: ").append(android.os.Process.myPid());
            if (params.hasKey(KEY_REPORT_URL)) {
                reportUrl = params.getString(KEY_REPORT_URL);
                msg.append("\nreportUrl: ").append(reportUrl);
            }
            if (params.hasKey(KEY_ENTRY_KEY)) {
                entryKey = params.getString(KEY_ENTRY_KEY);
                msg.append("\nentryKey: ").append(entryKey);
            }
            if (params.hasKey(KEY_WS_USER_ID)) {
                wsUserId = params.getString(KEY_WS_USER_ID);
                msg.append("\nwsUserId: ").append(wsUserId);
            }
            if (params.hasKey(KEY_ENABLE_BLE)) {
                enableBle = params.getBoolean(KEY_ENABLE_BLE);
                msg.append("\nenableBle: ").append(enableBle);
            }
            if (params.hasKey(KEY_ENABLE_WIFI)) {
                enableWifi = params.getBoolean(KEY_ENABLE_WIFI);
                msg.append("\nenableWifi: ").append(enableWifi);
            }
            if (params.hasKey(KEY_ENABLE_POWER)) {
                enablePower = params.getBoolean(KEY_ENABLE_POWER);
                msg.append("\nenablePower: ").append(enablePower);
            }
            if (params.hasKey(KEY_ENABLE_GPS)) {
                enableGps = params.getBoolean(KEY_ENABLE_GPS);
                msg.append("\nenableGps: ").append(enableGps);
            }
            if (enableGps) {//当启用GPS时，获取间隔时长和类型
                if (params.hasKey(KEY_INTERVAL_TIME)) {
                    intervalTime = params.getInt(KEY_INTERVAL_TIME);
                    msg.append("\nintervalTime: ").append(intervalTime);
                }
                if (params.hasKey(KEY_COOR_TYPE)) {
                    coorType = params.getString(KEY_COOR_TYPE);
                    msg.append("\ncoorType: ").append(coorType);
                }
            }

            if (params.hasKey(KEY_IBEACON_FILTER)) {
                iBeaconFilter = params.getString(KEY_IBEACON_FILTER);
                msg.append("\niBeaconFilter: ").append(iBeaconFilter);
            }

            if (params.hasKey(KEY_WIFI_FILTER)) {
                wifiFilter = params.getString(KEY_WIFI_FILTER);
                msg.append("\nwifiFilter: ").append(wifiFilter);
            }

            // projectId comes from the React context, not from params.
            projectId = getReactApplicationContext().getProjectId();
            msg.append("\nprojectId: ").append(projectId);

            // Package info is keyed by project id plus "_android", so "demo" looks up
            // "demo_android"; when none is found bizVersion stays "unknown".
            com.obdetro.reswizard.core.model.Package packageInfo = ResWizard.getInstance().getPackageInfo(projectId + "_android");
            if (packageInfo != null) {
                bizVersion = String.valueOf(packageInfo.version);
                msg.append("\nbizVersion: ").append(bizVersion);
            }

            msg.append("\nisProduct: ").append(isProduct);
            Log.d(TAG, reportUrl + "; isProduct=" + isProduct);

            // The helper is built once; later starts update only its project id and interval, so
            // builder options such as gid keep their first values.
            if (mKeepAliveHelper == null) {
                mKeepAliveHelper = new KeepAliveHelper.Builder(getReactApplicationContext())
                        .setPackageName(getReactApplicationContext().getPackageName())
                        .setClassName(KeepAliveRnxService.class.getCanonicalName())
                        .setServiceAction("com.obdetro.react.keepalive.KeepAliveRnxService")
                        .setProduct(GlobalEnv.isProduct())
                        .setProjectId(projectId)
                        .setIntervalTime(intervalTime)
                        .setWakeUpWhenDead(true)
                        .setGid(gid)
                        .build();
            } else {
                mKeepAliveHelper.setProjectId(projectId);
                mKeepAliveHelper.setIntervalTime(intervalTime);
            }

            // Device id and token are taken from the global request headers on each start, not
            // from params.
            mKeepAliveHelper.setDeviceId((String) GlobalHeaderManager.getInstance().getHeaders().get("deviceid"));
            mKeepAliveHelper.setToken((String) GlobalHeaderManager.getInstance().getHeaders().get("token"));

            msg.append("\nuuid: ").append(mKeepAliveHelper.uuid);
            // This must run before setRecoveryIntent: on the first start it is what creates
            // mIntent, which would otherwise be passed as null.
            startKeepAliveRnxService();
            mKeepAliveHelper.setRecoveryIntent(mIntent);

            Log.d(TAG, "startKeepAlive: projectId=" + projectId);
            boolean isSuccess = mKeepAliveHelper.startTryKeepAlive();
            if (isSuccess) {
                if (promise != null) {
                    promise.resolve(0);
                }
                msg.append("\nresult: ").append(true);
            } else {
                if (promise != null) {
                    promise.reject("-1", "参数错误: projectId action packageName className 不可为空!");
                }
                msg.append("\nresult: ").append(false);
            }
            com.evsafen.sdk.utils.Log.u(TAG, msg.toString());
        } catch (Exception e) {
            if (promise != null)
                promise.reject("-1", "参数错误" + e.getMessage());
            com.evsafen.sdk.utils.Log.u(TAG, ErrorStackUtil.getCrashStack(e));
        }
    }

    @ReactMethod
    public void setKeepAliveStopTime(String lastStopTime, final Promise promise) {
        Log.d(TAG, "setKeepAliveStopTime");
        if (mKeepAliveHelper != null) {
            // lastStopTime arrives from JavaScript as a string and is parsed as a decimal long, so
            // "120000" becomes 120000L; the stop time is recorded against the projectId field from
            // the last startKeepAlive.
            mKeepAliveHelper.setLastStopTime(Long.valueOf(lastStopTime));
            boolean isSuccess = mKeepAliveHelper.setKeepAliveStopTime(projectId);
            StringBuilder msg = new StringBuilder("setKeepAliveStopTime");
            msg.append("\nuuid: ").append(mKeepAliveHelper.uuid);
            msg.append("\nlastStopTime: ").append(lastStopTime);
            msg.append("\nresult: ").append(isSuccess);
            com.evsafen.sdk.utils.Log.u(TAG, msg.toString());
        }

        // The promise resolves with 0 even when no helper exists and nothing was recorded.
        if (promise != null) {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void stopKeepAliveDelay(int delayTime, final Promise promise) {
        Log.d(TAG, "stopKeepAliveDelay");
        StringBuilder msg = new StringBuilder("stopKeepAliveDelay");
        // Environment values are refreshed here because this may be the first call on the module,
        // before startKeepAlive has filled them.
        pid = GlobalEnv.getPid();
        gid = GidHelper.getLocalGid();
        appVersion = GlobalEnv.getVid();
        isProduct = GlobalEnv.isProduct();
        msg.append("\nisProduct: ").append(isProduct);
        // projectId here is the field set by the last startKeepAlive, whereas stopKeepAlive reads
        // it from the context.
        msg.append("\nprojectId: ").append(projectId);
        if (mKeepAliveHelper == null) {
            mKeepAliveHelper = new KeepAliveHelper.Builder(getReactApplicationContext())
                    .setPackageName(getReactApplicationContext().getPackageName())
                    .setClassName(KeepAliveRnxService.class.getCanonicalName())
                    .setServiceAction("com.obdetro.react.keepalive.KeepAliveRnxService")
                    .setProduct(GlobalEnv.isProduct())
                    .setProjectId(projectId)
                    .setWakeUpWhenDead(true)
                    .setGid(gid)
                    .build();
        }
        // The delay is set before stopTryKeepAlive so that the stop request uses it.
        mKeepAliveHelper.setDelayTime(delayTime);
        boolean isSuccess = mKeepAliveHelper.stopTryKeepAlive(projectId);
        msg.append("\nuuid: ").append(mKeepAliveHelper.uuid);
        msg.append("\nresult: ").append(isSuccess);
        com.evsafen.sdk.utils.Log.u(TAG, msg.toString());

        // The listener reads mKeepAliveHelper and projectId when each event fires, so it follows
        // later starts instead of the values at registration.
        if (null == appStateListener) {
            appStateListener = new AppStateUtil.AppState() {
                @Override
                public boolean onForeground() {
                    mKeepAliveHelper.resetStopDelay(projectId);
                    return false;
                }

                @Override
                public boolean onBackground() {
                    mKeepAliveHelper.restartStopDelay(projectId);
                    return false;
                }
            };
            AppStateUtil.addAppStateListener(appStateListener);
        }

        if (promise != null) {
            promise.resolve(0);
        }

    }

    @ReactMethod
    public void stopKeepAlive(final Promise promise) {
        // This local projectId shadows the field and comes from the current React context.
        String projectId = getReactApplicationContext().getProjectId();
        Log.d(TAG, "stopKeepAlive: projectId=" + projectId);
        StringBuilder msg = new StringBuilder("stopKeepAlive").append("\nprocessId: ").append(android.os.Process.myPid());
        pid = GlobalEnv.getPid();
        gid = GidHelper.getLocalGid();
        appVersion = GlobalEnv.getVid();
        isProduct = GlobalEnv.isProduct();
        msg.append("\nisProduct: ").append(isProduct);
        msg.append("\nprojectId: ").append(projectId);
        if (mKeepAliveHelper == null) {
            mKeepAliveHelper = new KeepAliveHelper.Builder(getReactApplicationContext())
                    .setPackageName(getReactApplicationContext().getPackageName())
                    .setClassName(KeepAliveRnxService.class.getCanonicalName())
                    .setServiceAction("com.obdetro.react.keepalive.KeepAliveRnxService")
                    .setProduct(GlobalEnv.isProduct())
                    .setProjectId(projectId)
                    .setWakeUpWhenDead(true)
                    .setGid(gid)
                    .build();
        }

        boolean isSuccess = mKeepAliveHelper.stopTryKeepAlive(projectId);
        msg.append("\nuuid: ").append(mKeepAliveHelper.uuid);
        msg.append("\nresult: ").append(isSuccess);
        com.evsafen.sdk.utils.Log.u(TAG, msg.toString());

        // Runs whatever isSuccess is, so the deferred stop intent is queued even when the helper
        // reports failure.
        stopKeepAliveRnxService(projectId);

        if (promise != null) {
            if (isSuccess) {
                promise.resolve(0);
            } else {
                promise.reject("-1", "参数错误: projectId 不可为空!");
            }
        }

    }

    @ReactMethod
    public void updateHeaders() {
        Log.d(TAG, "updateHeaders");
        // Both headers are stored in fields even when no helper exists, but they reach the helper
        // only if one does; no promise reports the result.
        headerToken = (String) GlobalHeaderManager.getInstance().getHeaders().get("token");
        headerDeviceId = (String) GlobalHeaderManager.getInstance().getHeaders().get("deviceid");
        if (mKeepAliveHelper != null) {
            boolean isSuccess = mKeepAliveHelper.updateHeaders(projectId, headerToken, headerDeviceId);
            StringBuilder msg = new StringBuilder("updateHeaders");
            msg.append("\nuuid: ").append(mKeepAliveHelper.uuid);
            msg.append("\nresult: ").append(isSuccess);
            com.evsafen.sdk.utils.Log.u(TAG, msg.toString());
        }
    }

    private void startKeepAliveRnxService() {
        Context mContext = getReactApplicationContext().getApplicationContext();
        // Identity extras are written only when the intent is first created; the per-start extras
        // below are rewritten on every call.
        if (mIntent == null) {
            mIntent = new Intent("com.obdetro.react.keepalive.KeepAliveRnxServiceHome");
            mIntent.setClass(mContext, KeepAliveRnxService.class);
            mIntent.setPackage(mContext.getPackageName());

            mIntent.putExtra("KEY_UUID", mKeepAliveHelper.uuid);
            mIntent.putExtra("KEY_IS_PRODUCT", isProduct);
            mIntent.putExtra("KEY_PID", pid);
            mIntent.putExtra("KEY_APP_VERSION", appVersion);
            mIntent.putExtra("KEY_GID", gid);
            mIntent.putExtra("KEY_DEVICE_ID", deviceId);
        }
        // IS_STOP is reset to false because stopKeepAliveRnxService sets it to true on this same
        // intent.
        mIntent.putExtra(IS_STOP, false);
        mIntent.putExtra(PROJECT_ID, projectId);
        mIntent.putExtra(REPORT_URL, reportUrl);
        // A non-positive interval is not written, so the shared intent keeps any INTERVAL_TIME an
        // earlier start put there.
        if (intervalTime > 0) {
            mIntent.putExtra(INTERVAL_TIME, intervalTime);
        }
        mIntent.putExtra(COOR_TYPE, coorType);
        mIntent.putExtra(ENTRY_KEY, entryKey);
        mIntent.putExtra(WS_USER_ID, wsUserId);
        mIntent.putExtra(BIZ_VERSION, bizVersion);

        mIntent.putExtra(IBEACON_FILTER, iBeaconFilter);
        mIntent.putExtra(WIFI_FILTER, wifiFilter);

        mIntent.putExtra(ENABLE_BLE, enableBle);
        mIntent.putExtra(ENABLE_WIFI, enableWifi);
        mIntent.putExtra(ENABLE_GPS, enableGps);
        mIntent.putExtra(ENABLE_POWER, enablePower);


        // Starting an already running service delivers this intent to its onStartCommand again,
        // which is how updated options reach it.
        mContext.startService(mIntent);
    }

    /**
     * Builds on the shared mIntent, but the listener sends a copy taken here, so each pending stop
     * keeps its own project id.
     */
    private void stopKeepAliveRnxService(String projectId) {
        final Context mContext = getReactApplicationContext().getApplicationContext();
        if (mIntent == null) {
            mIntent = new Intent("com.obdetro.react.keepalive.KeepAliveRnxServiceHome");
            mIntent.setClass(mContext, KeepAliveRnxService.class);
            mIntent.setPackage(mContext.getPackageName());

            mIntent.putExtra("KEY_UUID", mKeepAliveHelper.uuid);
            mIntent.putExtra("KEY_IS_PRODUCT", isProduct);
            mIntent.putExtra("KEY_PID", pid);
            mIntent.putExtra("KEY_APP_VERSION", appVersion);
            mIntent.putExtra("KEY_GID", gid);
            mIntent.putExtra("KEY_DEVICE_ID", deviceId);
        }
        // These extras also change the shared mIntent, which is why startKeepAliveRnxService
        // overwrites IS_STOP and PROJECT_ID.
        mIntent.putExtra(PROJECT_ID, projectId);
        mIntent.putExtra(KeepAliveModule.IS_STOP, true);
        final Intent stopIntent = new Intent(mIntent);
        // The stop intent is delivered once the app comes to the foreground
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                mContext.startService(stopIntent);
                return true;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        }, true);
    }

    @ReactMethod
    public void stopAllKeepAlive(Promise promise) {
        // If the ":alive" process is not running, the promise resolves "succ" and nothing is
        // stopped; without an ActivityManager or package name the check is skipped and the full
        // stop runs.
        ActivityManager am = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isKeepAliveRunning = false;
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            String packageName = getReactApplicationContext().getPackageName();
            if (packageName != null) {
                // Example: package "com.example.app" gives "com.example.app:alive", matched
                // ignoring case.
                String aliveProcessName = packageName + ":alive";
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo.processName.equalsIgnoreCase(aliveProcessName)) {
                        isKeepAliveRunning = true;
                    }
                }
                if (!isKeepAliveRunning) {
                    promise.resolve("succ");
                    return;
                }
            }
        }
        // stopKeepAlive settles the promise for the current project; the loop below stops every
        // other loaded package without reporting.
        stopKeepAlive(promise);
        String projectId = getReactApplicationContext().getProjectId();
        Map allLoadedPackage = ResWizard.getInstance().getAllLoadedPackage();
        if (allLoadedPackage != null && !allLoadedPackage.isEmpty()) {
            String[] keys = (String[]) allLoadedPackage.keySet().toArray(new String[0]);
            for (String key : keys) {
                // Keys look like "demo_android", giving the sub-project id "demo"; the current
                // project is skipped because stopKeepAlive already stopped it.
                String subProjectId = key.replace("_android", "");
                if (!projectId.equals(subProjectId)) {
                    mKeepAliveHelper.stopTryKeepAlive(subProjectId);
                    stopKeepAliveRnxService(subProjectId);
                }
            }
        }
    }


    private boolean isServiceExisted(ReactApplicationContext context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report; only services
        // with this app's uid and exactly this class name count.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        int myUid = android.os.Process.myUid();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (runningServiceInfo.uid == myUid && runningServiceInfo.service.getClassName().equals("android.intent.action.KeepAliveStopDelayService")) {
                return true;
            }
        }
        return false;
    }
}
