/*
 * Sets up the app process: secondary processes only run the base application setup, while the main
 * process also configures the native IM SDK, push listeners, config-driven settings, auto-login
 * and, on shop PDA devices, screen rescaling and device id headers. onCreate fixes the order:
 * bridge handler and downgrade check, then super.onCreate, then PDA setup, then init, then the
 * background exit rule. Static helpers keep started activities in a SparseArray keyed by ids that
 * only increase. Config center listeners keep the request-host log flag and the native SDK config
 * current after startup.
 */
package com.garronix.im.btalk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.presenter.impl.GarronixLoginPresenter;
import com.garronix.im.base.presenter.impl.SystemPresenter;
import com.garronix.im.base.presenter.listener.ScreenshotListener;
import com.garronix.im.base.presenter.views.ILoginView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MemoryCache;
import com.garronix.im.base.util.PushBinder;
import com.garronix.im.base.util.ScreenshotObserver;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.im.btalk.broadcastreceivers.ConnectionStateReceiver;
import com.garronix.im.btalk.push.MiPushLogReporterReciver;
import com.garronix.im.btalk.push.MiPushMessageReceiver;
import com.garronix.im.btalk.push.MiPushVChatMessageReceiver;
import com.garronix.im.btalk.trtc.AVChatSuspendImpl;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.DebugButtonUtil;
import com.garronix.im.btalk.util.SchemeUtil;
import com.garronix.im.btalk.util.SearchEngine;
import com.garronix.im.common.CommonConfig;
import com.garronix.pushcenter.LogInterceptor;
import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.MessageCenter;
import com.garronix.shop.JustShopForegroundService;
import com.facebook.rn30.react.uimanager.DisplayMetricsHolder;
import com.facebook.rn30.react.uimanager.UIManagerModuleConstants;
import com.obdetro.debugbutton.config.ConfigLoadingListener;
import com.obdetro.react.init.RNPageStack;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.SdkInitHelper;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.okhttp3.OkHttpClientFactory;
import com.evsafen.sdk.publish.PublishCommandHelper;
import com.evsafen.sdk.tinker.BaseApplication;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.ClearApplicatonDataUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.ProcessUtils;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.sdk.utils.udid.UdidUtils;
import com.evsafen.sdk.wake_up.WakeupManager;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BtalkApplication extends BtalkBaseApplication {

    private static final String TAG = BtalkApplication.class.getName();
    /**
     * Wall-clock millis taken at the very start of onCreate, before the process check, so it is
     * set in every process; 0 until then.
     */
    public static long sAppLaunchTime = 0;
    /**
     * Keyed by the ids putActivity hands out; entries leave only through removeActivity, so
     * callers must keep and return the id they were given.
     */
    private static SparseArray<Activity> startedActivities = new SparseArray<>();
    /**
     * Next id for putActivity; it starts at 0 and only grows, so an id is not handed out twice
     * within one process.
     */
    private static volatile int currActivityId = 0;
    /**
     * Read by the request interceptor in reportRequestHosts on every request; hosts are logged
     * only while it equals "enable", ignoring case.
     */
    private String enableRequestHostLog = "enable";
    /**
     * 接口回调
     */
    private ILoginView loginView = new ILoginView() {
        @Override
        public String getPrenum() {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getSyntheticDeviceID() {
            return null;
        }

        @Override
        public void setLoginResult(int success, int erroType, String reason) {
            LogUtil.d(TAG, "success:" + success + ", errCode:" + erroType + ", errMsg:" + reason);
        }
    };

    //撤回时间限制
    public static long mRevokeDelayTime = 120 * 1000;

    @Override
    public void onCreate() {
        // Recorded before the main-process check so every process gets a launch time.
        sAppLaunchTime = System.currentTimeMillis();

        // In secondary processes only the base setup runs; all IM, push and UI setup below is
        // main-process only.
        if (!isInMainProcess()) {
            super.onCreate();
            return;
        }

        registerHandler();

        // Runs before super.onCreate, so a detected downgrade wipes stored data before the base
        // setup starts.
        if (ShopDeviceUtil.isShopPDADevice()) {
            downLevelCheck(this);
        }

        RNXMonitor.App.begin();

        // Both flags are true only on shop PDA devices and are set before super.onCreate, so they
        // are in place when it runs.
        PublishCommandHelper.confirmEnable = ShopDeviceUtil.isShopPDADevice();
        SdkInitHelper.sStorageMonitorConfirm = ShopDeviceUtil.isShopPDADevice();

        super.onCreate();
        SchemeUtil.addSchemeInterceptor();

        RNXMonitor.App.end(this);


        QUtil.traceBegin("btalk_init");
        // PDA setup runs before init, so the rescaled metrics, the udid environment value and the
        // udid request header already exist when init starts the SDK.
        initPDA();
        Log.d(TAG, "application onCreate");
        init();
        Log.d(TAG, "onCreate");

        TRTCManger.getInstance().init(new AVChatSuspendImpl(),
                JumpVChatActivityImpl.getInstance());
        QUtil.traceEnd();
        // Registers the rule that may exit the process when it goes to the background; see
        // checkOrKillMyself.
        checkOrKillMyself();

        SchemeUtil.reflectInitWoquSdk(this);
    }

    /**
     * Reads the log flag once, refreshes it on each config change, and wraps the shared OkHttp
     * client with an interceptor that logs each request host and then passes the request on
     * unchanged.
     */
    private void reportRequestHosts() {
        enableRequestHostLog = ConfigCenter.getInstance().getStringConfig("enableRequestHostLog", "enable");
        ConfigCenter.getInstance().registConfigChangeListener(new ConfigCenter.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                enableRequestHostLog = ConfigCenter.getInstance().getStringConfig("enableRequestHostLog", "enable");
            }
        });

        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClientFactory() {
            @Override
            public OkHttpClient replace(OkHttpClient.Builder builder) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The field is read at request time, so a config change affects later
                        // requests without rebuilding the client.
                        if ("enable".equalsIgnoreCase(enableRequestHostLog)) {
                            if (chain.request().url() != null) {
                                Log.u("okhttp_request_host", chain.request().url().host());
                            }
                        }
                        return chain.proceed(chain.request());
                    }
                });
                return builder.build();
            }
        });
    }


    /**
     * Answers bridge requests for "com.sharp.main.request.wconfig" with the config-center JSON
     * stored under the request's "key"; a request without "key" gets no response at all.
     */
    private void registerHandler() {
        RnxBridgeManager.getInstance().registerHandler("com.sharp.main.request.wconfig", new RnxBridgeManager.RequestHandler() {
            @Override
            public void onRequest(String s, JSONObject jsonObject, RnxBridgeManager.Responser responser) throws JSONException {
                if (jsonObject.has("key")) {
                    JSONObject result = ConfigCenter.getInstance().getJsonObjectConfig(jsonObject.getString("key"));
                    responser.response(result);
                }
            }
        });
    }

    /**
     * 降版本检查
     *
     * @param application
     */
    private void downLevelCheck(final Application application) {
        // A missing key reads as Integer.MIN_VALUE, so a first install is never taken for a
        // downgrade.
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(application);
        final int last_version_code = shared.getInt("last_version_code", Integer.MIN_VALUE);

        int currentVersionCode = 283;

        // Example: stored 290 and current 283 takes this branch, wipes internal and external data
        // and logs "from:290 to:283"; stored 283, 280 or nothing just records 283.
        if (last_version_code > currentVersionCode) {
            //降版本，清除数据
            ClearApplicatonDataUtil.cleanInternalData(application);
            ClearApplicatonDataUtil.cleanExternalData(application, null);

            // Written after the wipe so the next launch reads 283 and does not wipe again.
            shared.edit().putInt("last_version_code", currentVersionCode).apply();

            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.u("com.pda.down.level", String.format("from:%d to:%d", last_version_code, 283));
                }
            });
        } else {
            //正常升级、或者首次安装
            shared.edit().putInt("last_version_code", currentVersionCode).apply();
        }
    }

    /**
     * Rescales the density so the screen width equals 375 dp, pushes those metrics into both React
     * DisplayMetricsHolder classes, sends JS a fixed 750-pixel-wide, density-2 layout, and returns
     * the scale. Example: 1080 px wide at density 3.0 gives rawDp 360 and scale about 1.0417;
     * density becomes 2.88, so 1080 / 2.88 = 375 dp.
     */
    private float handleScreenResize() {

        // 参考宽度, 动态计算scale
        final float refitWidth = 375.0f;

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float rawDp = ((float) dm.widthPixels) / dm.density;
        final float scale = refitWidth / rawDp;

        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(this);

        // 修改DisplayMetricsHolder的值
        DisplayMetrics screenDisplayMetrics = DisplayMetricsHolder.getScreenDisplayMetrics();
        // Changes go into copies made with setTo, so the metrics objects first held by the holder
        // are not altered.
        DisplayMetrics newScreenDisplayMetrics = new DisplayMetrics();
        newScreenDisplayMetrics.setTo(screenDisplayMetrics);

        DisplayMetrics windowDisplayMetrics = DisplayMetricsHolder.getWindowDisplayMetrics();
        DisplayMetrics newWindowDisplayMetrics = new DisplayMetrics();
        newWindowDisplayMetrics.setTo(windowDisplayMetrics);

        newWindowDisplayMetrics.density /= scale;
        newWindowDisplayMetrics.scaledDensity = newWindowDisplayMetrics.density;

        newScreenDisplayMetrics.density = newWindowDisplayMetrics.density;
        newScreenDisplayMetrics.scaledDensity = newWindowDisplayMetrics.density;

        // densityDpi is an int, so this compound division truncates: 480 / 1.0417 gives 460.
        newWindowDisplayMetrics.densityDpi /= scale;
        newScreenDisplayMetrics.densityDpi = newWindowDisplayMetrics.densityDpi;


        DisplayMetricsHolder.setScreenDisplayMetrics(newScreenDisplayMetrics);
        DisplayMetricsHolder.setWindowDisplayMetrics(newWindowDisplayMetrics);
        com.facebook.react.uimanager.DisplayMetricsHolder.setScreenDisplayMetrics(newScreenDisplayMetrics);
        com.facebook.react.uimanager.DisplayMetricsHolder.setWindowDisplayMetrics(newWindowDisplayMetrics);

        Log.d(TAG, "RawDp = " + rawDp + " scale=" + scale);

        // 替换为双vw: 宽 750, 固定密度2.0
        DisplayMetrics jsScreenDisplayMetrics = new DisplayMetrics();
        // The JS copies start from the original metrics, so heightPixels is still the raw pixel
        // height. Example: 2340 px at the new density 2.88 is about 812.5 dp, doubled to 1625.
        jsScreenDisplayMetrics.setTo(screenDisplayMetrics);
        jsScreenDisplayMetrics.widthPixels = 750;
        jsScreenDisplayMetrics.heightPixels = (int) (jsScreenDisplayMetrics.heightPixels / newWindowDisplayMetrics.density * 2);
        jsScreenDisplayMetrics.density = 2;
        jsScreenDisplayMetrics.scaledDensity = 2;

        DisplayMetrics jsWindowDisplayMetrics = new DisplayMetrics();
        jsWindowDisplayMetrics.setTo(windowDisplayMetrics);
        jsWindowDisplayMetrics.widthPixels = 750;
        jsWindowDisplayMetrics.heightPixels = (int) (jsWindowDisplayMetrics.heightPixels / newWindowDisplayMetrics.density * 2);
        jsWindowDisplayMetrics.density = 2;
        jsWindowDisplayMetrics.scaledDensity = 2;

        Log.d(TAG, "Send pixel to js: screenDisplayMetrics" + jsScreenDisplayMetrics);
        Log.d(TAG, "Send pixel to js: windowDisplayMetrics" + jsWindowDisplayMetrics);

        UIManagerModuleConstants.replaceJSUIConstants(jsScreenDisplayMetrics, jsWindowDisplayMetrics);

        return scale;
    }

    /**
     * Calls finish on each registered activity; the entries stay in the array until removeActivity
     * is called for them.
     */
    public static void finishAllActivity() {
        for (int i = 0; i < startedActivities.size(); i++) {
            startedActivities.valueAt(i).finish();
        }
    }

    /**
     * Stores the activity under the current id, returns that id and then advances it, so the first
     * call returns 0 and the next 1.
     */
    public static int putActivity(Activity activity) {
        startedActivities.put(currActivityId, activity);
        Log.d(TAG, "-----" + activity.getPackageName() + "-------" + currActivityId);
        return currActivityId++;
    }

    public static void removeActivity(int activityId) {
        startedActivities.remove(activityId);
    }

    /**
     * SparseArray keeps keys sorted, so valueAt(size - 1) is the most recently registered activity
     * still present. With nothing registered this falls to get(0), which returns null for a
     * missing key.
     */
    public static Activity getTopActivity() {
        if (currActivityId > 0 && startedActivities.size() > 0) {
            Log.d(TAG, "-----" + startedActivities.valueAt(startedActivities.size() - 1).getPackageName() + "-------" + currActivityId);
            return startedActivities.valueAt(startedActivities.size() - 1);
        }
        return startedActivities.get(0);
    }

    /**
     * Secondary processes skip even the base handler; the main process also empties the intern
     * cache and the memory cache.
     */
    @Override
    public void onLowMemory() {
        if (!isInMainProcess()) {
            return;
        }

        super.onLowMemory();

        InternDatas.cache.evictAll();
        MemoryCache.emptyCache();
    }

    @Override
    public void onTerminate() {
        if (!isInMainProcess()) {
            return;
        }

        // Finishes registered activities after the base handler, and only in the main process.
        super.onTerminate();
        finishAllActivity();
    }

    /**
     * Configures globals, push, logging and the native SDK in the order they depend on each other:
     * CommonConfig values before BtalkIMApp reads them, DB path and udid before initSdk, and the
     * SDK before config and login work start.
     */
    private void init() {
        CommonConfig.DEFAULT_GRAVATAR = R.drawable.atom_ui_default_gravatar;
        CommonConfig.SYS_ICON = R.drawable.atom_ui_rbt_system;
        CommonConfig.DEFAULT_NEW_MSG = R.raw.atom_ui_new_msg;
        CommonConfig.DEFAULT_GROUP = R.drawable.atom_ui_ic_my_chatroom;
        CommonConfig.mainhandler = new Handler(Looper.getMainLooper());
        CommonConfig.globalContext = this;
        CommonConfig.isDebug = false;
        CommonConfig.versionCode = 283;
        CommonConfig.versionName = "7.5.2";
        CommonConfig.schema = "btalkaphone";
        BtalkIMApp.getBtalkIMApp().setVersion(CommonConfig.versionCode);
        BtalkIMApp.getBtalkIMApp().setVersionName(CommonConfig.versionName);
        BtalkIMApp.getBtalkIMApp().registerContext(this);
        BtalkIMApp.getBtalkIMApp().setIsDebug(CommonConfig.isDebug);
        registerNetworkReceiver(this);
        PushBinder.getInstance().autoBindPush();
        registeMipush();
        // The level is chosen by environment: product, beta, otherwise; the number goes unchanged
        // to the native log setup.
        int logLevel;
        String logPath = FileUtils.getLocalLogPath(this);
        if (GlobalEnv.isProduct()) {
            logLevel = 1;
        } else if (GlobalEnv.isBeta()) {
            logLevel = 17;
        } else {
            logLevel = 273;
        }
        Log.d(TAG, "initLogConfig logLevel:" + logLevel + ", localLogPath:" + logPath);
        BJniUtil.initLogConfig(logLevel, logPath);

        final int sdkInitThreadSize = 4;
        BJniUtil.initSdkThreadPool(sdkInitThreadSize);
        // App-private "sdkdb" directory, shared by the search engine and the native SDK as their
        // database path.
        String objPath = getDir("sdkdb", MODE_PRIVATE).toString();
        String dbPath = String.format(Locale.US, objPath);
        LogUtil.d(TAG, "db path:" + dbPath);
        // On PDA devices the SDK gets the device udid before initSdk is called.
        if (ShopDeviceUtil.isShopPDADevice()) {
            BJniUtil.setUdid(UdidUtils.getInstance().getUdid());
        }

        SearchEngine.getInstance().init(dbPath, this);
        // 设置DB路径
        BJniUtil.setDBPath(dbPath);
        Log.d(TAG, "host_" + Constants.Config.PUB_NET_XMPP_Host);
        Log.d(TAG, "vid_" + GlobalEnv.getVid());
        Log.d(TAG, "port_" + Constants.Config.PUBLIC_XMPP_PORT);
        BJniUtil.initSdk(Constants.Config.PUB_NET_XMPP_Host,
                Constants.Config.PUBLIC_XMPP_PORT, "Android_BTALK", GlobalEnv.getVid(), GlobalEnv.getPid());
        BJniUtil.initHeartBeat(20, 2, 5, 2);

        // The gid arrives by callback; the log collector is added inside it, so only logs built
        // after the gid exists carry pid, gid and deviceId.
        GidHelper.getInstance(ApplicationUtil.getApplication()).getGid(new GidHelper.Callback() {
            @Override
            public void onResult(final String gid) {
                BJniUtil.setGid(gid);
                UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                    @Override
                    public void addNativeKV(JSONObject jsonObject) {
                        try {
                            jsonObject.put("pid", GlobalEnv.getPid());
                            jsonObject.put("gid", gid);
                            jsonObject.put("deviceId", DeviceInfoUtils.getSyntheticDeviceID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Sends the "im_sdk" config to the native SDK whenever config changes; a null config sends
        // nothing, and the SDK's reply is ignored.
        ConfigCenter.ConfigChangeListener configChangeListener = () -> {
            JSONObject configJsonObject = ConfigCenter.getInstance().getJsonObjectConfig("im_sdk");
            if (configJsonObject != null) {
                BJniUtil.BTSdkRequest(0, "setWConfig", configJsonObject.toString(), (success, errCode, data) -> {

                });
            }
        };
        ConfigCenter.getInstance().registConfigChangeListener(configChangeListener);
        // Called once by hand so the config already present at startup reaches the SDK without
        // waiting for a change.
        configChangeListener.onConfigChange();
        final JSONObject jsonObject = ConfigCenter.getInstance().getJsonObjectConfig("app_config");
        if (null != jsonObject && jsonObject.has("revoke_limit")) {
            try {
                // revoke_limit is in minutes. Example: 5 gives 300000 ms and replaces the default;
                // 1 gives 60000, which is at most 120000, so the current value stays.
                long tempTime = 60 * 1000 * jsonObject.getLong("revoke_limit");
                mRevokeDelayTime = tempTime <= 120 * 1000L ? mRevokeDelayTime : tempTime;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Auto-login starts only after the debug-button config loads; on failure nothing is done,
        // so that launch does not log in automatically.
        DebugButtonUtil.registerButton(new ConfigLoadingListener() {
            @Override
            public void onSuccess() {
                DebugButtonUtil.initSdkServerConfig();
                final GarronixLoginPresenter mPresenter = new GarronixLoginPresenter();
                SystemPresenter systemPresenter = new SystemPresenter();
                // Preferences load before the presenter is created and autoLogin runs on a new
                // thread.
                systemPresenter.loadPreference(BtalkApplication.this, false);
                mPresenter.setLoginView(loginView);
                Log.d(TAG, "autoLogin");
                HandlerProvider.newThreadRun(mPresenter::autoLogin);
            }

            @Override
            public void onFailure(String s) {
            }
        });

        DebugButtonUtil.addButtonChangeListener();

        ScreenshotObserver.getInstance().init(getContentResolver());
        ScreenshotObserver.getInstance().registerScreenshotListener(new ScreenshotListener(this));
    }

    /**
     * On PDA devices: tags the environment, rescales the screen, adds udid and sn log fields (both
     * the udid), posts the memory check to the main handler and adds a udid header to every OkHttp
     * request. On any other device it only disables WakeupManager.
     */
    private void initPDA() {
        if (ShopDeviceUtil.isShopPDADevice()) {
            GlobalEnv.setEnvironment("DeviceType", "PDA");

            float scale = handleScreenResize();

            GlobalEnv.setEnvironment("Scale", Float.toString(scale));

            UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                @Override
                public void addNativeKV(JSONObject jsonObject) {
                    try {
                        jsonObject.put("udid", UdidUtils.getInstance().getUdid());
                        jsonObject.put("sn", UdidUtils.getInstance().getUdid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    JustShopForegroundService.startSelfMemoryCheck();
                }
            });

            OkHttpClientProvider.replaceOkHttpClient(new OkHttpClientFactory() {
                @Override
                public OkHttpClient replace(OkHttpClient.Builder builder) {
                    return builder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // A request that already has a udid header passes unchanged, so the
                            // header is never added twice.
                            if (request.header("udid") != null) {
                                return chain.proceed(request);
                            } else {
                                return chain.proceed(request.newBuilder().addHeader("udid", UdidUtils.getInstance().getUdid()).build());
                            }
                        }
                    }).build();
                }
            });

            GlobalEnv.setEnvironment("UDID", UdidUtils.getInstance().getUdid());
        } else {
            WakeupManager.disable();
        }
    }

    /**
     * Registers on the application context; any failure, even an Error, is swallowed so startup
     * continues without the receiver.
     */
    private void registerNetworkReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addCategory("android.intent.category.DEFAULT");
            ConnectionStateReceiver mNetWorkReceiver = new ConnectionStateReceiver();
            context.getApplicationContext().registerReceiver(mNetWorkReceiver, filter);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Adds three push listeners and a log interceptor that handles only the "MI_PUSH" channel.
     */
    private void registeMipush() {
        MessageCenter.getInstance().addPushListener(new MiPushMessageReceiver());
        MessageCenter.getInstance().addPushListener(new MiPushVChatMessageReceiver());
        MessageCenter.getInstance().addPushListener(new MiPushLogReporterReciver());
        MessageCenter.getInstance().addLogInterceptor(new LogInterceptor() {
            @Override
            public boolean interceptor(int type, String channel, Message message) {
                // Returns true for this channel and false for every other one; types other than 1
                // to 3 get an empty prefix.
                if ("MI_PUSH".equals(channel)) {
                    String prefix = "";
                    switch (type) {
                        case 1:
                            prefix = "notifyReceiveMessage:";
                            break;
                        case 2:
                            prefix = "notifyMessageArrive:";
                            break;
                        case 3:
                            prefix = "notifyMessageClicked:";
                            break;
                    }
                    // A null description becomes empty, so the trimming below never sees null.
                    String description = StringUtils.nullToEmpty(message.getDescription());

                    // 只保留第一个冒号之后的内容
                    if (description.contains(":") && description.indexOf(":") < description.length() - 1) {
                        description = description.substring(description.indexOf(":") + 1);
                    }

                    description = description.length() > 2 ? description.substring(0, 2) : description;
                    Log.u("MessageCenter", prefix + " id: " + message.getMessageId() + " description: " + description);
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isInMainProcess() {
        return ProcessUtils.isInMainProcess(this);
    }

    @Override
    public void onTrimMemory(int level) {
        if (!isInMainProcess()) {
            return;
        }

        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * With a top activity present the start goes through it; otherwise FLAG_ACTIVITY_NEW_TASK is
     * added, since Android needs it to start an activity from a non-Activity context.
     */
    @Override
    public void startActivity(Intent intent) {
        if (ActivityStackUtil.getCurrentTopActivity() != null) {
            ActivityStackUtil.getCurrentTopActivity().startActivity(intent);
        } else {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            super.startActivity(intent);
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On each move to the background, once the process has run two hours since
     * BaseApplication.sInitBootTime, it exits if no RN page is open or the top page is the main
     * project's "Home". Both callbacks always return false.
     */
    private void checkOrKillMyself() {
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            // 7,200,000 ms, two hours, compared against elapsedRealtime, which keeps counting
            // during deep sleep.
            private final int MAX_USE_DURATION = 60 * 60 * 1000 * 2;
            private final int MAX_BG_DURATION = 60 * 30 * 1000;
            // 成对存放: projectId, 页面名
            private final String[] WRITE_LIST = {
                    RnxInitHelper.mainProjectId, "Home",
            };
            // Ends the whole process with status 0; it runs on the main handler.
            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.u(TAG, "killMyself");
                    System.exit(0);
                }
            };

            @Override
            public boolean onBackground() {
                Log.i(TAG, "onBackground");
                // Example: launched 90 minutes ago gives 5,400,000 ms, under the limit, so nothing
                // happens.
                if (SystemClock.elapsedRealtime() - BaseApplication.sInitBootTime < MAX_USE_DURATION) {
                    return false;
                }
                Log.i(TAG, "overTime");
                List<RNPageStack.PageItem> pages = RNPageStack.inst().getAllPages();
                if (pages.isEmpty()) {
                    killMyself(0);
                    return false;
                }
                Log.i(TAG, "hasPageName");
                // The last page in the list is taken as the top one.
                RNPageStack.PageItem top = pages.get(pages.size() - 1);
                // WRITE_LIST holds projectId and page name pairs, so it steps by two and reads i
                // and i + 1.
                for (int i = 0; i < WRITE_LIST.length; i += 2) {
                    String projectId = WRITE_LIST[i];
                    String pageName = WRITE_LIST[i + 1];
                    if (projectId.equals(top.projectId) && pageName.equals(top.name)) {
                        killMyself(0);
                        return false;
                    }
                }

                return false;
            }

            @Override
            public boolean onForeground() {
                Log.i(TAG, "onForeground");
                return false;
            }

            // Pending exits are removed before posting, so at most one is queued; a delay of 0
            // runs it on the next main-loop pass.
            private void killMyself(long delay) {
                HandlerProvider.getMainHandler().removeCallbacks(runnable);
                HandlerProvider.getMainHandler().postDelayed(runnable, delay);
            }
        });
    }

}
