package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * No method here acts on the device. Boolean calls return false, and list getters return null
 * rather than an empty list, so check for null before iterating.
 */
public class MiaInterface_ShunZhiKeJi {
    public MiaInterface_ShunZhiKeJi(Context context) {
        return ;
    }
    
    public boolean setOnlyCharging(boolean Enable) {
        return false;
    }
    
    public void controlInstall(boolean control) {
        return ;
    }

    public boolean setCustomLauncherPackagename(String packageName) {
        return false;
    }

    public boolean isCustomLauncher(boolean isEnable ){
            return false;
    }

    public boolean urlSetEnable(boolean enable) {
	return false;
    }

    public boolean urlWhiteListWrite(List<String> whitelist) {
	return false;
    }

    public List<String> urlWhiteListRead() {
	return null;
    }
    public  void addInstallPackageWhiteList(List<String> packages) {

    }

    public  void removeInstallPackageWhiteList(List<String> packages) {

    }

    public    List<String>  getInstallPackageWhiteList() {
	return null;
    }

}
