/*
 * Keeps the passed context and exposes device-control calls that do nothing. Setters and actions
 * return at once, string queries return null and boolean queries return false.
 */
package android.app.mia;

import android.content.Context;

public class MiaMdmPolicyManager_MinhangJianGuanJu {

	private static final String TAG = "MiaMdmPolicyManager";
	private final Context mContext;

	public MiaMdmPolicyManager_MinhangJianGuanJu(Context context) {
		mContext = context;
	}
	public void setLocktime(int locktime) {
	};
	
	public String getDataTrafficInfo()
	{
		// Callers get null, not an empty string, so they must check for null before parsing.
		return null;
	}
	
	public String getAppTimeUsageInfo()
	{
		return null;
	}
	
	public void setControlInstallMarket(boolean isControl)
	{
		
	}
	
	public void SetAppIsEnable( String PackName,boolean enable)
	{
		
	}
	
	public void setSleepTimeControl( boolean enable)
	{
		
	}
	
	public void unlockScreen( )
	{
		
	}
	
	public void sleepDevice()
	{
		
	}
	
	public boolean setCustomLauncher(String className)
	{
		return false;
		
	}

	public boolean clearCustomLauncher()
	{
		return false;
		
	}

	public boolean isAllowUninstall(String packageName)
	{
		return false;
		
	}

}
