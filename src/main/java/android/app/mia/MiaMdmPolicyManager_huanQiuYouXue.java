/*
 * Declares hidden controls for install and uninstall package lists, notifications, USB, keys, lock
 * screen, a custom launcher and silent install and uninstall. No state is held: the constructor
 * drops its Context and setters keep nothing. So isInstallControl and isUnInstallControl answer
 * false even for packages just passed to setInstallPackages or setUnInstallPackages, list and
 * string getters return null, and both silent calls return -1.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_huanQiuYouXue {
	public MiaMdmPolicyManager_huanQiuYouXue(Context context) {
	}

	//@hide
  public void setUnInstallPackages(List<String> pkg){
	}

	//@hide
  public void setInstallPackages(List<String> pkg){
	}


	  /**
	   * Answers false for any pkgName, null included, since the local is never changed before it
	   * is returned.
	   */
	  public boolean isUnInstallControl(String pkgName){
	 boolean pkgNameUninstall = false;
	 return pkgNameUninstall;
	}

	  public boolean isInstallControl(String pkgName){
	 boolean pkgNameInstall = false;
	 return pkgNameInstall;
	}


	//@hide
  public void controlDeve(boolean enable){

	}



	//@hide
  public void cleanNotification(){

	}

    //@hide
  public void setControlReceKey(boolean enable){

	}

    //@hide
  public void setControlNotification(boolean enable){
	}

   //@hide
public boolean getControlUsb(){
	  return false;
	}

    //@hide
public void setControlUsb(boolean enable){
	}

     //@hide
public void openNotification(List<String> packages){
	}

	 //@hide
public String getLenovoMiaSn(){
	return null;
	}

	//@hide
public List<String> getUnInstallPackageWhiteList(){
	// Returns null rather than the list last given to setUnInstallPackages; iterate only after a
	// null check.
	return null;
	}

	   //@hide
public List<String> getInstallPackageWhiteList(){
	return null;
	}
	
     //@hide
 public List<String> getNotificationWhiteList(){
	return null;
	}
	
	//@hide
  public boolean setCustomLauncher(String packName){
	return false;
	}

	//@hide
  public void setLockScreen(boolean enable){
	}

		//@hide
  public boolean clearCustomLauncher(){
	return false;
	}

			//@hide
 public int silentInstall(String path){
// Returns -1 for every path, so a caller treating a negative code as failure sees every install
// fail.
return (-1);
}

	//@hide
 public int silentUnInstall(String packageName){
return (-1);
}
}
