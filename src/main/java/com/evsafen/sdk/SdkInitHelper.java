/*
 * Runs the SDK startup sequence when the application is created, steered by public static flags
 * that must be assigned before init runs. Core utilities are set up first: the application holder,
 * MMKV storage, certificate fingerprints, activity tracking and shared preferences. Next the
 * shared OkHttp client is rebuilt, with optional client-certificate TLS, HTTP DNS, network logging
 * and the UE log interceptor. After that the log implementation is chosen and UE logging starts
 * with collectors for session, BSSID and recovery data. Storage monitoring, page recording, a
 * connectivity receiver and an uncaught-exception session tag are registered last.
 */
package com.evsafen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.errors.UncaughtExceptionManager;
import com.evsafen.sdk.network.ClientAuthenticationSocketFactory;
import com.evsafen.sdk.network.HttpDns;
import com.evsafen.sdk.network.LazySSLSocketFactory;
import com.evsafen.sdk.network.NetBroadcastReceiver;
import com.evsafen.sdk.network.NetworkManager;
import com.evsafen.sdk.network.NetworkMonitorInterceptor;
import com.evsafen.sdk.network.OkHttpEventListener;
import com.evsafen.sdk.network.TrafficControlGlobalInterceptor;
import com.evsafen.sdk.network.UELogInterceptor;
import com.evsafen.sdk.network.EvsafenDns;
import com.evsafen.sdk.okhttp3.OkHttpClientFactory;
import com.evsafen.sdk.recovery.RecoveryModelManager;
import com.evsafen.sdk.tool.AppFirstLaunchRecorder;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.tool.StorageMonitorManager;
import com.evsafen.sdk.uelog.SessionManager;
import com.evsafen.sdk.uelog.UELogCompat;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ActivityStackInitHelper;
import com.evsafen.sdk.utils.AppConfigUpdater;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.LogShopImpl;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.SharedPreferenceUtil;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.internal.Util;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitHelper {
    public static final String TAG = "SdkInitHelper";
    public static final int XN = 2;

    /**
     * Must be "Default" or "Shop" when init runs; any other value makes init throw
     * IllegalStateException.
     */
    public static String sLogImpl;

    public static boolean sEnableGlobalTrafficControl;

    /**
     * When true, the rebuilt client uses a lazily built client-certificate SSL factory, and config
     * updating is chained after that factory's warm-up.
     */
    public static boolean sEnableClientAuthentication = false;

    /**
     * When true, the UE log collector leaves out the bssid key.
     */
    public static boolean sJSRequestPermission;

    public static long sUELogSendTimeInterval;

    public static boolean sLocalLogEnableCompression;

    public static boolean sLocalLogEnableEncryption;

    public static String sUELogReleaseRemoteUrl;

    /**
     * Consulted only when sEnableNetworkDetailLog is false, because the detail event listener
     * takes precedence.
     */
    public static boolean sEnableNetworkWMonitorLog = false;

    public static boolean sEnableNetworkDetailLog = false;

    /**
     * Read inside the OkHttp replace callback. When true, HttpDns is initialized with
     * sHttpDnsWaitMs and installed as the client's DNS.
     */
    public static boolean sHttpDnsEnable;

    public static void setHttpDnsEnable(boolean httpDnsEnable) {
        sHttpDnsEnable = httpDnsEnable;
    }

    public static int sHttpDnsWaitMs;

    public static String sHttpDnsAppKey;

    public static String sHttpDnsId;

    public static String sHttpDnsKey;

    public static int sHttpDnsLogPercent;

    public static int sLogCrDirSize;

    public static String sLogCrType;

    public static boolean sEnableUpdateConfig;

    public static boolean sEnableRecoveryModel;

    public static boolean sEnableJSLog;

    public static boolean sEnableStorageMonitor;

    /**
     * Defaults to true, so sEnableStorageMonitor alone gates storage monitoring unless this flag
     * is cleared.
     */
    public static boolean sStorageMonitorConfirm = true;

    // 服务端证书 SHA256 指纹
    public static final String[] SERVER_CRTS = {
        "2189a35f6c0efbb747456cf2e0c974787ed343d122584bf4efff97d2900c0a3f",
        "b696fbac9abab498fe419196a089715f8572432a9168d424f440166b7972649c",
    };

    @OnApplicationCreate
    public static void init(final Application application) {
        Log.i("OnApplicationCreate",
            String.format("SdkInitHelper: TRAFFIC_CONTROL=%s CLIENT_AUTHENTICATION=%s LOG=%s UELOG=%s",
                sEnableGlobalTrafficControl, sEnableClientAuthentication, sLogImpl,
                sEnableJSLog));
        // Stored before anything else; BigImageViewerManager reads it back through
        // ApplicationUtil.getApplication().
        ApplicationUtil.init(application);
        MMKV.initialize(application);
        // The fingerprints are registered before the OkHttp client is rebuilt, so they are in
        // place before any client-authentication SSL factory can be created.
        ClientAuthenticationSocketFactory.setSHA256Trust(SERVER_CRTS);
        Context context = application.getApplicationContext();
        AppStateUtil.init(application);
        application.registerActivityLifecycleCallbacks(ActivityStackInitHelper.init());

        SharedPreferenceUtil.init(application);

        // Queued through QUtil.shadowRun instead of running inline. The returned value is
        // discarded; only the side effect of computing and storing the first-launch state matters.
        QUtil.shadowRun(new Runnable() {
            @Override
            public void run() {
                //这里，应用第一启动，会计算和存储。
                AppFirstLaunchRecorder.isAppFirstLaunch();

            }
        }, "AppFirstLaunchRecorder");

        if (sEnableGlobalTrafficControl) {
            TrafficControlGlobalInterceptor.init();
        }
        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClientFactory() {
            @Override
            public OkHttpClient replace(OkHttpClient.Builder builder) {
                if (sEnableClientAuthentication) {
                    // Takes the SSL factory of the client the provider currently returns. It is
                    // wrapped together with a Callable that builds the client-certificate factory
                    // on demand.
                    SSLSocketFactory originalSSLSocketFactory = OkHttpClientProvider.getOkHttpClient()
                        .sslSocketFactory();
                    final LazySSLSocketFactory factory = new LazySSLSocketFactory(originalSSLSocketFactory,
                        new Callable<SSLSocketFactory>() {
                            @Override
                            public SSLSocketFactory call() throws Exception {
                                return ClientAuthenticationSocketFactory
                                    .createClientAuthenticationSSLSocketFactory();
                            }
                        });
                    // The trust manager OkHttp's own client uses (read from the factory on a device).
                    builder.sslSocketFactory(factory, Util.platformTrustManager());
                    // 空闲时提前预热SSL
                    QUtil.mainIdle(new Runnable() {
                        @Override
                        public void run() {
                            QUtil.shadowIdle(new Runnable() {
                                @Override
                                public void run() {
                                    // Warms the delegate during idle time. Config updating is
                                    // chained after it so that both happen in the same background
                                    // task.
                                    factory.preCreateDelegate();
                                    if (sEnableUpdateConfig) {
                                        AppConfigUpdater.init();
                                    }
                                }
                            }, "PreviewSSL");
                        }
                    }, "SSLOrder");
                } else if (sEnableUpdateConfig) {
                    QUtil.mainIdle(new Runnable() {
                        @Override
                        public void run() {
                            QUtil.shadowIdle(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfigUpdater.init();
                                }
                            }, "UpdateConfig");
                        }
                    }, "ConfigOrder");
                }

                // Stays null when HTTP DNS is off or its init throws; in that case the event
                // listener below receives null.
                EvsafenDns evsafenDns = null;
                if (sHttpDnsEnable) {
                    try {
                        HttpDns.init(context, sHttpDnsWaitMs);
                        evsafenDns = new EvsafenDns();
                        builder.dns(evsafenDns);
                    } catch (Throwable e) {
                        Log.e("HTTP_DNS_INIT_ERROR", ErrorStackUtil.getCrashStack(e));
                    }
                }

                // Detail logging and monitor logging are exclusive: if both flags are true, only
                // the event listener is added. The listener gets the client from the provider on
                // each request for it rather than holding this builder's result.
                if (sEnableNetworkDetailLog) {
                    builder.eventListener(new OkHttpEventListener(evsafenDns, new OkHttpEventListener.ClientGetter() {
                        @Override
                        public OkHttpClient getClient() {
                            return OkHttpClientProvider.getOkHttpClient();
                        }
                    }));
                } else if (sEnableNetworkWMonitorLog) {
                    builder.addInterceptor(new NetworkMonitorInterceptor());
                }
                // The UE log interceptor is added in every configuration.
                builder.addInterceptor(new UELogInterceptor());

                return builder.build();
            }
        });

        // A switch on a String, so sLogImpl must be non-null. Any value other than Default or Shop
        // throws, and nothing after this point in init runs.
        switch (sLogImpl) {
            case "Default":
                break;
            case "Shop":
                Log.setImpl(new LogShopImpl());
                break;
            default:
                throw new IllegalStateException(String.format(
                    "接收到错误的UELog配置 %s，请确认\"BASE_UELOG_STRATEGY\"是否配置正确", sLogImpl));
        }

        // Production sends to sUELogReleaseRemoteUrl; every other environment uses the fixed
        // endpoint below.
        UELogHelper.init(context, sEnableJSLog, sUELogSendTimeInterval, GlobalEnv.isProduct() ?
            sUELogReleaseRemoteUrl :
            "http://ms.example/stat/app/log/v2", sLocalLogEnableCompression, sLocalLogEnableEncryption);
        UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
            @Override
            public void addNativeKV(JSONObject props) {
                try {
                    // Every UE log record gets the current session id. The bssid is added only
                    // while sJSRequestPermission is false.
                    props.put("session", SessionManager.getInstance().getSession());
                    if (!sJSRequestPermission) {
                        props.put("bssid", NetworkManager.getInstance().getBSSID());
                    }
                } catch (JSONException e) {
                    // A JSONException only prints the stack, so the record keeps whatever keys
                    // were put before the failure.
                    e.printStackTrace();
                }
            }
        });
        UELogCompat.setCRErrorHelper(sLogCrType, sLogCrDirSize);

        //崩溃恢复
        if (sEnableRecoveryModel) {
            RecoveryModelManager.getInstance().registerCrashTimeCleaner();
            UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                // count drops only on calls where the gid environment value is non-empty. Starting
                // at 30, the 31st such call takes it to -1 and still adds recovery_code; every
                // later call returns early. So at most 31 gid-bearing records carry the code, and
                // records without a gid never use up the budget.
                int count = 30;

                @Override
                public void addNativeKV(JSONObject props) {
                    if (count < 0) {
                        return;
                    }
                    if (!TextUtils.isEmpty(GlobalEnv.getEnvironment("gid"))) {
                        count--;
                    }
                    try {
                        props.put("recovery_code", RecoveryModelManager.getInstance().getRecoveryCode());
                    } catch (Exception e) {
                        Log.e("SdkInitHelper", ErrorStackUtil.getCrashStack(e));
                    }
                }
            });
        }

        // Monitoring starts only when both flags are true, and its init is queued through
        // QUtil.shadowRun rather than run inline.
        if (sEnableStorageMonitor && sStorageMonitorConfirm) {
            QUtil.shadowRun(new Runnable() {
                @Override
                public void run() {
                    StorageMonitorManager.getInstance().init();
                }
            }, "StorageMonitorManager");

        }
        PageRecorder.inst().registerActivityRecorder(application);
        // 注册监听网络广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for CONNECTIVITY_ACTION broadcasts on the application context from this point
        // on.
        context.registerReceiver(new NetBroadcastReceiver(), intentFilter);

        /**加入事件异常监听**/
        UncaughtExceptionManager.addExceptionListener(new UncaughtExceptionManager.OnExceptionListener() {
            @Override
            public void onUncaughtException(Thread thread, Throwable ex, Map<String, String> map) {
                // Adds the current session to the map passed to each uncaught-exception listener,
                // the same session key the UE log collector puts on log records.
                map.put("session", SessionManager.getInstance().getSession());
            }
        });
    }
}
