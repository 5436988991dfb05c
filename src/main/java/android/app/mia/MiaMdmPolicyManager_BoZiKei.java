package android.app.mia;

import android.content.Context;

/**
 * Each method here takes no action and keeps no state, so a later is-allowed query never reflects
 * an earlier allow call.
 */
public class MiaMdmPolicyManager_BoZiKei {

	/**
	 * 系统相关方法
	 */
	public MiaMdmPolicyManager_BoZiKei(Context context) {
	}
	public void shutDown(){}

	/**
	 * 屏蔽home键
	 * 
	 * @param enable
	 *            true:homekey可用 false:homekey无效
	 */
	public void allowHomeKey(boolean enable) {
	}

	/**
	 * 判断home键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isHomeKeyAllowed() {
		// Returns false on every call, which reads as the home key being unusable.
		return false;
	}

	/**
	 * 屏蔽back键
	 * 
	 * @param enable
	 *            true:backkey可用 false:backkey无效
	 */
	public void allowBackKey(boolean enable) {
	}

	/**
	 * 判断back键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isBackKeyAllowed() {
		return false;
	}

	/**
	 * 屏蔽recent键
	 * 
	 * @param enable
	 *            true:recentkey可用 false:recentkey无效
	 */
	public void allowRecentKey(boolean enable) {
	}

	/**
	 * 判断recent键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isRecentKeyAllowed() {
		return false;
	}
	

	/**
	 * 状态栏相关方法
	 */

	
	/**
	 * 屏蔽状态栏
	 * 
	 * @param enable
	 *            true:状态栏可用 false:状态栏无效
	 */
	public void allowStatusBar(boolean enable) {
	}

	/**
	 * 判断状态栏是否可用
	 * @return true:可用 false:不可用
	 */
	public boolean isStatusBarAllowed() {
		// Fixed false, whatever allowStatusBar last received.
		return false;
	}
}
