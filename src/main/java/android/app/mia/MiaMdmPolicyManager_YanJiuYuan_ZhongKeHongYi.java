/*
 * Declares a large policy API over install and uninstall lists, persistent and notification lists,
 * keys, radios, URL and IP lists, APN records, OTA and device reset, all backed by no fields. Void
 * setters and add or remove calls return without effect, boolean methods return false, list,
 * string and Bitmap getters return null, and int methods return fixed constants. Since nothing is
 * stored, the add, remove, set and get groups do not interact and may be called in any order. For
 * example, addInstallPackages followed by getInstallPackageWhiteList still yields null.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class MiaMdmPolicyManager_YanJiuYuan_ZhongKeHongYi {

	public MiaMdmPolicyManager_YanJiuYuan_ZhongKeHongYi(Context context) {

	}

	public void addInstallPackages(List<String> list) {

	}

	public void removeInstallPackages(List<String> list) {

	}

	public void setInstallPackages(List<String> list) {

	}

	public List<String> getDisallowInstallPackageWhiteList() {
		return null;
	}

	public List<String> getInstallPackageWhiteList() {
		return null;
	}

	public void addNotificationList(List<String> list) {

	}

	public void removeNotificationList(List<String> list) {

	}

	public List<String> getNotificationList() {
		return null;
	}

	public void setDisallowInstallPackages(List<String> list) {

	}

	public void addDisallowInstallPackages(List<String> list) {

	}

	public void removeDisallowInstallPackages(List<String> list) {

	}

	/**
	 * False for any package name; setDisallowInstallPackages and addDisallowInstallPackages do not
	 * influence it.
	 */
	public boolean isDisallowInstallControl(String packageName) {
		return false;
	}

	/**
	 * silenInstall returns nothing while silentInstall below returns -1, so only the latter gives
	 * callers a result to check.
	 */
	public void silenInstall(String apkPath) {

	}

	public void silenUnInstall(String packageName) {

	}

	/**
	 * -1 for any apkPath, null included, because the argument is never read.
	 */
	public int silentInstall(String apkPath) {
		return -1;
	}

	public void setDisallowedUninstallPackages(List<String> list) {

	}

	public void addDisallowedUninstallPackages(List<String> list) {

	}

	public void removeDisallowedUninstallPackages(List<String> list) {

	}

	public List<String> getDisallowedUninstallPackageList() {
		return null;
	}

	public boolean isUninstallControl(String packageName) {
		return false;
	}

	public void setPersistentPackages(List<String> list) {

	}

	public void addPersistentPackages(List<String> list) {

	}

	public void removePersistentPackages(List<String> list) {

	}

	public List<String> getPersistentPackages() {
		return null;
	}

	public void setBrowser(boolean isAllow) {

	}

	public void allowBluetooth(boolean isAllow) {

	}

	public void setDlgUnknownSource(boolean isAllowed) {

	}

	public void setFullScreen(boolean enable) {

	}

	public boolean allowBluetoothDataTransfer(boolean isAllow) {
		return false;
	}

	public void allowSettingsUI(boolean isControl) {

	}

	public void controlSystemUpdate(boolean isControl) {

	}

	public void allowLocation(boolean isAllow) {

	}

	public boolean AddAppWhiteRule(String pkgName) {
		return false;
	}

	public boolean AddAppBlackRule(String pkgName) {
		return false;
	}

	public boolean ClearAppRules() {
		return false;
	}

	public boolean appWhiteListWrite(List<String> list) {
		return false;
	}

	/**
	 * Returns -1 for any package string, matching silentInstall, while silenUnInstall above
	 * returns void.
	 */
	public int silentUnInstall(String packages) {
		return -1;
	}

	public List<String> getAppWhiteRules() {
		return null;
	}

	public List<String> getAppBlackRules() {
		return null;
	}

	public void setDisableNotification(boolean isControl) {

	}

	public void allowPowerKey(boolean isAllow) {

	}

	public void setAlwaysApp(String pkgNames) {

	}

	/**
	 * False even right after setAlwaysApp with the same name, since setAlwaysApp stores nothing.
	 */
	public boolean isAlwaysApp(String pkgName) {
		return false;
	}

	public void setCamera(boolean isAllow) {

	}

	public void clearAlwaysApp() {

	}

	public void setAdbEnable(boolean isEnable) {

	}

	public void setImeSwitch(boolean isControl) {

	}

	public String getMiaBuildNumber() {
		return null;
	}

	public boolean isForbidCamera() {
		return false;
	}

	public void setBluetoothControl(boolean isControl) {

	}

	public void setUsbSettingShow(boolean isShow) {

	}

	public void setInstallNonMarketApp(boolean isControl) {

	}

	public void allowNotification(boolean isAllow) {

	}

	public void setStatusBar(boolean isControl) {

	}

	public void setUsbOnlyCharging(boolean isControl) {

	}

	public boolean isControlStatus() {
		return false;
	}

	public void setPowerLongPressKey(boolean isControl) {

	}

	public void setPowerSingleClickKey(boolean isControl) {

	}

	public void setIPWhiteList(List<String> list) {

	}

	public List<String> getIPWhiteList() {
		return null;
	}

	public boolean urlWhiteListWrite(List<String> list) {
		return false;
	}

	public boolean urlBlackListWrite(List<String> list) {
		return false;
	}

	public List<String> urlWhiteListRead() {
		return null;
	}

	public List<String> urBlackListRead() {
		return null;
	}

	public boolean ClearURLListRules() {
		return false;
	}

	public boolean urlSetEnable(boolean isEnable) {
		return false;
	}

	public boolean setAppEnable(String packageName, boolean isControl) {
		return false;
	}

	public boolean isBluetoothPairingControl(String pairingbluetooth) {
		return false;
	}

	/**
	 * Returns false without reading password; unlockScreen likewise returns false.
	 */
	public boolean setLockPassword(String password) {
		return false;
	}

	public boolean unlockScreen() {
		return false;
	}

	public boolean forceLocationService(boolean isControl) {
		return false;
	}

	public boolean isLocationServiceForced() {
		return false;
	}

	public boolean allowBluetoothDataTransferAllowed(boolean isAllow) {
		return false;
	}

	public boolean isBluetoothDataTransferAllowed() {
		return false;
	}

	public void addBluetoothPairingWhitelist(List<String> list) {

	}

	public void removeBluetoothPairingWhitelist(List<String> list) {

	}

	public List<String> getBluetoothPairingWhitelist() {
		return null;
	}

	public void setBluetoothPairingWhitelist(List<String> list) {

	}

	public void setHomeKey(boolean isControl) {

	}

	public void setBackKey(boolean isControl) {

	}

	public void setRecentKey(boolean isControl) {

	}

	/**
	 * False for both values of isAllow; isWifiAllowed is unaffected and also false.
	 */
	public boolean allowWifi(boolean isAllow) {
		return false;
	}

	public boolean isWifiControl(String ssid) {
		return false;
	}

	public List<String> getWifiWhiteList() {
		return null;
	}

	public void setWifiWhiteList(List<String> list) {

	}

	/**
	 * False for any SSID, password and securityType; none of the three arguments is read.
	 */
	public boolean setDefaultWifi(String wifiSSID, String password,
			int securityType) {
		return false;
	}

	public boolean isInstallControl(String packageName) {
		return false;
	}

	public boolean isWifiAllowed() {
		return false;
	}

	public boolean clearAppData(String pkgName) {
		return false;
	}

	public void shutDown() {

	}

	public void reBoot() {

	}

	public void masterClearInbulitSD() {

	}

	/**
	 * Null on every call, so callers must guard before drawing or compressing the result.
	 */
	public Bitmap getMiaScreen() {
		return null;
	}

	public boolean isControlBackKey() {
		return false;
	}

	public boolean isControlHomeKey() {
		return false;
	}

	public boolean isControlRecentsKey() {
		return false;
	}

	public void addWifiWhiteList(List<String> list) {

	}

	public void removeWifiWhiteList(List<String> ssid) {

	}

	public void masterClearAppData() {

	}

	public void setNotificationList(List<String> list) {

	}

	/**
	 * Returns null, so callers comparing the result with a string should call equals on the
	 * literal side.
	 */
	public String miaControl() {
		return null;
	}

	/**
	 * The otaPath is not read, so no path check or reboot takes place.
	 */
	public void rebootIntoOta(String otaPath) {

	}

	public String getOtaPartner() {
		return null;
	}

	public String getRunningAppTopProcesses() {
		return null;
	}

	public boolean isControlImeSwitch() {
		return false;
	}

	public boolean setCustomLauncher(String packageName) {
		return false;
	}

	public boolean clearCustomLauncher() {
		return false;
	}

	/**
	 * Returns false; isUsbOnlyCharging also stays false whatever is passed here.
	 */
	public boolean setOnlyCharging(boolean enabel) {
		return false;
	}

	public boolean isUsbOnlyCharging() {
		return false;
	}

	public boolean isControlMultiWindow() {
		return false;
	}

	public void setMultiWindow(boolean isControl) {

	}

	public void setScreenOff(boolean isControl) {

	}

	public void setNavigaBar(boolean control) {

	}

	public boolean isControlmiaNavigaView() {

		return false;
	}

	public boolean isLocationAllowed() {

		return false;
	}

	/**
	 * False for every URL; addBrowserControlUrl and removeBrowserControlUrl keep no list to check
	 * against.
	 */
	public boolean isBrowserControlUrl(String controlurl) {

		return false;

	}

	public boolean setCoerciveMute(boolean enable) {

		return false;

	}

	public boolean isCoerciveMute() {

		return false;

	}

	public boolean controlClipboard(boolean enable) {

		return false;
	}

	public boolean isControlClipboard() {

		return false;
	}

	public void reset() {

	}

	public void setReset(boolean enable) {

	}

	public void setClearUserData(boolean enable) {

	}

	public void setTFcard(boolean enable) {

	}

	public boolean isForbidTFcard() {

		return false;
	}

	public boolean isNotificationAllowed() {

		return false;
	}

	public boolean isNotificationList(String pkg) {

		return false;
	}

	public boolean killApp(String packageName) {

		return false;
	}

	public boolean isBluetoothAllowed() {

		return false;
	}

	public void removeBrowserControlUrl(List<String> control) {

	}

	public void addBrowserControlUrl(List<String> control) {

	}

	public void allowVolumeKey(boolean enable) {

	}

	public boolean isVolumeKeyAllowed() {

		return false;
	}

	public void clearDefaults(String packageName) {

	}

	public void setVolumeupKey(boolean enable) {

	}

	public boolean isForbidScreenCaptureKey() {

		return false;
	}

	public void setScreenCaptureKey(boolean enable) {

	}

	/**
	 * Returns false and leaves the clock unchanged; the time string is not parsed, so no format is
	 * enforced.
	 */
	public boolean updateSystemTime(String time) {
		return false;
	}

	public void settingControl(boolean enable) {

	}

	public void allowSystemAccess(String packageName) {

	}

	public void setInstall(boolean enable) {

	}

	public void setUninstall(boolean enable) {

	}

	public void setSafeMode(boolean allow) {

	}

	public void setVolumedownKey(boolean enable) {

	}

	public boolean isSafeModeAllowed() {

		return false;
	}

	public boolean isPowerKeyAllowed() {

		return false;
	}

	public boolean isInstallNonMarketAppOpen() {

		return false;
	}

	/**
	 * Returns the constant 2 whatever the twelve arguments are; nothing is inserted.
	 */
	public int addAPN(String name, String apn, String proxy, String port, String user, String password,
			String server, String mmsc, String mmsProxy, String mmsPort, String mcc, String mnc) {

		return 2;
	}

	/**
	 * Returns the constant 1 for any id, null included.
	 */
	public int deleteAPN(String id) {

		return 1;
	}

	/**
	 * Returns the constant 3. With addAPN at 2 and deleteAPN at 1, the three write methods each
	 * give a different fixed value that does not depend on input.
	 */
	public int updateAPN(String id, String name, String apn, String proxy, String port, String user,
			String password, String server, String mmsc, String mmsProxy, String mmsPort, String mcc,
			String mnc) {

		return 3;
	}

	/**
	 * Raw List, null on every call; callers reading it need both a null check and a cast for each
	 * element.
	 */
	public List selectAPN(String name) {

		return null;
	}

	/**
	 * Does nothing with id; no default APN is recorded.
	 */
	public void setDefalutApn(String id) {

	}

}
