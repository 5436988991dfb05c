/*
 * Exposes device policy calls for Wi-Fi, Bluetooth, storage, USB data, ADB, OTG disks, whitelists
 * and package install or uninstall, with no fields and no system calls. Each method logs one fixed
 * debug line; setters then return and queries return false, so no setting is kept between calls.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class HwDevicePolicyManagerShangDongNongXin {

    /**
     * The context is discarded, so nothing ties an instance to a particular app or user.
     */
    public HwDevicePolicyManagerShangDongNongXin(Context context) {
        Log.d("liumk", "app test");
    }

    public void setWifiDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    public boolean isWifiDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }

    /**
     * This pair is spelled BlueTooth, and callers must match that casing; the query reports false
     * whatever was set.
     */
    public void setBlueToothDisabled(ComponentName admin, boolean disabled) {
        Log.d("liumk", "app test");
    }

    public boolean isBlueToothDisabled(ComponentName admin) {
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

    /**
     * The disk index is ignored, so isOTGUSBDiskDisabled reports false for any disk.
     */
    public void setOTGUSBDiskDisabled(ComponentName admin, boolean disabled, int diskId) {
        Log.d("liumk", "app test");
    }

    public boolean isOTGUSBDiskDisabled(ComponentName admin, int diskId) {
        Log.d("liumk", "app test");
        return false;
    }

    /**
     * Lists are never read, so null, empty or duplicate entries all lead to the same single log
     * line.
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
     * Install and uninstall only log; the path, package name and keep-data flag have no effect,
     * and nothing is returned to signal failure.
     */
    public void installPackage(ComponentName admin, String apkFilePath) {
        Log.d("liumk", "app test");
    }

    public void uninstallPackage(ComponentName admin, String pkgName, boolean isKeepDataAndCache) {
        Log.d("liumk", "app test");
    }
}
