// Stand-in for com.seuic.scanner.Scanner (scanner device SDK). There is no scan engine here: the
// scanner takes the codes sent to it as a broadcast intent (ACTION_DECODE with the code in
// EXTRA_BARCODE) while it is open and a scan is started, and hands each to the
// DecodeInfoCallBack; one code ends the scan, as the trigger does.
package com.seuic.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseIntArray;

public class Scanner {

    public static final String ACTION_DECODE = "com.seuic.scanner.action.DECODE";
    public static final String EXTRA_BARCODE = "barcode";

    private final Context mContext;
    private final SparseIntArray mParams = new SparseIntArray();
    private DecodeInfoCallBack mCallBack;
    private boolean mOpen;
    private boolean mScanning;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getStringExtra(EXTRA_BARCODE);
            if (barcode == null || !mScanning) {
                return;
            }
            mScanning = false;
            DecodeInfo info = new DecodeInfo();
            info.barcode = barcode;
            DecodeInfoCallBack callBack = mCallBack;
            if (callBack != null) {
                callBack.onDecodeComplete(info);
            }
        }
    };

    Scanner(Context context) {
        this.mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    public synchronized boolean open() {
        if (!mOpen) {
            IntentFilter filter = new IntentFilter(ACTION_DECODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mOpen = true;
        }
        return true;
    }

    /** Keeps a device parameter; returns whether it was taken (only while open). */
    public boolean setParams(int id, int value) {
        if (!mOpen) {
            return false;
        }
        mParams.put(id, value);
        return true;
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void startScan() {
        if (mOpen) {
            mScanning = true;
        }
    }

    public void stopScan() {
        mScanning = false;
    }
}
