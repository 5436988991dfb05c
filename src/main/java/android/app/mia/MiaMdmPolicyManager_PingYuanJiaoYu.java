package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Every method returns at once: setters have no effect, boolean calls return false and list or
 * Bitmap queries return null. setBootTime and setShutDownTime accept any hour, minute and second,
 * negative or out of range, without checking.
 */
public class MiaMdmPolicyManager_PingYuanJiaoYu {

	private static final String TAG = "MiaMdmPolicyManager";
	/**
	 * Assigned once in the constructor and never replaced; a null Context is accepted.
	 */
	private final Context mContext;
	
	public MiaMdmPolicyManager_PingYuanJiaoYu(Context context) {
		this.mContext = context;
	}
	
	/** 设备开机启动时间
     * @param enable 是否开启定时器
     * @param hour 小时
     * @param minute 分钟
     * @param second 秒数
     */
    public void setBootTime(boolean enable, int hour, int minute, int second){}

    /** 关机时间
     * @param enable 是否开启定时器
     * @param hour 小时
     * @param minute 分钟
     * @param second 秒数
     */
    public void setShutDownTime(boolean enable, int hour, int minute, int second){}

    /**
     * 获取开机联网白名单
     * @return
     */
    public List<String> getBootNetworkAccessWhitelist(){return null;}

 	/** 
     * 设置REC密码
     * @param pwd 密码的字符串
     * @reurn true 表示设置成功，false 表示设置失败
     */
 	public boolean setMaintenancePassword(String pwd){return false;}

 	/** 
     * 添加WiFi网络配置
     * @param ssid 网络名称
     * @param pwd 密码
     * @param encryptType 加密类型
     * @param visible 是否可见
     */
 	public boolean addSSID(String ssid,String pwd,int encryptType,boolean visible){return false;}
	

	/** 禁止恢复出厂
     * @param disisEnable true 表示禁止恢复出厂，false 表示取消禁止
     */
	public void setRestoreFactoryDisabled(boolean disisEnable){}

	/** 禁止进入安全模式
     * @param disisEnable true 表示禁止进入，false 表示取消禁止
     */
	public void setSafeModeDisabled(boolean disisEnable){}


	/** 屏幕截
     * 
     */
	public Bitmap captureScreen(){return null;}

	/** 检查开发者模式是否开启
     * true 表示开启，false 表示关闭
     */
	public boolean checkSettingDeveloperMode(){return false;}

	/** 初始化教育包
     */
    public void initializationForEducation(){}

    /** 设置通知白名单列表
     * @param whiteList 包名的列表
     */
    public void addNotificationPackageWhiteList(List<String>whiteList){}

    /** 获取通知白名单列表
     * @return 包名列表
     */
    public List<String> getNotificationPackageWhiteList(){
		// Null, not an empty list, even right after addNotificationPackageWhiteList; null-check
		// before iterating.
		return null;
	}

    /** 移除通知白名单列表
     * @param whiteList 包名的列表
     */
    public void removeNotificationPackageWhiteList(List<String>whiteList){}

    /** 禁用锁屏下所有通知
     * @param disEnable
     */
    public boolean disableLockScreenNotification(boolean disEnable){return false;}

    /** 屏蔽输入法联想词
     * @param wordsList
     */
    public boolean blockSmartInputWords(List<String>wordsList){return false;}

    /** 设置系统蓝牙文件共享
     * @param disEnable true:关，false:开
     */
    public void disableBluetoothShare(boolean disEnable){}

    /** 禁用Wifi直连
     * @param disEnable true:禁用，false:取消禁用
     */
    public boolean disableWifiDirect(boolean disEnable){return false;}

    /** 添加第三方APP在开机启动过程中允许设置为自启动
     * @param appList 包名列表
     */
    public void addPersistentApp(List<String>appList){}

    /** 获取系统启动过程中需要设置为自启动第三方APP的包名列表
     * @return 包名列表
     */
    public List<String> getPersistentApp(){
		// Null even after addPersistentApp, so an add-then-get round trip yields nothing.
		return null;
	}

	/** 移除开机自启动的第三方APP
     * @param appList 包名列表
     */
    public void removePersistentApp(List<String>appList){}

	/** 禁用虚拟按键
     * @param disEnable 关闭返回键HOME键
     */
    public boolean hideBackSoftKey(boolean disEnable){return false;}
	/**
	 * Fixed false for either argument, matching hideBackSoftKey above.
	 */
	public boolean hideHomeSoftKey(boolean disEnable){return false;}

	/** 禁用拍摄
     * @param disisEnable true 表示禁用拍摄，false 表示取消禁用
     */
	public boolean disableCamera(boolean disisEnable){return false;}

	/** 关闭隐藏游戏
     * @param disisEnable true 表示禁用，false 表示取消禁用
     */
    public boolean disableHiddenGame(boolean disisEnable){return false;}

    /** 上传屏幕截图
     * @param url 上传地址
     * @return 返回为true表示成功，返回为false表示失败
     */
    public boolean uploadScreenCapture(String url){return false;}

    /** 显示状态栏全部功能
     */
    public boolean showStatusBarPanel(boolean enable){return false;}
    /** 查询状态栏全部功能状态
     */
    public boolean isStatusBarPanelDisabled(){return false;}

    /** 隐藏Icon设置
     */
    public boolean hideStatusBarSettingsIcon(boolean enable){return false;}
    /**
     * These icon switches return false for both true and false, so the result cannot tell hiding
     * from showing.
     */
    public boolean hideStatusBarLocationIcon(boolean enable){return false;}
    public boolean hideStatusBarWLANIcon(boolean enable){return false;}
    public boolean hideStatusBarBluetoothIcon(boolean enable){return false;}
    public boolean hideStatusBarAirplaneModeIcon(boolean enable){return false;}

