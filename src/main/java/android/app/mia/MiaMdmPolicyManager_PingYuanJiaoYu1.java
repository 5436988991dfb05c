package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * Setters return without effect and the four list getters return null, so a list passed to a set
 * call is never returned.
 */
public class MiaMdmPolicyManager_PingYuanJiaoYu1 {

    public MiaMdmPolicyManager_PingYuanJiaoYu1(Context mContext){ }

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
     * 重启设备
     */
    public void reboot() {
    }

    /**
     * 关闭设备
     */
    public void shutDown() {
    }

    public List<String> getInstallWhiteList() {

        // Null, not an empty list, even after setInstallWhiteList.
        return null;
    }

    public void setInstallWhiteList(List<String> packagelist) {

    }

    public List<String> getBrowserWhiteList() {

        return null;
    }

    public void setBrowserWhiteList(List<String> packagelist) {

    }

    public List<String> getUnInstallWhiteList() {

        return null;
    }

    public void setUnInstallWhiteList(List<String> packagelist) {

    }

    /**
     * The Enabled flag is ignored in both states.
     */
    public void setPowerKey(boolean Enabled){

    }


    /**
     * 定义launcher相关操作
     */
    /**
     * 定制的Launcher
     *
     * @param className className为启动何种模式：
     *                  LOCKTASK_FLAG_LAUNCHER（启动精简的Launcher）,
     *                  LOCKTASK_FLAG_MULTITOUCH（启动多指模式Launcher）
     * @return true:设置成功 false:设置失败
     */
    public boolean setCustomLauncher(String className) {
        // className is not checked against the two mode names above; false for any value.
        return false;
    }

    /**
     * 清除定制Launcher
     *
     * @return true:成功还原默认桌面 false:还原默认桌面失败
     */

    public boolean clearCustomLauncher() {
        return false;
    }
    /**
     * 状态栏相关方法
     */

    /**
     * 屏蔽状态栏
     *
     * @param enable true:状态栏可用 false:状态栏无效
     */
    public void allowStatusBar(boolean enable) {
    }

    /**
     * 判断状态栏是否可用
     *
     * @return true:可用 false:不可用
     */
    public boolean isStatusBarAllowed() {
        // Always false, so the status bar reads as unusable whatever allowStatusBar last received.
        return false;
    }


    /**
     * 系统键（MENU,BACK,HOME）相关方法
     */
    /**
     * 屏蔽home键
     *
     * @param enable true:homekey可用 false:homekey无效
     */
    public void allowHomeKey(boolean enable) {
    }

    /**
     * 判断home键是否可用
     *
     * @return true:可用 false:不可用
     */
    public boolean isHomeKeyAllowed() {
        // Same fixed false for the home, back and recent queries.
        return false;
    }

    /**
     * 屏蔽back键
     *
     * @param enable true:backkey可用 false:backkey无效
     */
    public void allowBackKey(boolean enable) {
    }

    /**
     * 判断back键是否可用
     *
     * @return true:可用 false:不可用
     */
    public boolean isBackKeyAllowed() {
        return false;
    }

    /**
     * 屏蔽recent键
     *
     * @param enable true:recentkey可用 false:recentkey无效
     */
    public void allowRecentKey(boolean enable) {
    }

    /**
     * 判断recent键是否可用
     *
     * @return true:可用 false:不可用
     */
    public boolean isRecentKeyAllowed() {
        return false;
    }
}
