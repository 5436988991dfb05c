/*
 * A BLE backend contract: connect to a MAC with a result callback, control scanning, and register
 * listeners.
 */
package com.garronix.sharp.android.modules.ble;

public interface BleHandlerInterface {

    void connect(String mac,BleActionCallback callback);

    void startScan();

    void stopScan();

    void addListener(BleStateListener listener);

    void removeListener(BleStateListener listener);
}
