package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * Every setter returns immediately and every getter returns null, so lists added here are never
 * read back.
 */
public class MiaMdmPolicyManager_LanXinTieLu {

    /**
     * The Context is not kept.
     */
    public MiaMdmPolicyManager_LanXinTieLu(Context context){}

    /**
     * 关闭或开启控制设置
     * @param isEnable true 表示开启，false 表示关闭
     */
    public void setControlKey(boolean isEnable) {

    }

    /**
     * 是否允许设备安装不被信任的来源应用
     * @param isEnable true 表示允许安装，false 表示不允许安装
     */
    public void allowInstall(boolean isEnable) {

    }

    /**
     * 设置以太网的ip、子网掩码、网关、dns
     * @param ip
     * @param netmask
     * @param gateway
     * @param dns
     */
    public void setEthernet(String ip, String netmask, String gateway, String dns){

    }
    public void setEthernetEnabled(boolean isEnable){

    }

    /**
     * 设置仅充电
     * @param isEnable
     */
    public void setOnlyCharging(boolean isEnable) {

    }

    /**
     * 启用或禁用Wifi
     * @param isEnable
     */
    public void setEnabledWifi(boolean isEnable){

    }

    /**
     * 是否允许设备开启蓝牙功能
     * @param isEnable true 表示允许开启蓝牙功能，false 表示不允许开启蓝牙功能
     */
    public void setBluetooth(boolean isEnable) {

    }


    /**
     * Neither the autoRotation flag nor the orientation value is checked or applied.
     */
    public void setRotationLockMia(boolean autoRotation, int orientation){

    }

    /**
     * 添加指定 ssid 进入白名单
     * @param wifilist
     */
    public void addWifiSsidWhiteList(List<String> wifilist){

    }


    /** 获取当前的 ssid 白名单
     * @return
     */
    public List<String> getWifiSsidWhiteList(){
        // Null, not an empty list, even after addWifiSsidWhiteList; null-check before iterating.
        return null;
    }

    /** 添加允许联网的包名
     * @param packageList
     */
    public void addNetworkAccessWhitelist(List<String> packageList){}

    /** 获取联网包名白名单
     * @return
     */
    public List<String> getNetworkAccessWhitelist(){
        return null;
    }
    /** 获取开机联网包名白名单
     * @return
     */
    public List<String> getBootNetworkAccessWhitelist(){return null;}

    /** 添加需要静默卸载的包名
     * @param packageList
     */
    public void addUninstallPackageWhiteList(List<String> packageList){

    }

    /** 获取静默卸载包名白名单
     * @return
     */
    public List<String> getUninstallPackageWhiteList(){

        // Null even after addUninstallPackageWhiteList.
        return null;
    }

    public void releaseNetwork(){}

    /**
     * Takes no action for any package name, null included.
     */
    public void silenInstall(String packageName){}

    public void silenUnInstall(String packageName){}

    public void setNetworkRuleEnabled(boolean isControl){}

    public void isControlLauncher(boolean isControl){}

    /**
     * 删除指定从静默卸载中剔除的包名
     * @param packageList
     */
    public void removeUninstallPackageWhiteList(List<String> packageList){

    }

}
