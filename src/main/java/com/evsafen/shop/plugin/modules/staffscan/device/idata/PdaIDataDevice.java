/*
 * Controls the scanner through ScannerInterface and receives each decode as a broadcast with the
 * SCANRESULT action. init opens the scanner, sets output mode 1, turns continceScan off, unlocks
 * the scan key and registers the receiver. realScan and realCancelScan start and stop the
 * hardware. The receiver turns a non-empty value into a result and anything else into failure -3.
 * setParam maps an "audio" flag onto both beep settings.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.idata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.sdk.tool.LogDog;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;

public class PdaIDataDevice extends BasePdaDevice {
    private static final String TAG = "PdaIDataDevice";
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";

    private IntentFilter intentFilter;
    private BroadcastReceiver scanReceiver;
    private ScannerInterface scannerInterface;

    public PdaIDataDevice(Context context) {
        super(context);
    }


    @Override
    public void init() {
        scannerInterface = new ScannerInterface(context);
        scannerInterface.open();
        scannerInterface.setOutputMode(1);
        scannerInterface.continceScan(false);
        scannerInterface.unlockScanKey();
        register();
    }

    @Override
    public void realScan() {
        LogDog.i(TAG, "start scan");
        scannerInterface.scan_start();
    }

    @Override
    public void realCancelScan() {
        LogDog.e(TAG, "cancel scan");
        scannerInterface.scan_stop();
    }

    private void register() {
        context.registerReceiver(new ScannerResultReceiver(), new IntentFilter(RES_ACTION));
    }

    private void unRegister() {
        context.unregisterReceiver(new ScannerResultReceiver());
    }

    @Override
    public void setParam(final String key, final Object value) {
        // A String switch throws NullPointerException for a null key, and unknown keys are
        // ignored. "audio" must be a Boolean and sets the success and failure beeps together;
        // "illumination" is accepted but changes nothing.
        switch (key) {
            case "audio":
                scannerInterface.enablePlayBeep((Boolean) value);
                scannerInterface.enableFailurePlayBeep((Boolean) value);
                break;
            case "illumination":
                break;
        }
    }

    private class ScannerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanResult = intent.getStringExtra("value");
            Log.e(TAG, "----->扫描成功！scanResult=" + scanResult);
            // The action is checked only after logging, so every delivered intent is logged first.
            if (!intent.getAction().equals(RES_ACTION)) {
                return;
            }
            // isEmpty already covers both null and zero length. A missing or empty value reports
            // failure -3.
            if (TextUtils.isEmpty(scanResult) == false && scanResult.length() > 0) {
                LogDog.i(TAG, "----->扫描成功！");
                onScanResult(scanResult);
            } else {
                onScanFailure(-3, "scan fail");
                LogDog.i(TAG, "----->扫描失败！");
            }
        }
    }

}
