// Stand-in for com.symbol.emdk.barcode.Scanner (EMDK device SDK). There is no scan engine here:
// an enabled scanner with a read pending takes the code sent to it as a broadcast intent
// (ACTION_DECODE with the code text in EXTRA_DATA) and gives the DataListeners a SUCCESS
// ScanDataCollection holding it; that ends the read. StatusListeners hear IDLE, WAITING and
// DISABLED as the scanner changes state. Data arrives on the main thread, where broadcasts do.
package com.symbol.emdk.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scanner {

    public static final String ACTION_DECODE = "com.symbol.emdk.barcode.action.DECODE";
    public static final String EXTRA_DATA = "data";

    public enum TriggerType {
        HARD,
        SOFT_ONCE
    }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public TriggerType triggerType = TriggerType.HARD;

    private final Context mContext;
    private final List<DataListener> mDataListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private ScannerConfig mConfig = new ScannerConfig();
    private boolean mEnabled;
    private boolean mReadPending;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(EXTRA_DATA);
            if (data == null) {
                return;
            }
            synchronized (Scanner.this) {
                if (!mReadPending) {
                    return;
                }
                mReadPending = false;
            }
            ArrayList<ScanDataCollection.ScanData> list = new ArrayList<>();
            list.add(new ScanDataCollection.ScanData(data));
            ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, list);
            for (DataListener listener : mDataListeners) {
                listener.onData(collection);
            }
            status(StatusData.ScannerStates.IDLE);
        }
    };

    Scanner(Context context) {
        this.mContext = context;
    }

    public void addDataListener(DataListener listener) {
        if (listener != null && !mDataListeners.contains(listener)) {
            mDataListeners.add(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        mDataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        mStatusListeners.remove(listener);
    }

    public synchronized void enable() throws ScannerException {
        if (!mEnabled) {
            IntentFilter filter = new IntentFilter(ACTION_DECODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mEnabled = true;
            status(StatusData.ScannerStates.IDLE);
        }
    }

    public synchronized void disable() throws ScannerException {
        if (mEnabled) {
            mContext.unregisterReceiver(mReceiver);
            mEnabled = false;
            mReadPending = false;
            status(StatusData.ScannerStates.DISABLED);
        }
    }

    public synchronized boolean isReadPending() {
        return mReadPending;
    }

    /** Starts a read; fails when the scanner is not enabled or a read is already pending. */
    public synchronized void read() throws ScannerException {
        if (!mEnabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED, "Scanner is not enabled");
        }
        if (mReadPending) {
            throw new ScannerException(ScannerResults.SCANNER_READ_PENDING, "A read is already pending");
        }
        mReadPending = true;
        status(StatusData.ScannerStates.WAITING);
    }

    public synchronized void cancelRead() throws ScannerException {
        if (!mEnabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED, "Scanner is not enabled");
        }
        if (mReadPending) {
            mReadPending = false;
            status(StatusData.ScannerStates.IDLE);
        }
    }

    /** A copy of the current settings: changes count only once given to setConfig. */
    public synchronized ScannerConfig getConfig() throws ScannerException {
        if (!mEnabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED, "Scanner is not enabled");
        }
        return mConfig.copy();
    }

    public synchronized void setConfig(ScannerConfig config) throws ScannerException {
        if (!mEnabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED, "Scanner is not enabled");
        }
        if (mReadPending) {
            throw new ScannerException(ScannerResults.SCANNER_READ_PENDING, "A read is pending");
        }
        mConfig = config.copy();
    }

    /** Disables the scanner and drops its listeners. */
    public void release() {
        try {
            disable();
        } catch (ScannerException ignored) {
            // disable() does not fail here.
        }
        mDataListeners.clear();
        mStatusListeners.clear();
    }

    private void status(StatusData.ScannerStates state) {
        StatusData data = new StatusData(state);
        for (StatusListener listener : mStatusListeners) {
            listener.onStatus(data);
        }
    }
}
