/*
 * Drives the Sunmi built-in scanner from JavaScript through two channels: an AIDL service bound in
 * package "com.sunmi.scanner" that starts and stops scans, and an application-wide broadcast
 * receiver that collects the decoded text. initialize binds the service and then registers the
 * receiver, and onCatalystInstanceDestroy undoes both. Each non-empty code that arrives is
 * forwarded to JS as a "sunmiScanEvent" event carrying {code}. Scan and cancel requests made
 * before the service connects are dropped after a log line.
 */
package com.evsafen.shop.plugin.modules.staffscan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.utils.EventUtils;
import com.sunmi.scanner.IScanInterface;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ApplicationUtil;

public class PdaSunmiModule extends ReactContextBaseJavaModule implements KeyEvent.Callback {
    private static final String TAG = "pda_scan";
    private static final String EVENT_SCAN_RESULT = "sunmiScanEvent";
    /**
     * Null until onServiceConnected runs, and again after the service disconnects or the module is
     * destroyed; scan and cancelScan check it before every use.
     */
    private IScanInterface scanInterface;
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";
    // 信息来源
    private static final String SOURCE = "source_byte";
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder scanService) {
            // Wraps the raw binder in the AIDL proxy, so calls through it go across to the scanner
            // service's process.
            scanInterface = IScanInterface.Stub.asInterface(scanService);
            Log.i(TAG, "Scanner Service Connected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Scanner Service Disconnected!");
            scanInterface = null;
        }
    };

    public PdaSunmiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Decoded text comes only from this broadcast, never from the scan() call, so any broadcast
     * with this action reaches JS whichever call started the scan.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(DATA);
            Log.e(TAG, "onReceive code=" + code);
            // A missing or empty "data" extra is ignored, so JS never gets an event with an empty
            // code.
            if (code != null && !code.isEmpty()) {
                sendScanResult(code);
            }
        }
    };

    private void registerReceiver() {
        Log.e(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        // Registered on the Application context rather than the module's, which is why teardown
        // unregisters through the same Application with the same receiver object.
        ApplicationUtil.getApplication().registerReceiver(receiver, filter);
    }

    @Override
    public void initialize() {
        init();
    }

    private void init() {
        LogDog.u(TAG, "pda scan ini Module: " + Build.MODEL);
        bindScannerService();
        registerReceiver();
    }

    public void bindScannerService() {
        Log.e(TAG, "bindScannerService");
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.scanner");
        intent.setAction("com.sunmi.scanner.IScanInterface");
        // BIND_AUTO_CREATE starts the scanner service if it is not running; the binder arrives
        // later through conn, not as a result of this call.
        ApplicationUtil.getApplication().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering and unbinding go through the same Application used for registering and
        // binding, and the field is cleared so no call reaches the released service.
        ApplicationUtil.getApplication().unregisterReceiver(receiver);
        ApplicationUtil.getApplication().unbindService(conn);
        scanInterface = null;
    }

    @ReactMethod
    public void scan() {
        LogDog.u(TAG, "scan: ");
        // Reads the field once into a local, so a disconnect between the null check and the call
        // cannot leave it null at the call.
        IScanInterface scanner = scanInterface;
        if (scanner == null) {
            Log.e(TAG, "scan: scanner service not connected");
            return;
        }
        try {
            scanner.scan();
        } catch (RemoteException e) {
            // A RemoteException is only printed; JS gets no signal that the scan did not start.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void cancelScan() {
        LogDog.i(TAG, "cancelScan ");
        IScanInterface scanner = scanInterface;
        if (scanner == null) {
            Log.e(TAG, "cancelScan: scanner service not connected");
            return;
        }
        try {
            scanner.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendScanResult(String result) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", result);
        EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), EVENT_SCAN_RESULT, writableMap, false);
    }

    @Override
    public String getName() {
        return "PdaSunmiModule";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key callback returns false, reporting the event as not handled, so this module
        // consumes no keys.
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
