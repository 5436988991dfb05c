/*
 * Declares a policy API for install lists, key, development, Wi-Fi sleep and reset switches, and
 * URL lists, with no stored state. Setters return without effect, list readers return null and
 * every boolean-returning call reports false.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_WanXinChuanMei {

	public MiaMdmPolicyManager_WanXinChuanMei(Context context) {

	}

	public void setInstallWhiteList(List<String> pkgList) {

	}

	public List<String> getInstallWhiteList() {
		return null;
	}

	public void setHomeKey(boolean enable) {

	}

	public void setBackKey(boolean enable) {

	}

	public void setRecentKey(boolean enable) {

	}

	public void controlDevelopment(boolean xEnabled_) {

	}

	public void controlWifiSleep(boolean isAllowed) {

	}

	public void allowDeviceReset(boolean isAllowed) {

	}

	/**
	 * Returns false for every package name, so a caller checking the result sees each add as
	 * unsuccessful.
	 */
	public boolean AddAppWhiteRule(String pkgName) {
		return false;
	}

	public List<String> getAppWhiteRules() {
		return null;
	}

	public boolean ClearAppRules() {
		return false;
	}

	public boolean urlWhiteListWrite(List<String> urlWhiteList) {
		return false;
	}

	public List<String> urlWhiteListRead() {
		return null;
	}

	public boolean urlBlackListWrite(List<String> urlBlackList) {
		return false;
	}

	/**
	 * Reads nothing; null comes back even after urlBlackListWrite, because no list is ever stored.
	 */
	public List<String> urBlackListRead() {
		return null;
	}

	public boolean ClearURLListRules() {
		return false;
	}

	public boolean urlSetEnable(boolean isEnabled) {
		
		return false;
	}
	
}
