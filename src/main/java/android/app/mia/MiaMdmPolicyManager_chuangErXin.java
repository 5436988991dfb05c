/*
 * Declares hidden controls for a custom launcher, URL black and white lists, status bar, hardware
 * keys, Bluetooth, mobile data, silent install and app rules. Nothing is stored: the constructor
 * drops its Context and no method keeps its arguments. Boolean calls return false, list and Bitmap
 * getters return null, void calls return immediately and silentInstall returns -1, so no sequence
 * of calls changes any later result.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_chuangErXin {
	public MiaMdmPolicyManager_chuangErXin(Context context) {
	}

 	//@hide
  public boolean setCustomLauncher(String packName){
	return false;
	}

 	//@hide
  public boolean urlWhiteListWrite(List<String> url){
	// The URL list is not kept, so urlWhiteListRead still returns null afterwards.
	return false;
	}

  	//@hide
  public boolean urlBlackListWrite(List<String> url){
	return false;
  }

  	  	//@hide
  public List<String> urlWhiteListRead(){
	return null;
  }

   	  	//@hide
  public List<String> urBlackListRead(){
	return null;
  }

    	  	//@hide
  public boolean urlSetEnable(boolean enable){
	return false;
  }

    	  	//@hide
  public void setDisableNotification(boolean enable){

  }
     	  	//@hide
  public void settingControl(boolean enable){

  }

    	  	//@hide
  public void setDlgUnknownSource(boolean enable){

  }

   	  	//@hide
  public void setStatusBar(boolean enable){

  }

      	  	//@hide
  public void setBluetoothControl(boolean enable){

  }

         	  	//@hide
  public void setHomeKey(boolean enable){

  }

         	  	//@hide
  public void setRecentKey(boolean enable){

  }

			//@hide
 public Bitmap getMiaScreen(){
return null;
}

	//@hide
 public int silentInstall(String apkPath){
// -1 is returned for every apkPath, so a caller testing for a non-negative result sees each
// install as failed.
return (-1);
}

	//@hide
 public void silenUnInstall(String packageName){
}

     //@hide
  public void setMobileData(int simId,boolean enable){
  }

	//@hide
  public void shutDown(){
  }

    //@hide
  public boolean killApp(String packName){
   // Initialised to false and returned unchanged, so killApp reports failure for any packName, as
   // do the clear and add-rule methods that follow.
   boolean mkillAPP = false;
	 return mkillAPP;		
  }

    //@hide
  public boolean clearCustomLauncher(){
	  boolean mclearCustom = false;

	  return mclearCustom;
  }

      //@hide
  public boolean ClearAppRules(){
	  boolean mclearApp = false;

	  return mclearApp;
  }

        //@hide
  public boolean ClearURLListRules(){
	  boolean mclearURLRule = false;

	  return mclearURLRule;
  }

          //@hide
  public boolean AddAppBlackRule(String key){
	  boolean mAppBlackRule = false;

	  return mAppBlackRule;
  }

          //@hide
  public boolean AddAppWhiteRule(String key){
	  boolean mAppWhiteRule = false;

	  return mAppWhiteRule;
  }

  	/**
  	 * Unlike the other methods this one has no hide marker; it still returns false for both enable
  	 * values.
  	 */
  	public boolean setOnlyCharging(boolean enable) {
		return false;
	}
}
