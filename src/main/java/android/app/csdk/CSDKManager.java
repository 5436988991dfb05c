package android.app.csdk;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Every method here has an empty body: void calls do nothing, boolean calls always return false,
 * and Bitmap or String calls return null, so callers must handle those results.
 */
public class CSDKManager {

	/**
	 * The context is ignored.
	 */
	public CSDKManager(Context context){
		
	}
	
	public void setSysDate(int year , int month, int day){
		return;
	}
	
	public void setSysTime(long time){
		return;
	}
	
	
	public boolean shutdownDevice(){
		return false;
	}
	
	public boolean rebootDevice(){
		return false;
	}
	
	public void reBoot(){
		return;
	}
	
	public void shutDown(){
		return;
	}
	
	public boolean updateSystemTime(String time) {
		return false;
	}
	
	public Bitmap getMiaScreen(){
		return null;
	}
	
	public String getDeviceInfo(int type) {
		return null;
	}
	

	public String getMiaBuildNumber() {
	    return null;
	}
	
	public boolean isControlStatBar(){
        return false;
    }
	
	public void setControlStatBar(boolean isControl){
        return;
    }
	
	public void disableStatusBarNotification( boolean isEnable ){
        return ;
    }
	
	public boolean disableLockScreenNotification(boolean isEnable ){
		   return false;		
	}

	public boolean disableStatusBarPanel( boolean disabled ){
		   return false;
	}

	public boolean hideStatusBar( boolean disabled ){
		   return false;
	}
	
	public Bitmap captureScreen() {
		return null;
	}
}
