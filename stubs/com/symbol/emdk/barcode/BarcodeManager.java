// Stand-in for com.symbol.emdk.barcode.BarcodeManager (EMDK device SDK): the device's scanners.
package com.symbol.emdk.barcode;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeManager {

    public enum DeviceIdentifier {
        DEFAULT
    }

    private final Context mContext;
    private final Map<DeviceIdentifier, Scanner> mScanners = new EnumMap<>(DeviceIdentifier.class);

    public BarcodeManager(Context context) {
        this.mContext = context;
    }

    public synchronized Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        Scanner scanner = mScanners.get(deviceIdentifier);
        if (scanner == null) {
            scanner = new Scanner(mContext);
            mScanners.put(deviceIdentifier, scanner);
        }
        return scanner;
    }

    /** Releases every scanner handed out (EMDKManager.release). */
    public synchronized void releaseAll() {
        for (Scanner scanner : mScanners.values()) {
            scanner.release();
        }
        mScanners.clear();
    }
}
