// Stand-in for ScannerInterface, the iData PDA scanner SDK class that the app carries in its own
// package: it drives the device's scan service. There is no scan service here: while open and a
// scan is started, the scanner takes the code sent to it as a broadcast intent (ACTION_DECODE with
// the code text in EXTRA_DATA) and, in output mode 1 (broadcast), sends it out as the scan service
// does: the "android.intent.action.SCANRESULT" broadcast with the code in "value". In
// non-continuous mode one code ends the scan.
package com.evsafen.shop.plugin.modules.staffscan.device.idata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ScannerInterface {

    public static final String ACTION_DECODE = "com.idata.scanner.action.DECODE";
    public static final String EXTRA_DATA = "data";
    static final String RESULT_ACTION = "android.intent.action.SCANRESULT";
    static final String RESULT_VALUE = "value";
    /** Output mode that sends each code as the RESULT_ACTION broadcast. */
    static final int OUTPUT_BROADCAST = 1;

    private final Context mContext;
    private boolean mOpen;
    private boolean mScanning;
    private int mOutputMode;
    private boolean mContinuous;
    private boolean mScanKeyUnlocked;
    private boolean mPlayBeep = true;
    private boolean mFailurePlayBeep = true;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(EXTRA_DATA);
            if (data == null || !mScanning) {
                return;
            }
            if (!mContinuous) {
                mScanning = false;
            }
            if (mOutputMode == OUTPUT_BROADCAST) {
                mContext.sendBroadcast(new Intent(RESULT_ACTION).putExtra(RESULT_VALUE, data));
            }
        }
    };

    public ScannerInterface(Context context) {
        Context app = context.getApplicationContext();
        this.mContext = app != null ? app : context;
    }

    public synchronized void open() {
        if (!mOpen) {
            IntentFilter filter = new IntentFilter(ACTION_DECODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mOpen = true;
        }
    }

    public void setOutputMode(int mode) {
        this.mOutputMode = mode;
    }

    /** Whether a started scan goes on after a code (true) or ends with it (false). */
    public void continceScan(boolean continuous) {
        this.mContinuous = continuous;
    }

    public void unlockScanKey() {
        this.mScanKeyUnlocked = true;
    }

    public void scan_start() {
        if (mOpen) {
            mScanning = true;
        }
    }

    public void scan_stop() {
        mScanning = false;
    }

    public void enablePlayBeep(boolean enable) {
        this.mPlayBeep = enable;
    }

    public void enableFailurePlayBeep(boolean enable) {
        this.mFailurePlayBeep = enable;
    }
}
