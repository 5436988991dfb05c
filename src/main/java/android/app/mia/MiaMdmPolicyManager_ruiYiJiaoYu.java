/*
 * Declares hidden calls to toggle and query key, status bar, install, uninstall, TF card, USB
 * charging, mute, Wi-Fi, Bluetooth and URL controls, plus reboot, silent install, default Wi-Fi
 * and custom launcher calls. Setters and their matching queries share no state: setBackKey(true)
 * followed by isControlBackKey() still gives false. Boolean calls return false, int calls return
 * -1 and list, string and Bitmap getters return null. reBoot is the only method with a visible
 * effect, one debug log line.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_ruiYiJiaoYu {
	public MiaMdmPolicyManager_ruiYiJiaoYu(Context context) {
	}

	//@hide
  public void reBoot(){
	// Writes one debug entry under the tag mdmdev and returns; the log call is all that happens
	// here.
	Log.d("mdmdev", "xxxx");

  }

	//@hide
  public boolean setCoerciveMute(boolean enable){
	return false;
  }


	//@hide
  public boolean isControlBackKey(){

    // The is-queries in this class read nothing; each returns false whatever setter was called
    // before.
    return false;
  }
  	//@hide
  public boolean isControlHomeKey(){

    return false;
  }

  	//@hide
  public boolean isControlRecentsKey(){

    return false;
  }

  	//@hide
  public boolean isForbidTFcard(){

    return false;
  }

  	//@hide
  public boolean isUsbOnlyCharging(){

    return false;
  }

  	//@hide
  public boolean isCoerciveMute(){
    return false;
  }

  	//@hide
  public boolean isControlInstall(){
    return false;
  }

  	//@hide
  public boolean isControlUninstall(){
    return false;
  }

    //@hide
  public boolean isControlStatus(){
    return false;
  }

    //@hide
  public boolean isForbidScreenCaptureKey(){
    return false;
  }

    //@hide
  public void setBackKey(boolean enable){

  }
   //@hide
  public void settingControl(boolean enable){

  }

   //@hide
  public void setReset(boolean enable){

  }
   //@hide
  public void setScreenCaptureKey(boolean enable){

  }


   //@hide
  public void setInstall(boolean enable){

  }

    //@hide
  public void setUninstall(boolean enable){

  }
     //@hide
     public void setStatusBar(boolean enable){
  }

    //@hide
     public void setHomeKey(boolean enable){
  }

      //@hide
     public void setRecentKey(boolean enable){
  }

      //@hide
     public void setTFcard(boolean enable){
  }

      //@hide
     public boolean setOnlyCharging(boolean enable){
	   // False for both enable values, so isUsbOnlyCharging has nothing different to report
	   // afterwards.
	   boolean bool = false;
	   return bool;
  }


    //@hide
  public void shutDown(){
  }

    //@hide
  public boolean setDefaultWifi(String ssid, String passwd, int securityType){
	   // ssid, passwd and securityType are neither checked nor stored; any combination yields
	   // false.
	   boolean mWifi = false;
	   return mWifi;
  }
    //@hide
  public void reboot(String parameter){
  }

    //@hide
  public void rebootIntoOta(String parameter){
  }

    //@hide
  public int silentInstall(String apkPath){
   // -1 comes back for every apkPath, the same code silentUnInstall returns for every package
   // name.
   int mInstall = -1;
   return mInstall;
  }

  	    //@hide
  public int silentUnInstall(String packageName){
   int mUnInstall = -1;
   return mUnInstall;
  }

    //@hide
  public boolean allowBluetooth(boolean enable){
	// allowBluetooth and allowWifi return false and keep no flag, so isBluetoothAllowed and
	// isWifiAllowed stay false afterwards.
	boolean mBoolean = false;
    return mBoolean;
  }

    //@hide
  public boolean allowWifi(boolean enable){
	boolean mWifi = false;
    return mWifi;
  }
      //@hide
  public boolean isBluetoothAllowed(){
	boolean mIsBoolean = false;
    return mIsBoolean;
  }

    //@hide
  public boolean isWifiAllowed(){
	boolean misWifi = false;
    return misWifi;
  }

   //@hide
  public boolean isSignControl(){

    return false;
  }

  /**
   * This method has no hide marker and does nothing with enable.
   */
  public void controlDeve(boolean enable){

	}

    //@hide
  public void setSignControl(boolean enable){

  }

	//@hide
  public List<String> urlWhiteListRead(){
	return null;
  }

	//@hide
  public boolean updateSystemTime(String time){
	// The time string is not parsed, so malformed and well-formed input both give false.
	boolean mTime = false;
	return mTime;
  }

	//@hide
  public boolean urlBlackListWrite(String url){
	// Takes a single URL string; it is not stored, so urBlackListRead still returns null.
	boolean mWrite = false;
	return mWrite;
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
  public boolean urlWhiteListWrite(String url){
	boolean mWrite = false;
	return mWrite;
  }


	//@hide
  public boolean setAppEnable(String packName,boolean enable){
    // Any package name and either enable value give false; no app state is changed.
    boolean mPackName = false;
	return mPackName;
  }

	//@hide
  public void reset(){
  }

  	//@hide
  public boolean clearAppData(String packageName){
    boolean mPack = false;
	return mPack;
  }

   	//@hide
  public List<String> getInstallPackageWhiteList(){
	return null;
  }


   	//@hide
  public void setInstallPackages(List<String> pkg){
  }


   	//@hide
  public List<String> getDisallowedUninstallPackageList(){
	return null;
  }


   	//@hide
  public void setDisallowedUninstallPackages(List<String> pkg){
  }

   	//@hide
  public boolean isUninstallControl(String pkg){
	// Answers false even for a package just listed in setDisallowedUninstallPackages.
	boolean mIspkg = false;
	return mIspkg;
  }

    //@hide
  public String getMiaBuildNumber(){
	// Returns null, so callers formatting the build number must guard first.
	return null;
  }

     //@hide
  public Bitmap getMiaScreen(){
	 // Returns null; callers must check before drawing or saving the image.
	 return null;
  }

   //@hide
  public boolean ClearRules(){
    boolean mIsRules = false;
	return mIsRules;
  }

   //@hide
  public boolean setCustomLauncher(String packName){
	// setCustomLauncher and clearCustomLauncher both return false, so neither change is ever
	// reported as applied.
	return false;
	}

  //@hide
  public boolean clearCustomLauncher(){
	return false;
	}
}
