/*
 * Offers silent install and uninstall calls taking a package name; the constructor ignores its
 * context and neither call does anything.
 */
package android.app.mia;

import android.content.Context;

public class MiaMdmPolicyManager_JiaoHangZongHang {
	
	public MiaMdmPolicyManager_JiaoHangZongHang(Context mContext) {
	}

	/**
	 * 安装APK
	 * @param packagename
	 */
	public void silentInstall(String packagename){
	}
	
	/**
	 * 卸载APK
	 * @param packagename
	 */
	public void silentUnInstall(String packagename){
	}
}
