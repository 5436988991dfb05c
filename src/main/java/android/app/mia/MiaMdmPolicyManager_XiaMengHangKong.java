package android.app.mia;

import android.content.Context;

public class MiaMdmPolicyManager_XiaMengHangKong {
	public MiaMdmPolicyManager_XiaMengHangKong(Context context) {

	}
	
	/**
	 * Returns -1 for any path, including null. silentUnInstall behaves the same way.
	 */
	public int silentInstall(String PathApk) {
		return -1;
	}
	
	public int silentUnInstall(String PathApk) {
		return -1;
	}
	
	public void reBoot() {
		
	}
	
	public void PowerOff() {
		
	}

	public void controlUsb(boolean enable) {

	}
}
