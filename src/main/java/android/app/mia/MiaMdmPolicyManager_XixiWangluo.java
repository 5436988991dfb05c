package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_XixiWangluo {
	public MiaMdmPolicyManager_XixiWangluo(Context context) {

	}

	/**
	 * Both install methods return -1 for every argument.
	 */
	public int silentInstall(String apkName) {
		return -1;
	}

	public int silentUnInstall(String apkName) {
		return -1;
	}

	public void setInstallPackages(List<String> apkName) {
	}

	public List<String> getInstallPackageWhiteList() {
	    return null;
	}

	/**
	 * Returns false, and the package string is never read.
	 */
	public boolean setCustomLauncher(String packages) {
		return false;
	}

	public boolean clearCustomLauncher() {
		return false;
	}

	public void openNotification(List<String> packages) {
		
	}

	/**
	 * Returns null even after openNotification.
	 */
	public List<String> getNotificationWhiteList() {
		return null;
	}
	
}
