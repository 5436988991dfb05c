/*
 * Groups device-policy calls for network-access lists, install and uninstall lists, launcher
 * choice, power actions, screen capture and soft-key control. Every method body is empty or
 * returns a constant. List getters return null rather than an empty list, boolean calls return
 * false, and captureScreen returns null, so a caller cannot tell success from refusal by the
 * result. No state is kept, so add and remove calls leave later getters unchanged.
 */
package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class MiaMdmPolicyManager_PingYuanJiaoYu2 {

    public MiaMdmPolicyManager_PingYuanJiaoYu2(Context mContext){ }
    public void addNetworkAccessWhitelist(List<String> packageNameList){}
    public List<String> getNetworkAccessWhitelist(){return null;}
    public void addUninstallPackageWhiteList(List<String> packageNameList){}
    public List<String> getUninstallPackageWhiteList(){return null;}
    public void disableStatusBarNotification(boolean isControl){}
    public void enableNetworkAccess(boolean isControl){}
    public void installPackage(String packageName){}
    public void uninstallPackage(String packageName,boolean force){}
    public void addInstallPackageWhiteList(List<String> packageNameList){}
    public void removeInstallPackageWhiteList(List<String> packageNameList){}
	public List<String> getInstallPackageWhiteList(){return null;}
    public void removeUninstallPackageWhiteList(List<String> packageNameList){}
    public void setCustomLauncher(String packageName, String className){}
    public void clearCustomLauncher(){}
    public boolean rebootDevice(){return false;}
    public boolean shutdownDevice(){return false;}
    public void removeNetworkAccessWhitelist(List<String> packageNameList){}
    public boolean enableMassStorage(boolean isControl){return false;}
    public Bitmap captureScreen(){return null;}
	public boolean hideMenuSoftKey(boolean enable){return false;}
    public boolean hideHomeSoftKey(boolean enable){return false;}
    public boolean hideBackSoftKey(boolean enable){return false;}
    /**
     * keyIndex is never read; the result is false for any value.
     */
    public boolean requestKeyControl(int keyIndex){return false;}
    public boolean releaseKeyControl(){return false;}

}
