/*
 * Declares a broad device-policy API covering packages, radios, keys, clipboard, storage and allow
 * and deny lists, with only the implicit no-argument constructor and no fields. Every void setter
 * returns without effect, every is-query and boolean setter returns false, every list getter
 * returns null and getWifiState returns -1. Because nothing is stored, a value passed to a setter
 * is never seen again by the matching getter, so callers get the same answers in any call order.
 */
package android.app.mia;

import android.graphics.Bitmap;

import java.util.List;

public class MiaMdmPolicyManager_WeiMing {

	public void installPackage(String apkPath) {

	}

	public void uninstallPackage(String pkgName, boolean flag) {

	}

	public void setSysTime(long time) {

	}

	public void clearDefaultLauncher() {

	}

	public void setDefaultLauncher(String packageName, String className) {

	}

	public void killApplicationProcess(String pkgName) {

	}

	public void clearPackageData(String pkgName) {

	}

	public void shutdownDevice() {

	}

	public void rebootWipeUserData() {

	}

	public void setStatusBarExpandPanelDisabled(boolean disabled) {

	}

	/**
	 * Null on every call; no screen pixels are read, so callers need a null guard before using the
	 * image.
	 */
	public Bitmap captureScreen() {
		return null;
	}

	public void setWifiDissabled(boolean disabled) {

	}

	/**
	 * Returns false whatever packageName is, null included, since the argument is never read.
	 */
	public boolean isUninstallControl(String packageName) {
		return false;
	}

	public boolean isWifiControl(String ssid) {
		return false;
	}

	public boolean isWifiDisabled() {
		return false;
	}

	public boolean isWifiApDisabled() {
		return false;
	}

	public boolean isVpnDisabled() {
		return false;
	}

	/**
	 * Reports false without changing VPN state; isVpnDisabled likewise stays false after any call
	 * here.
	 */
	public boolean setVpnDisabled(boolean disabled) {
		return false;
	}

	public void setDataConnectivityDisabled(boolean disabled) {

	}

	public void setWifiApDisabled(boolean disabled) {

	}

	public void turnOnBluetooth(boolean on) {

	}

	public void setBluetoothDisabled(boolean disabled) {

	}

	public boolean isBluetoothAllowed() {
		return false;
	}

	public boolean setBluetoothDataTransferDisabled(boolean disable) {
		return false;
	}

	public boolean isBluetoothDataTransferDisabled() {
		return false;
	}

	public void setSleepDeviceDisabled(boolean disabled) {

	}

	public boolean isSleepDiviceDisabled() {
		return false;
	}

	public boolean turnOnGPS(boolean on) {
		return false;
	}

	public boolean isGPSDisabled() {
		return false;
	}

	public void setGPSDisabled(boolean disabled) {

	}

	public void turnOnMobiledata(boolean on) {

	}

	public boolean turnOnAdb(boolean on) {
		return false;
	}

	/**
	 * Null, not an empty list, even after addDisallowedUninstallPackages; callers iterating it
	 * must check for null first.
	 */
	public List<String> getDisallowedUninstallPackageList() {
		return null;
	}

	public void setTaskButtonDisabled(boolean disabled) {

	}

	public boolean isTaskButtonDisabled() {
		return false;
	}

	public boolean setVolumeAdjustDisabled(boolean disable) {
		return false;
	}

	public boolean isVolumeAdjustDisabled() {
		return false;
	}

	public boolean isScreenCaptureDisabled() {
		return false;
	}

	public boolean setScreenCaptureDisabled(boolean disabled) {
		return false;
	}

	public boolean isSendNotificationDisabled() {
		return false;
	}

	public boolean setSendNotificationDisabled(boolean disabled) {
		return false;
	}

	public boolean setHeadphoneDisabled(boolean disabled) {
		return false;
	}

	public boolean isHeadphoneDisabled() {
		return false;
	}

	public boolean setPowerDisabled(boolean disabled) {
		return false;
	}

	public boolean isPowerDisabled() {
		return false;
	}

	public boolean setClipboardDisabled(boolean disabled) {
		return false;
	}

	/**
	 * Stays false after setClipboardDisabled(true) because neither method keeps state.
	 */
	public boolean isClipboaedDisabled() {
		return false;
	}

