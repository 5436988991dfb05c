/*
 * Declares silent install by file path and uninstall by package name; the constructor ignores its
 * context and both calls have no effect.
 */
package android.app.mia;

import android.content.Context;

public class MiaMdmPolicyManager_PingAn {

	/**
	 * 静默安装
	 * 
	 * @param pathname
	 */
	public void silentInstall(String pathname){
	}

	/**
	 * 静默卸载
	 * 
	 * @param packagename
	 */
	public void silentUnInstall(String packagename){
	}

	public MiaMdmPolicyManager_PingAn(Context mContext) {

	}
}
