/*
 * The constructor ignores its Context, and install, key, radio, date and USB setters return
 * without effect. The launcher calls return false and both whitelist getters return null, so
 * adding or removing package names never changes what those getters report.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_YouJiaoYun {

	public MiaMdmPolicyManager_YouJiaoYun(Context context) {

	}

	public void silentInstall(String apkPath) {

	}

	public void silentUnInstall(String packageName) {

	}

	public void addInstallPackageWhiteList(List<String> pkgNames) {

	}

	public void removeInstallPackageWhiteList(List<String> pkgNames) {
		
	}

	public List<String> getInstallPackageWhiteList() {
		return null;
	}

	public void setBackKey(boolean enable) {

	}

	public void setHomeKey(boolean enable) {

	}

	public void setRecentKey(boolean enable) {

	}

	public boolean setCustomLauncher(String pkg) {
		return false;
	}

	public boolean clearCustomLauncher() {
		return false;
	}

	public void setControlLteData(boolean enable) {

	}

	public void setControlCall(boolean enable) {

	}

	public void addNetworkAccessWhitelist(List<String> pkgNames) {

	}

	public void removeNetworkAccessWhitelist(List<String> pkgNames) {
		
	}

	public List<String> getNetworkAccessWhitelist() {
		return null;
	}

	public void setControlWifi(boolean enable) {

	}

	public void setControlBT(boolean enable) {

	}

	public void setControlCamera(boolean enable) {

	}

	public void setControlTFcard(boolean enable) {

	}

	public void setControlLocation(boolean enable) {

	}
	
	/**
	 * The datatime string is not read, so no format is checked and the clock is not changed.
	 */
	public void updateDateTime(String datatime){
		
	}

	public void setControlUsb(boolean enable) {
		
	}


}
