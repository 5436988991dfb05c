/*
 * Declares install, key-capture, bar, URL-list and app-rule policy calls with no stored state. The
 * constructor drops its Context, void calls return without effect, installPackage returns -1,
 * boolean calls return false and list readers return null.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_YiKeWang {
	public MiaMdmPolicyManager_YiKeWang(Context context) {

	}

	public void addInstallPackages(List<String> list) {
	}

	public void uninstallPackage(String packages) {
	}

	/**
	 * -1 for any path, while uninstallPackage returns nothing, so only installs report a value.
	 */
	public int installPackage(String packages) {
		return -1;
	}

	public List<String> getInstallPackageWhiteList() {
		return null;
	}

	/**
	 * The count argument is unused; a call with 0, a negative value or a large value behaves the
	 * same.
	 */
	public void captureBackKey(int count) {
	}

	public void captureHomeKey(int count) {
	}

	public void captureMenuKey(int count) {
	}

	public boolean allowAppEnable(String pkgName, boolean enable) {
		return false;
	}

	public void shutDown() {
	}

	public void allowTFcard(boolean enable) {
	}

	public void allowStatusBar(boolean enable) {
	}

	public void allowNavigaBar(boolean enable) {
	}

	public void setInstallPackages(List<String> packages) {
	}

	public void removeInstallPackages(List<String> packages) {
	}

	public void setControlSecurity(boolean enable) {
	}

	public void setControlBackupReset(boolean enable) {
	}

	public void controlSettings(boolean enable) {
	}

	public void controlNotification(boolean enable) {
	}

	public void controlHKey(boolean enable) {
	}

	public boolean isInstallControl(String application) {
		return false;
	}

	public void setControlAboutDevice(boolean enable) {
	}

	public List<String> urlWhiteListRead() {
		return null;
	}

	public boolean urlWhiteListWrite(List<String> s) {
		return false;
	}

	public List<String> urlBlackListRead() {
		return null;
	}

	public boolean urlBlackListWrite(List<String> s) {
		return false;
	}

	public boolean allowBluetoothDataTransfer(boolean enable) {
		return false;
	}

	public boolean isBluetoothDataTransferAllowed() {
		return false;
	}

	public boolean allowUsbTransmission(boolean enable) {
		return false;
	}

	public boolean isUsbTransmissionAllowed() {
		return false;
	}

	public boolean AddAppBlackRule(String PATH) {
		return false;
	}

	public boolean AddAppWhiteRule(String PATH) {
		return false;
	}

	public boolean ClearAppRules() {
		return false;
	}

	/**
	 * Null even after AddAppWhiteRule; GetAppBlackRules behaves the same after AddAppBlackRule.
	 */
	public List<String> GetAppWhiteRules() {
		return null;
	}

	public List<String> GetAppBlackRules() {
		return null;
	}

	/**
	 * False for both inputs; ClearIpHostRules also returns false without clearing anything.
	 */
	public boolean SetEnable(boolean enable) {
		return false;
	}

	public boolean ClearIpHostRules() {
		return false;
	}
}
