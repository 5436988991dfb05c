/*
 * Exposes a hidden device-management surface built from one Context, covering installation,
 * launcher, notification, network-access, power and screen controls. Each method acts alone: none
 * shares state with another, and the constructor keeps nothing from its Context. Every body either
 * returns without acting or hands back a constant: false for the boolean calls, and null for the
 * list, string and Bitmap getters. Adding to a whitelist and then reading it back therefore yields
 * null, not the added entries, so callers need a null check before using any result.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_alibaba {
	/**
	 * The Context argument is not stored, so the object behaves the same with any Context passed
	 * in, including null.
	 */
	public MiaMdmPolicyManager_alibaba(Context context) {
	}

	//@hide
  public void setShutDownTime(boolean enable,int hour, int min, int sec){
	}

	//@hide
   public void setSafeModeDisabled(boolean disabled){
	}

	//@hide
  public void disableStatusBarNotification(boolean disable){
	  }

	//@hide
  public void disableBluetoothShare(boolean disable){
	  }

	//@hide
 public boolean enableMassStorage(boolean enable){
	 // Returns false for both enable values, so a caller reading the result as success sees every
	 // mass-storage request reported as not applied.
	 return false;
	}

     //@hide
  public void setRestoreFactoryDisabled(boolean disable){
	}

     //@hide
  public void setDisabledPermissionControl(boolean disable){
	}
	

     //@hide
  public void setCustomSettings(boolean disable){
	}
	

    //@hide
   public void enableInstallation(boolean allow){
	}

   /**
    * Unlike its neighbours it carries no hide marker, yet like them it ignores allow and returns
    * at once.
    */
   public void enableUnInstallation(boolean allow){
	}


 	//@hide
 public void installPackage(String pkgPath){
	}

    //@hide
public boolean setLauncher(String packName){
	// False comes back for any packName, including null or an empty name, so a launcher change is
	// never reported as done.
	return false;
	}
  	//@hide
 public void setCustomLauncher(String pkgName,String className){
	}

   	//@hide
 public void clearCustomLauncher(){
	}

    //@hide
public boolean setBrightness(int value){
	 // The value is neither range-checked nor applied; any int, negative or large, yields false.
	 return false;
	}

   	//@hide
 public List<String> getNotificationPackageWhiteList(){
	  // Yields null rather than an empty list, even after addNotificationPackageWhiteList, so a
	  // for-each over the result throws NullPointerException.
	  return null;
	}



    //@hide
public void  removeNotificationPackageWhiteList(List<String> list){
	
	}

    //@hide
public void  addNotificationPackageWhiteList(List<String> list){
	
	}


     //@hide
public void  removeUninstallPackageWhiteList(List<String> list){
	
	}


   //@hide
public void  removeUninstallPackageBlackList(List<String> list){
	
	}

//@hide
public void  removeInstallPackageBlackList(List<String> list){
	
	}

   //@hide
public void  addUninstallPackageWhiteList(List<String> list){
	
	}


   //@hide
public void  addUninstallPackageBlackList(List<String> list){
	
	}

//@hide
public void  removeInstallPackageWhiteList(List<String> list){
	
	}

		//@hide
public void  addInstallPackageBlackList(List<String> list){
	
	}

    //@hide
public void  addInstallPackageWhiteList(List<String> list){
	
	}
    //@hide
public Bitmap captureScreen(){
	 // Returns null instead of a Bitmap; callers must check before calling methods such as
	 // getWidth on it.
	 return null;
	}


    //@hide
public List<String> getInstallPackageWhiteList(){
	// The four install and uninstall list getters from here on return null, whatever the matching
	// add and remove calls were given.
	return null;
	}


    //@hide
public List<String> getUninstallPackageWhiteList(){
	return null;
	}

    //@hide
public List<String> getInstallPackageBlackList(){
	return null;
	}

    //@hide
public List<String> getUninstallPackageBlackList(){
	return null;
	}


    //@hide
public void killApplicationProcess(String name){
	}

	//@hide
public void setIsControlGetRunningAppProcesses(boolean enabled){
	     }

	//@hide
public String getRunningAppTopProcesses(){
	  // Returns null whatever setIsControlGetRunningAppProcesses was last given.
	  return null;
	     }
	
	//@hide
public void setSysTime(long time){

	 }
   



    //@hide
public boolean enableDevMode(boolean enable){
		// The flag starts false and is never reassigned, so both enable values give false.
		boolean enableSuccess = false;
    	return enableSuccess;
	}


	//@hide
public void setNetworkControlPackagesWhitelist(List<String> pkgs){
	}

    //@hide
public boolean ruleExisted(String rule){
	 // Whatever rule string is passed, including null, it is reported as absent.
	 boolean ack = false;
	  return ack;
	}





    //@hide
public boolean isNetworkRuleEnabled(){
	  return false;
	}


    //@hide
public void addNetworkAccessWhitelist(List<String> bootWhitelist){
	}


	//@hide
public void removeNetworkAccessWhitelist(List<String> bootWhitelist){
	}




	//@hide
public void enableNetworkAccess(boolean enable){


	}
    //@hide
public List<String> getNetworkAccessWhitelist(){
	  return null;
	}

   //@hide
public List<String> getBootNetworkAccessWhitelist(){
	  return null;
	}

    //@hide
public boolean rebootDevice(){
	  // The power calls from here on, reboot, shutdown, wake, sleep and factory reset, each return
	  // false without touching the device.
	  return false;
	}

    //@hide
public boolean shutdownDevice(){
	  return false;
	}

    //@hide
public boolean wakeupDevice(){
	  return false;
	}


     //@hide
public boolean sleepDevice(){
	  return false;
	}

     //@hide
public boolean launchFactoryReset(){
	  return false;
	}

     //@hide
public boolean enableLockSystemUI(boolean enable){
	 return false;
	}

    //@hide
public void setBootTime(boolean enable,int hour, int minute, int second){

	}

	
    //@hide
public void uninstallPackage(String pkg, boolean force){
	}

}
