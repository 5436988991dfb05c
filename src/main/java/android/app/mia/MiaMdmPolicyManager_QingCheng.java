/*
 * Exposes device-policy calls for package install and uninstall, key, USB and status-bar switches,
 * network lists, reboot and screen capture, but keeps no state. The constructor ignores its
 * Context, each void method returns without side effects, and each getter returns null. Because
 * nothing is shared, calls may come in any order.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class MiaMdmPolicyManager_QingCheng {

	public MiaMdmPolicyManager_QingCheng(Context context) {

	}

	public void silentInstall(String apkPath) {

	}

	public void silentUnInstall(String pkgName) {

	}

	public void addInstallPackageWhiteList(List<String> pkgName) {

	}

	/**
	 * Returns null rather than an empty list, even after addInstallPackageWhiteList, so callers
	 * that iterate the result need a null check first.
	 */
	public List<String> getInstallPackageWhiteList() {
		return null;
	}

	public void addUninstallPackageWhiteList(List<String> pkgName) {

	}

	public List<String> getUninstallPackageWhiteList() {
		return null;
	}

	public void setControlMenuKey(boolean enable) {

	}

	public void setControlHomekey(boolean enable) {

	}

	public void setControlbackKey(boolean enable) {

	}

	public void setControlUsb(boolean enable) {

	}

	public void setControlStatBar(boolean enable) {

	}

	public void setDisabledApp(String packageName, boolean disabled) {

	}

	public void addNetworkAccessWhitelist(List<String> packageName) {

	}

	public void setNetworkRuleEnabled(boolean en) {

	}

	public List<String> getNetworkAccessWhitelist() {
		return null;
	}

	public List<String> getBootNetworkAccessWhitelist() {
		return null;
	}

	public void killApplicationProcess(String pkgName) {

	}

	public void AddAppWhiteNetworkWhitelist(List<String> packageName) {

	}

	public List<String> getAddAppWhiteNetworkWhitelist() {
		return null;
	}

	public void rebootDevice() {

	}

	public void shutdownDevice() {

	}

	/**
	 * Always null; no Bitmap is created, so callers must handle a missing capture before drawing
	 * or saving it.
	 */
	public Bitmap captureScreen() {
		return null;
	}
}
