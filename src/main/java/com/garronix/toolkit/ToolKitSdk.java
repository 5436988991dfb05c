/*
 * Process-wide singleton that binds to the toolkit service and forwards backlight, uptime and
 * write-count queries to it through ToolKitInterface. init stores a context and starts the bind;
 * the ServiceConnection callbacks later set or clear mService and mIsconnect; deinit unbinds and
 * drops the context. Each forwarding method calls the service only when both fields show a
 * connection. Otherwise, or when the call throws RemoteException, it unbinds, rebinds and returns
 * a default without waiting, so a real value arrives only on a later call made after
 * onServiceConnected.
 */
package com.garronix.toolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ToolKitSdk {

    public static final String TAG = ToolKitSdk.class.getSimpleName();
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * object to other threads.
     */
    protected static volatile ToolKitSdk instance;
    public static final String SDK_SERVICE = "com.garronix.toolkit.BeewareService";

    private Context mContext;

    private ToolKitInterface mService;

    private ToolKitSdk() {

    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static ToolKitSdk getInstance() {
        if (instance == null) {
            synchronized (ToolKitSdk.class) {
                if (instance == null) {
                    instance = new ToolKitSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any forwarding call. The bind completes asynchronously, so calls made
     * right after init still find mService null and take the rebind path. The context must be
     * non-null because startService dereferences it.
     */
    public void init(Context context) {
        Log.d(TAG, "init");
        this.mContext = context;
        startService();
    }

    public void deinit() {
        Log.d(TAG, "deinit");
        stopService();
        this.mContext = null;
    }

    /**
     * True only between onServiceConnected and a disconnect or an unbind; it is checked together
     * with mService before every call.
     */
    private boolean mIsconnect = false;

    /**
     * A single connection object is used for every bind and unbind, because unbindService must
     * receive the same connection that was bound.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SdkService onServiceDisconnected ");

            // A disconnect does not release the bind, so the system may deliver onServiceConnected
            // again later with a new binder.
            mService = null;
            mIsconnect = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the service object directly or a Proxy, depending on whether the
            // service runs in this process.
            mService = ToolKitInterface.Stub.asInterface(service);
            mIsconnect = true;

            Log.d(TAG, "SdkService onServiceConnected ");
        }
    };

    private void stopService() {
        Log.d(TAG, "stopService");

        // init and restartService bind whenever a context is held, so the bind is released here
        // whether it is connected, not yet connected or no longer connected.
        if (null != mContext) {
            mContext.unbindService(mConnection);
            mService = null;
            mIsconnect = false;
        }
    }

    private void startService() {
        Log.d(TAG, "startService");
        // Binds only when no live service is held, so a repeated init while connected just stores
        // the new context.
        if (null == mService || !mIsconnect) {
            Intent intent = new Intent();
            intent.setClassName("com.garronix.toolkit", SDK_SERVICE);
            intent.setAction(SDK_SERVICE);
            // BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
            // later through mConnection.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void restartService() {
        Log.d(TAG, "restartService");

        // Drops any earlier bind and clears the cached service before binding again, so the state
        // flags start from disconnected.
        stopService();
        // Before init and after deinit there is no context to bind with; the call gives its default.
        if (null == mContext) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.garronix.toolkit", SDK_SERVICE);
        intent.setAction(SDK_SERVICE);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean setBackLightPower(boolean on) {
        Log.d(TAG, "setBackLightPower");
        // False is returned when there is no connection or the call fails, so it cannot be told
        // apart from a real false reply.
        boolean result = false;
        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.setBackLightPower(on);
                Log.d(TAG, "setBackLightPower " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);

                // A failed call triggers a rebind but still returns the default from this call.
                restartService();
            }
        } else {
            // No connection: start a rebind and return the default at once; the value is only
            // available on a later call.
            restartService();
        }
        return result;
    }

    public boolean isBackLightOn() {
        Log.d(TAG, "isBackLightOn");
        boolean result = false;
        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.isBackLightOn();
                Log.d(TAG, "isBackLightOn " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);

                restartService();
            }
        } else {
            restartService();
        }
        return result;
    }

    public boolean setBackLightBrightness(int level) {
        Log.d(TAG, "setBackLightBrightness");
        boolean result = false;
        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.setBackLightBrightness(level);
                Log.d(TAG, "getCameraData " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);

                restartService();
            }
        } else {
            restartService();
        }
        return result;
    }

    public int getBackLightBrightness() {
        Log.d(TAG, "getBackLightBrightness");
        // -1 signals that the service gave no answer.
        int result = -1;
        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.getBackLightBrightness();
                Log.d(TAG, "getBackLightBrightness " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);

                restartService();
            }
        } else {
            restartService();
        }
        return result;
    }

    public long getTotalUptime() {
        Log.d(TAG, "getTotalUptime");
        // -1 when the service is unreachable or the call fails.
        long result = -1;

        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.getTotalUptime();
                Log.d(TAG, "getTotalUptime " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);
                restartService();
            }
        } else {
            restartService();
        }
        return result;
    }

    public long getTotalEmmcWriteCount() {
        Log.d(TAG, "getTotalEmmcWriteCount");
        // Same -1 default and rebind behaviour as getTotalUptime.
        long result = -1;
        if ((null != mService) && (mIsconnect)) {
            try {
                result = mService.getTotalEmmcWriteCount();
                Log.d(TAG, "getTotalEmmcWriteCount " + result);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);
                restartService();
            }

        } else {
            restartService();
        }

        return result;
    }

    public YData getYdayTotalEmmcWriteCount() {
        Log.d(TAG, "getTotalEmmcWriteCount");
        // Null both when the service is unreachable and when the service returned no record.
        YData yData = null;
        if ((null != mService) && (mIsconnect)) {
            try {
                yData = mService.getYdayTotalEmmcWriteCount();
                Log.d(TAG, "getTotalEmmcWriteCount " + yData);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);
                restartService();
            }

        } else {
            restartService();
        }

        return yData;
    }

    public YData getYdayTotalUptime() {
        Log.d(TAG, "getYdayTotalUptime");
        // Same null default and rebind behaviour as getYdayTotalEmmcWriteCount.
        YData yData = null;
        if ((null != mService) && (mIsconnect)) {

            try {
                yData = mService.getYdayTotalUptime();
                Log.d(TAG, "getYdayTotalUptime " + yData);
            } catch (RemoteException ex) {
                Log.d(TAG, "error", ex);

                restartService();
            }
        } else {
            restartService();
        }
        return yData;
    }

}
