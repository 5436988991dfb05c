// Stand-in for com.symbol.emdk.EMDKManager (EMDK device SDK): hands out the device's features.
// getEMDKManager answers SUCCESS at once and opens the manager on the main thread afterwards
// (EMDKListener.onOpened), as the EMDK service does once it is bound.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public enum FEATURE_TYPE {
        BARCODE,
        PROFILE
    }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private final Context mContext;
    private BarcodeManager mBarcodeManager;
    private ProfileManager mProfileManager;
    private boolean mReleased;

    private EMDKManager(Context context) {
        this.mContext = context;
    }

    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        if (context == null || listener == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, EMDKResults.EXTENDED_STATUS_CODE.NONE,
                    "context and listener are required");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final EMDKManager manager = new EMDKManager(app);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(manager);
            }
        });
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, EMDKResults.EXTENDED_STATUS_CODE.NONE, "");
    }

    /** The feature's manager (BarcodeManager or ProfileManager); null once released. */
    public synchronized Object getInstance(FEATURE_TYPE featureType) {
        if (mReleased) {
            return null;
        }
        switch (featureType) {
            case BARCODE:
                if (mBarcodeManager == null) {
                    mBarcodeManager = new BarcodeManager(mContext);
                }
                return mBarcodeManager;
            case PROFILE:
                if (mProfileManager == null) {
                    mProfileManager = new ProfileManager();
                }
                return mProfileManager;
            default:
                return null;
        }
    }

    /** Frees every feature handed out: its scanners are disabled. */
    public synchronized void release() {
        if (mBarcodeManager != null) {
            mBarcodeManager.releaseAll();
            mBarcodeManager = null;
        }
        mProfileManager = null;
        mReleased = true;
    }
}
