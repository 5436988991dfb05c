/*
 * Keeps the device on one fixed Wi-Fi network by binding to a remote Wi-Fi service and asking it
 * to reconnect whenever the device reports no network. init creates a main-looper handler, binds
 * the service and registers a network-change listener that waits 7 seconds after the last change
 * before checking. The check runs once the service is bound and after each settled change: if the
 * current network type is empty and ignoreReConn is off, resetWiFi sends a reconnect request.
 * isResultHasSet lets only one request be outstanding at a time; the listener replies, a service
 * disconnect or a RemoteException set it back to true. If the binding is lost or yields no
 * interface, a rebind is tried after 5 seconds.
 */
package com.evsafen.sdk.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garronix.tablet.tool.IActionListener;
import com.garronix.tablet.tool.IRemoteWifiService;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WiFiReconnectWatcher {
    public static final String TAG = "WiFiReconnectWatcher";

    private WiFiReconnectWatcher() {
    }

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way in.
     */
    private static WiFiReconnectWatcher sInstance = new WiFiReconnectWatcher();

    public static WiFiReconnectWatcher getInstance() {
        return sInstance;
    }

    private static final String SSID = "garronix.in";
    private static final String PASSWORD = "WIFI_PASSWORD_PLACEHOLDER";
    private IRemoteWifiService remoteService;
    /**
     * When true, both the automatic checks and direct resetWiFi calls stop before contacting the
     * service.
     */
    private boolean ignoreReConn;

    private boolean isServiceConnected = false;
    /**
     * True means no reconnect request is outstanding. It starts true so the first resetWiFi can
     * send.
     */
    private AtomicBoolean isResultHasSet = new AtomicBoolean(true);

    /**
     * Created in init. The service callbacks and both runnables post to it, so it must exist
     * before any bind callback arrives.
     */
    private Handler mHandler;

    public void init(Context context) {
        // Assigned before initService because onServiceConnected may post mServiceInitRunnable on
        // this handler.
        mHandler = new Handler(Looper.getMainLooper());
        initService(context);
        NetBroadcastReceiver.registerNetChangeListener(new NetBroadcastReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkChange(String type) {
                Log.u(TAG, "Network change, check network after 7s");
                // Removing before posting makes a burst of changes collapse into one check:
                // changes at 0s, 2s and 5s give a single check at 12s.
                mHandler.removeCallbacks(mOnNetworkChangeRunnable);
                mHandler.postDelayed(mOnNetworkChangeRunnable, 7000);
            }
        });
    }

    public void ignoreReConnectedWifi(boolean ignoreReConn) {
        this.ignoreReConn = ignoreReConn;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns null for a null binder. The rebind is then retried after 5
            // seconds instead of marking the service connected.
            remoteService = IRemoteWifiService.Stub.asInterface(binder);
            if (remoteService == null) {
                mHandler.postDelayed(mServiceInitRunnable, 5 * 1000);
                return;
            }
            Log.e(TAG, "bind Success!...." + remoteService.toString());
            Log.u(TAG, "Service bind success");
            isServiceConnected = true;

            // An empty network type is treated as having no connection, so a reconnect is
            // attempted straight after binding.
            if (TextUtils.isEmpty(NetworkUtils.getCurrentNetType(ApplicationUtil.getApplication()))) {
                if (ignoreReConn) return;
                resetWiFi();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceConnected = false;
            // A reply to a pending request may never arrive once the service is gone, so the gate
            // is reopened here or later resetWiFi calls would do nothing.
            isResultHasSet.set(true);
            Log.u(TAG, "Service disconnect");
            Log.e(TAG, "Service disconnect");
            mHandler.postDelayed(mServiceInitRunnable, 5 * 1000);
        }
    };

    private Runnable mServiceInitRunnable = new Runnable() {
        @Override
        public void run() {
            Log.u(TAG, "Try to restart service");
            Log.e(TAG, "Try to restart service");
            initService(ApplicationUtil.getApplication());
        }
    };

    private void initService(Context context) {
        Intent intent = getIntent();
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void resetWiFi() {
        if (!isServiceConnected) {
            Log.e(TAG, "resetWiFi(): Service not ready!");
            return;
        }
        if (ignoreReConn) {
            Log.e(TAG, "resetWiFi(): ignoreReConn!");
            return;
        }
        try {
            Log.e(TAG, "Start reconnect wifi: " + SSID);
            // Only the caller that flips true to false sends the request. Calls made while waiting
            // for onSuccess or onFailure return without doing anything.
            if (isResultHasSet.compareAndSet(true, false)) {
                Log.e(TAG, "resetWiFi(): remoteService.reconnectWifi!");
                remoteService.reconnectWifi(SSID, PASSWORD, mIActionListener);
            }
        } catch (RemoteException e) {
            Log.u(TAG, ErrorStackUtil.getCrashStack(e));
            Log.e(TAG, "Error while connect wifi", e);
            // The request never reached the service, so no reply will reset the gate.
            isResultHasSet.set(true);
        }
    }

    /**
     * Runs on the main looper after the delay and checks every condition again, because the
     * network or service state may have changed while it waited.
     */
    private Runnable mOnNetworkChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isServiceConnected) {
                Log.e(TAG, "Service not available!");
                Log.u(TAG, "Service not available!");
                return;
            }
            if (!TextUtils.isEmpty(NetworkUtils.getCurrentNetType(ApplicationUtil.getApplication())))
                return;
            if (ignoreReConn) return;
            resetWiFi();
        }
    };


    private IActionListener mIActionListener = new IActionListener.Stub() {
        @Override
        public void onSuccess() throws RemoteException {
            Log.e(TAG, "onSuccess: ");
            Log.u(TAG, "onSuccess");

            isResultHasSet.set(true);
        }

        @Override
        public void onFailure(String errorMsg) throws RemoteException {
            Log.e(TAG, "onFailure: " + errorMsg);
            Log.u(TAG, "onFailure: " + errorMsg);
            // Schedules a fresh check in 3 seconds. It still reconnects only if there is no
            // network at that point, and by then the gate below has been reopened.
            mHandler.postDelayed(mOnNetworkChangeRunnable, 3 * 1000);
            isResultHasSet.set(true);
        }

        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    };

    /**
     * Scans installed packages with their meta-data and returns true for the first whose name
     * contains either of the two prefixes and whose meta-data has the key "mainapp". It returns
     * false if none match or if a package has no meta-data.
     */
    private boolean isToolBoxSupport() {
        List<PackageInfo> packageInfoList = ApplicationUtil.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageIfo : packageInfoList) {
            if (packageIfo.packageName.contains("com.garronix") || packageIfo.packageName.contains("com.bianlifeng")) {
                if (packageIfo.applicationInfo.metaData != null && packageIfo.applicationInfo.metaData.containsKey("mainapp")) {
                    Log.e(TAG, "getMainApp: " + packageIfo.packageName);
                    return true;
                }


            }
        }
        return false;
    }

    /**
     * Chooses which service action and package the bind targets: the toolbox variant when
     * isToolBoxSupport finds a matching package, otherwise the tablet-tool one.
     */
    private Intent getIntent() {
        Intent intent;
        if (isToolBoxSupport()) {
            intent = new Intent("com.garronix.toolbox.android.wifitools");
            intent.setPackage("com.garronix.toolbox.android");
        } else {
            intent = new Intent("com.garronix.tablet.tool.wifitools");
            intent.setPackage("com.garronix.tablet.tool");
        }
        return intent;
    }
}