	public void setUnknownSourceAppInstallDisabled(boolean disable) {

	}

	public void setWifiBlackList(List<String> ssids) {

	}

	public boolean addSSIDToBlackList(List<String> ssids) {
		return false;
	}

	public boolean removeSSIDFromBlackList(List<String> ssids) {
		return false;
	}

	/**
	 * addSSIDToBlackList and removeSSIDFromBlackList store nothing, so this stays null whatever
	 * was added or removed.
	 */
	public List<String> getSSIDBlackList() {
		return null;
	}

	public List<String> getNetworkAccessBlackList() {
		return null;
	}

	public boolean cleanNetworkAccessBlackList() {
		return false;
	}

	public boolean addNetworkAccessBlackList(List<String> blacklsit) {
		return false;
	}

	public boolean cleanNetworkAccessWhiteList() {
		return false;
	}

	public void addNetworkAccessWhitelist(List<String> packageName) {

	}

	public void addDisallowedUninstallPackages(List<String> packages) {

	}

	public void removeDisallowedUninstallPackages(List<String> packages) {

	}

	public List<String> getNetworkAccessWhitelist() {
		return null;
	}

	/**
	 * Returns null, so string operations on the result need a null guard.
	 */
	public String getWifiSsid() {
		return null;
	}

	public void setNavigaBar(boolean b) {

	}

	public void setExternalStorageDisabled(boolean disabled) {

	}

	public void setUSBDataDisabled(boolean disabled) {

	}

	public void clearLockScreenPassword() {

	}

	public boolean isForbidTFcard() {
		return false;
	}

	public boolean isUSBDataDisabled() {
		return false;
	}

	public void addDisallowedRunningApp(List<String> packages) {

	}

	public void removeDisallowedRunningApp(List<String> packages) {

	}

	public List<String> getDisallowedRunningApp() {
		return null;
	}

	public boolean isControlmiaNavigaView() {
		return false;
	}

	public void setHomeButtonDisabled(boolean disabled) {

	}

	public boolean isHomeButtonDisabled() {
		return false;
	}

	/**
	 * Always -1 regardless of Wi-Fi state; setWifiDissabled does not change it.
	 */
	public int getWifiState() {
		return -1;
	}

	public void addPersistentApp(List<String> packages) {

	}

	public void removePersistentApp(List<String> packages) {

	}

	public List<String> getPersistentApp() {
		return null;
	}

	public void setBackButtonDisabled(boolean disabled) {

	}

	public boolean isBackButtonDisabled() {
		return false;
	}

	/**
	 * Both pairing checks return false for any device string, null included, because the parameter
	 * is unused.
	 */
	public boolean isBluetoothPairingControl(String pairingbluetooth) {
		return false;
	}

	public boolean isBluetoothPairingBlackControl(String pairingbluetooth) {
		return false;
	}

	public boolean addBluetoothDevicesToBlackList(List<String> devicesList) {
		return false;
	}

	public boolean removeBluetoothDevicesFromBlackList(List<String> devicesList) {
		return false;
	}

	/**
	 * Null regardless of addBluetoothDevicesToBlackList calls, since no field exists to hold them.
	 */
	public List<String> getBluetoothDevicesFromBlackList() {
		return null;
	}

	public boolean addBluetoothDevicesToWhiteList(List<String> devicesList) {
		return false;
	}

	public boolean removeBluetoothDevicesFromWhiteList(List<String> devicesList) {
		return false;
	}

	public List<String> getBluetoothDevicesFromWhiteList() {
		return null;
	}

	public void addNetworkAccessAppWhitelist(List<String> packages) {

	}

	public void removeNetworkAccessAppWhitelist(List<String> packages) {

	}

	public List<String> getNetworkAccessAppWhitelist() {
		return null;
	}

	public void addNetworkAccessAppBlacklist(List<String> packages) {

	}

	public void removeNetworkAccessAppBlacklist(List<String> packages) {

	}

	/**
	 * Add and remove calls on the app blacklist keep nothing, so this getter returns null in every
	 * case.
	 */
	public List<String> getNetworkAccessAppBlacklist() {
		return null;
	}

}
