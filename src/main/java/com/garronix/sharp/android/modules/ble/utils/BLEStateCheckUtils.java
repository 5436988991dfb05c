/*
 * Reports in one status code whether BLE scanning can run: 0 ready, -1 location permission
 * missing, -2 adapter off, -3 no BLE support.
 */
package com.garronix.sharp.android.modules.ble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evsafen.sdk.utils.ApplicationUtil;

public class BLEStateCheckUtils {
    private static final int BluetoothStateAllReady = 0;
    private static final int BluetoothStateLocationPermissonDeny = -1;
    private static final int BluetoothStatePowerOff = -2;
    private static final int BluetoothStateNotSupported = -3;

    private static boolean checkBluetoothPermission() {
        boolean isPermisson = true;
        //6.0以上需要在动态申请粗略定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermisson = (ApplicationUtil.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        return isPermisson;
    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, a device with
     * Bluetooth off and no permission gets -2. The feature check comes before the adapter is
     * touched.
     */
    public static int checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!ApplicationUtil.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothStateNotSupported;
        } else if (!adapter.isEnabled()) {
            return BluetoothStatePowerOff;
        } else if (!checkBluetoothPermission()) {
            return BluetoothStateLocationPermissonDeny;
        } else return BluetoothStateAllReady;
    }
}