    /** 隐藏状态栏Menu
     */
    public void hideStatusBarMenu(boolean enable){}

    /** 禁用状态栏Icon和Menu二指长按事件
     */
    public boolean disableStatusBarIconLongClick(boolean enable){return false;}
    /** 禁用状态栏/隐藏状态栏
     */
    public boolean disableStatusBarPanel(boolean enable){return false;}

    /** 隐藏虚拟按键中的Menu键
     */
    public boolean hideMenuSoftKey(boolean enable){return false;}

    /** 请求使用部分系统按键
     * @param mode 按键模式
     */
    public boolean requestKeyControl(int mode){return false;}

    /** 释放使用部分系统按键的权限
     */
    public boolean releaseKeyControl(){return false;}

    /**
     * 允许开启自动亮度
     * @param enable true:允许开启，false:禁止开启。
     */
    public boolean enableAutoBrightness(boolean enable){return false;}

    /** 关机
     */
    public boolean shutdownDevice(){return false;}

    /** 重启
     */
    public boolean rebootDevice(){return false;}

    /** 重启进入升级模式
     * @param packagePath 升级包路径
     */
    public void rebootIntoOta(String packagePath){}

    /** 进入休眠
     */
    public boolean sleepDevice(){return false;}

    /** 恢复工作模式
     */
    public boolean wakeupDevice(){return false;}

    /** 解锁屏幕
     */
    public boolean unlockScreen(){return false;}

    /** 恢复原生滑动锁屏
     * @param enable true 表示开启滑动锁屏的第三方APP
     */
    public boolean restoreSlideLock(boolean enable){return false;}

    /** 启用家长模式锁
     * @param enable
     */
    public boolean enableLockSystemUI(boolean enable){return false;}

    /** 禁止手动勾选设备管理器锁定系统程序（默认要求开启）
     * false 表示取消要求开启
     */

    public void setDisabledPermissionControl(boolean enable){}

    /**
     * The timestamp is not applied; any long, zero or negative included, is accepted without
     * effect.
     */
    public void setSysTime(long timeStap){}
    public boolean enableSystemAutoUpdate(boolean enable){return false;}
    public boolean enableSystemSilentUpdate(boolean enable){return false;}
    public boolean enableDevMode(boolean enable){return false;}
	public boolean enableMassStorage(boolean enable){return false;}
	public void  setIsControlGetRunningAppProcesses(boolean control){}
    public void setAddUserDisabled(boolean disabled){}
	/**
	 * Fixed false; a null list or duplicate names make no difference.
	 */
	public boolean setDisabledAppList(List<String>disabledAppList){return false;}
	public boolean setDesktopWallpaper(String imageUrl){return false;}
	public boolean setLockPassword(String password){return false;}
	public void installPackage(String packageUrl){}
	/**
	 * The force flag is ignored; nothing is uninstalled either way.
	 */
	public void uninstallPackage(String packageName,boolean force){}
	public void enableInstallation(boolean enabled){}
	public void enableUnInstallation(boolean enabled){}
	public void addInstallPackageWhiteList(List<String> packageList){}
	public void addInstallPackageBlackList(List<String> packageList){}
	public void removeInstallPackageWhiteList(List<String> packageList){}
	public void removeInstallPackageBlackList(List<String> packageList){}
	/**
	 * Each list getter here returns null, not an empty list, whatever the matching add or remove
	 * calls were given.
	 */
	public List<String> getInstallPackageWhiteList(){return null;}
	public List<String> getInstallPackageBlackList(){return null;}
	public void setCustomSettings(boolean isControl){}
	public void addUninstallPackageWhiteList(List<String> packageList){}
	public void removeUninstallPackageWhiteList(List<String> packageList){}
	public List<String> getUninstallPackageWhiteList(){return null;}
	public void addUninstallPackageBlackList(List<String> packageList){}
	public void removeUninstallPackageBlackList(List<String> packageList){}
	public List<String> getUninstallPackageBlackList(){return null;}
	public void addNetworkAccessWhitelist(List<String> network){}
	public void removeNetworkAccessWhitelist(List<String> network){}
	public List<String> getNetworkAccessWhitelist(){return null;}
	public void addOpenPermissionWhiteList(List<String> network){}
	public void removeOpenPermissionWhiteList(List<String> network){}
	public List<String> getOpenPermissionWhiteList(){return null;}
	public List<String> getAppNetworkWhitelist(){return null;}
	public void enableNetworkAccess(boolean enabled){}
	public void setNetworkControlPackagesWhitelist(List<String> network){}
	public boolean isNetworkRuleEnabled(){return false;}
	public boolean setLauncher(String packageName){return false;}
	/**
	 * Two-argument form with no return value, unlike the boolean setLauncher above.
	 */
	public void setCustomLauncher(String packageName,String activityName){}
	public void clearCustomLauncher(){}
	public void killApplicationProcess(String packageName){}
	/**
	 * Fixed false; no reset is started.
	 */
	public boolean launchFactoryReset(){return false;}
	public boolean setLockScreenWallpaper(String imagePath){return false;}
	/**
	 * The port is not range-checked and the whitelist may be null; the result is false in every
	 * case.
	 */
	public boolean setHttpProxy(String proxyHost, int proxyPort, List<String> proxyWhiteList){return false;}
	/**
	 * Any brightness value, out of range included, returns false.
	 */
	public boolean setBrightness(int brightness){return false;}
	public void disableStatusBarNotification(boolean disable){}
}
