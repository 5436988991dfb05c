/*
 * Extends CmdCallback with hooks for a batch of scan results as strings and for the end of the
 * scan.
 */
package com.garronix.toolkit.door;

import com.garronix.toolkit.smartlock.CmdCallback;

import java.util.List;

public abstract class DoorScanResult extends CmdCallback {
    public abstract void onScanResult(List<String> scanResult);
    public abstract void onScanFinish();
}
