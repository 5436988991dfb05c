package android.app.mia;

import android.content.Context;

/**
 * Install, uninstall and the control switches return without effect and give no result, so a
 * caller cannot detect failure.
 */
public class MiaMdmPolicyManager_MiZhuJiaoYu {

    /**
     * 静默安装
     *
     * @param pathname
     */
    public void silentInstall(String pathname) {

    }

    /**
     * 静默卸载
     *
     * @param packagename
     */
    public void silentUnInstall(String packagename) {

    }

    /**
     * 设置手机的蓝牙可用性
     * @param enable true:可用，false:不可用
     */
    public void controlBluetooth(boolean enable) {
    }

    /**
     * 设置手机系统设置的可用性
     * @param enable true:可用，false:不可用
     */
    public void controlSettings(boolean enable) {
    }

    /**
     * 设置手机或平板的安装应用可用性
     * @param enable true:可以安装应用，false:不能安装应用
     */
    public void controlInstall(boolean enable) {
    }

    public MiaMdmPolicyManager_MiZhuJiaoYu(Context mContext) {
    }

}
