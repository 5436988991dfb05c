// Stand-in for com.zebra.adc.decoder.Barcode2DWithSoft (2D scan engine SDK of the device). There is
// no scan engine here: once open, the scanner takes the codes sent to it as a broadcast intent
// (ACTION_DECODE with the code text in EXTRA_BARCODE) while a scan is started, and hands each to the
// ScanCallback as bytes; one code ends the scan, as the trigger does.
package com.zebra.adc.decoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.nio.charset.Charset;

public class Barcode2DWithSoft {

    public static final String ACTION_DECODE = "com.zebra.adc.decoder.action.DECODE";
    public static final String EXTRA_BARCODE = "barcode";

    public interface ScanCallback {
        /** type: the symbology (0 when not known); length: the number of bytes of data. */
        void onScanComplete(int type, int length, byte[] data);
    }

    private static Barcode2DWithSoft sInstance;

    private Context mContext;
    private ScanCallback mCallback;
    private volatile boolean mScanning;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getStringExtra(EXTRA_BARCODE);
            if (barcode == null || !mScanning) {
                return;
            }
            mScanning = false;
            byte[] data = barcode.getBytes(Charset.defaultCharset());
            ScanCallback callback = mCallback;
            if (callback != null) {
                callback.onScanComplete(0, data.length, data);
            }
        }
    };

    private Barcode2DWithSoft() {
    }

    public static synchronized Barcode2DWithSoft getInstance() {
        if (sInstance == null) {
            sInstance = new Barcode2DWithSoft();
        }
        return sInstance;
    }

    public synchronized boolean open(Context context) {
        if (context == null) {
            return false;
        }
        if (mContext == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            IntentFilter filter = new IntentFilter(ACTION_DECODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(mReceiver, filter);
            }
            mContext = app;
        }
        return true;
    }

    public void setScanCallback(ScanCallback callback) {
        this.mCallback = callback;
    }

    public void scan() {
        if (mContext != null) {
            mScanning = true;
        }
    }

    public void stopScan() {
        mScanning = false;
    }
}
