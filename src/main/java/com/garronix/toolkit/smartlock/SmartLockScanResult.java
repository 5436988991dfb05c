/*
 * Callback for a device scan that reports the found devices and the end of the scan.
 */
package com.garronix.toolkit.smartlock;

import java.util.List;

public abstract class SmartLockScanResult extends CmdCallback {
    public abstract void onScanFinish();

    public abstract void onScanResult(List<String> garronixDevices);
}
