/*
 * Offers device policy calls for Wi-Fi, Bluetooth, external storage, USB data, ADB, OTG disks and
 * package installation, but keeps no state and calls nothing in the system. Each method writes the
 * same debug log line and returns. Each query returns false, so reading a setting back never
 * reflects the value passed in. Calls need no order, and arguments, null ones included, are never
 * read.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class HwDevicePolicyManager {

    /**
     * The context is not stored, so constructing an instance does nothing beyond one log entry.
     */
    public HwDevicePolicyManager(Context context) {
        Log.d("liumk", "app test");
    }

    public void setWifiDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    /**
     * Returns false whatever was last passed to setWifiDisabled, as every is-method below does.
     */
    public boolean isWifiDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }
    
    public void setBluetoothDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    public boolean isBluetoothDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }

    public void setExternalStorageDisabled(ComponentName admin, boolean disabled){
        Log.d("liumk", "app test");
    }

    public boolean isExternalStorageDisabled(ComponentName admin){
        Log.d("liumk", "app test");
        return false;
    }

    public void setUSBDataDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    public boolean isUSBDataDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }

    public void setAdbDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    public boolean isAdbDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }

    public void setOTGUSBDiskDisabled(ComponentName admin, boolean disabled, int diskId) {
        Log.d("liumk", "app test");
    }

    public boolean isOTGUSBDiskDisabled(ComponentName admin, int diskId) {
        Log.d("liumk", "app test");
        return false;
    }

    /**
     * The list is neither copied nor read, so null, empty and full lists behave alike, as do the
     * IP and pairing lists below.
     */
    public void setInstallPackages(ComponentName admin, List<String> installPackages) {
        Log.d("liumk", "app test");
    }

    public void setIPWhiteList(ComponentName admin, List<String> ips) {
        Log.d("liumk", "app test");
    }

    public void setBluetoothPairingWhitelist(ComponentName admin, List<String> address) {
        Log.d("liumk", "app test");
    }

    /**
     * The APK path is not checked here, nor is the package name in uninstallPackage, so a missing
     * file produces no error.
     */
    public void installPackage(ComponentName admin, String apkFilePath) {
        Log.d("liumk", "app test");
    }

    public void uninstallPackage(ComponentName admin, String pkgName, boolean isKeepDataAndCache) {
        Log.d("liumk", "app test");
    }
}
