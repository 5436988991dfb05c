/*
 * Declares hidden calls for silent install and uninstall, process killing, reboot, shutdown,
 * screen capture, package and network whitelists, and key, status bar and USB locks. None of it
 * holds state: the constructor drops its Context and every void call returns straight away.
 * Boolean calls return false and getters return null, so whitelists added here never appear in the
 * matching getters.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_qingcheng2 {
	public MiaMdmPolicyManager_qingcheng2(Context context) {
	}

     //@hide
public void silentInstall(String path){
	}

    //@hide
public void silentUnInstall(String packageName){
	}

    //@hide
public void killApplicationProcess(String packageName){
	}

    //@hide
public void rebootDevice(){
	}

    //@hide
public void shutdownDevice(){
	}

   //@hide
public Bitmap captureScreen(){
  return null;
	}


	//@hide
public List<String> getInstallPackageWhiteList(){
	// Returns null even after addInstallPackageWhiteList; a null check is needed before use.
	return null;
	}

	//@hide
public List<String> getUninstallPackageWhiteList(){
	     return null;
	}

	//@hide
public void addInstallPackageWhiteList(List<String> pkgWhiteList){
	}

    //@hide
public void addUninstallPackageWhiteList(List<String> pkgWhiteList){
	}

    //@hide
public void setControlHomekey(boolean enable){
	}

    //@hide
public void setControlStatBar(boolean enable){
	}

    //@hide
public void setControlUsb(boolean enable){
	}

    //@hide
public void setControlbackKey(boolean enable){
	}

    //@hide
public void setControlMenuKey(boolean enable){
	}

    //@hide
public boolean releaseNetwork(){
	// Returns false with no work done first, whatever network state the device is in.
	return false;
	}

    //@hide
public void setDisabledApp(String packageName, boolean enable){
	}


    //@hide
public void setNetworkRuleEnabled(boolean enabled){
	}

	//@hide
public void addNetworkAccessWhitelist(List<String> bootWhitelist){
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
     public boolean AddAppWhiteRule(String additionAppPkg){
	  return false;
	}

  //@hide
     public List<String> getAddAppWhiteNetworkWhitelist(){
		  // Returns null even after AddAppWhiteNetworkWhitelist was called with a list.
		  return null;
	}

   //@hide
     public void AddAppWhiteNetworkWhitelist(List<String> whiteListnet){
	}
}
