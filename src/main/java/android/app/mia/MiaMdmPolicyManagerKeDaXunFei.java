package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * Every call is a no-op. Boolean results are always false, and String and List reads return null
 * rather than an empty value.
 */
public class MiaMdmPolicyManagerKeDaXunFei {

    public MiaMdmPolicyManagerKeDaXunFei(Context context) {
        return;
    }

    public boolean appWhiteListWrite(List<String> applist) {
        return false;
    }

    /**
     * Returns null rather than the list given to appWhiteListWrite, so a write followed by a read
     * does not round-trip.
     */
    public List<String> appWhiteListRead() {
        return null;
    }

    public   String getWifiStatus(){
        return null;
    }

    public   void  setWifiProxy(boolean isProxy ){}

    public String  getBtStatus(){
        return null;
    }
    public void setOTA(boolean isEnable){

    }

    /**
     * Ignores timeStamp and always returns false.
     */
    public boolean updateSystemTime(String timeStamp){
        return false;
    }

    public void setCamera(boolean isOpen){}
    public boolean setGps(boolean isOpen){
        return false;
    }
    
    public void controlApp(String appPkg, boolean isStop) {
        return;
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
    
    
    public void deleteLockPattern(int type){
    }
    
    public void silentInstall(String pkgFile){

    }

    public void silentUnInstall(String pkgFile){

    }

    public     void masterClearInbulitSD(){

    };

    public    void  setUsbOnlyCharging(boolean isOnlyCharge){

    };

    public   void setBackKey(boolean isEnable){

    };
    public     void setHomeKey(boolean isEnable){

    };
    public     void setRecentKey(boolean isEnable){

    };
    public   void setPowerSingleClickKey(boolean isEnable){

    };

    public void setPowerLongPressKey(boolean isEnable){

    };

    public void setVolumeupKey(boolean isEnable){

    };
    public void setVolumedownKey(boolean isEnable){

    };
    public boolean  allowBluetoothDataTransfer(boolean isEnable){
        return false;
    };

}
