/*
 * Each method only writes the same debug line under the tag devuser and otherwise ignores its
 * arguments; the constructor keeps nothing from its Context.
 */
package android.app.mia;

import android.content.Context;
import android.util.Log;

public class MiaMdmPolicyManager_ShenJiGuoJiaDianWang {

	public MiaMdmPolicyManager_ShenJiGuoJiaDianWang(Context context) {
		
	}
	
	public void setMialog(String on, boolean enable) {
		Log.d("devuser", "test------------------------");
	}

	public void setMiaSerialNumber() {
		Log.d("devuser", "test------------------------");
	}

	/**
	 * Logs, then returns null, so no build string is ever produced.
	 */
	public String getMiaBuildNumber() {
		Log.d("devuser", "test------------------------");
		return null;
	}

}
