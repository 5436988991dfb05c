/*
 * Offers device policy calls for radios, GPS, factory reset, safe mode, storage, USB, ADB, package
 * whitelists, uninstall blocks, IP whitelists and a single top application, yet holds no fields
 * and passes nothing to the system. Most methods log one fixed debug line and return; boolean
 * queries give false and list queries give null. Because nothing is kept, set, add and remove
 * calls never change what later queries report, and calls may come in any order.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class HwDevicePolicyManager_GongHang {
    /**
     * The context is dropped after logging, so any two instances behave the same.
     */
    public HwDevicePolicyManager_GongHang(Context context) {
        Log.d("liumk", "app test");
    }

    
    /**
     * Unlike most setters here, this one does not log, so a call leaves no trace in logcat.
     */
    public void setWifiDisabled(ComponentName who, boolean disable) {
    }
    
    
    public void setBluetoothDisabled(ComponentName who, boolean disable) {
        Log.d("liumk", "app test");
    }

    /**
     * Spelled BlueTooth while the setter above is spelled Bluetooth, so callers must use each
     * spelling as written; the result is false regardless of that setter.
     */
    public boolean isBlueToothDisabled(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }

    public void setGpsDisabled(ComponentName who, boolean disable) {
        Log.d("liumk", "app test");
    }

    public boolean isGpsDisabled(ComponentName who) {
        Log.d("liumk", "app test");
        return false;
    }

    public void setDisallowedCloseGps(ComponentName who, boolean disable) {
        Log.d("liumk", "app test");
    }

    public boolean isDisallowedCloseGps(ComponentName who) {
        Log.d("liumk", "app test");
        return false;
    }

    /**
     * Returns false without logging; the factory reset setter and the safe mode pair below are
     * silent in the same way.
     */
    public boolean isFactoryResetDisabled(ComponentName who) {
        return false;
    }

    public void setFactoryResetDisabled(ComponentName who, boolean disable) {
    }


    public void setExternalStorageDisabled(ComponentName who, boolean disabled){
        Log.d("liumk", "app test");
    }

    public boolean isExternalStorageDisabled(ComponentName admin)
    {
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

    public void setAdbDisabled(ComponentName who, boolean disable) {
        Log.d("liumk", "app test");
    }

    public boolean isAdbDisabled(ComponentName who) {
        Log.d("liumk", "app test");
        return false;
    }

    public boolean isSafeModeDisabled(ComponentName who) {
        return false;
    }

    public void setSafeModeDisabled(ComponentName who, boolean disable) {
    }

    /**
     * Takes no disk index; the flag is ignored and isOTGUSBDiskDisabled still reports false.
     */
    public void setOTGUSBDiskDisabled(ComponentName admin, boolean disabled){
        Log.d("liumk", "app test");
    }

    public boolean isOTGUSBDiskDisabled(ComponentName admin)
    {
        Log.d("liumk", "app test");
        return false;
    }
    
    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check for
     * null first; the other list getters below do the same.
     */
    public List<String> getBluetoothPairingWhitelist(ComponentName admin) {
        Log.d("liumk", "app test");
        return null;
    }

    public void setBluetoothPairingWhitelist(ComponentName admin, List<String> address) {
        Log.d("liumk", "app test");
    }

    public void installPackage(ComponentName admin, String apkFilePath) {
        Log.d("liumk", "app test");
    }

    public void uninstallPackage(ComponentName admin, String pkgName, boolean isKeepDataAndCache) {
        Log.d("liumk", "app test");
    }
    
    public void setInstallPackages(ComponentName admin, List<String> installPackages) {
        Log.d("liumk", "app test");
    }
    
    /**
     * The add and remove variants never read their lists, so removing before setting, or twice in
     * a row, has no effect.
     */
    public void removeInstallPackages(ComponentName admin, List<String> installPackages) {
        Log.d("liumk", "app test");
    }

    public List<String> getInstallPackageWhiteList(ComponentName admin) {
        Log.d("liumk", "app test");
        return null;
    }

    public void setDisallowedUninstallPackages(ComponentName admin, List<String> packages) {
        Log.d("liumk", "app test");
    }

    public void addDisallowedUninstallPackages(ComponentName admin, List<String> packages) {
        Log.d("liumk", "app test");
    }

    public void removeDisallowedUninstallPackages(ComponentName admin, List<String> packages) {
        Log.d("liumk", "app test");
    }

    public List<String> getDisallowedUninstallPackageList(ComponentName admin) {
        Log.d("liumk", "app test");
        return null;
    }
    
    public void setIPWhiteList(ComponentName admin, List<String> ips) {
        Log.d("liumk", "app test");
    }
    
    public List<String> getIPWhiteList(ComponentName admin) {
        Log.d("liumk", "app test");
        return null;
    }
    
    /**
     * Reports false even after setTopSingleApplication, and clearTopSingleApplication changes
     * nothing either; package and activity names are not validated.
     */
    public boolean isTopSingleApplicationMode(ComponentName admin) {
        Log.d("liumk", "app test");
        return false;
    }
    
    public void setTopSingleApplication(ComponentName admin, String packageName, String activityName) {
        Log.d("liumk", "app test");
    }
    
    public void clearTopSingleApplication(ComponentName admin) {
        Log.d("liumk", "app test");
    }
}
