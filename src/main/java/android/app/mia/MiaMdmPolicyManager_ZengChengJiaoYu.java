/*
 * Each control, freeze and shutdown call returns without effect and the Context is not kept.
 * getBrowserWhiteList returns null even after setBrowserWhiteList.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_ZengChengJiaoYu {

	public MiaMdmPolicyManager_ZengChengJiaoYu(Context context) {

	}

	public void controlInstall(boolean enable) {
		
	}

	public void controlNavigationKey(boolean enable) {
		
	}

	public void freezeWifi(boolean enable) {
		
	}

	public void setBrowserWhiteList(List<String> appName) {
		
	}

	public List<String> getBrowserWhiteList() {
		return null;
	}

	public void shutDown() {
		
	}

}
