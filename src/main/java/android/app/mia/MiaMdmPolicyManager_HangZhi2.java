package android.app.mia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * No method in this class holds state or reaches the system: setters return without effect and
 * queries return fixed values, so a query never reflects a prior setter call.
 */
public class MiaMdmPolicyManager_HangZhi2 {
	
	/**
	 * 屏蔽相关方法 系统相关方法
	 */
	public MiaMdmPolicyManager_HangZhi2(Context context) {
	}
	/**
	 * 系统相关方法
	 */

	/**
	 * 后台杀掉应用进程
	 * 
	 * @param packageNameStr
	 *            应用包名
	 * @return true:杀掉成功 false:杀掉失败
	 */
	public boolean killApp(String packageNameStr) {
		// Fixed false, read as the kill failing, for any package name, null included.
		return false;
	}

	/**
	 * 执行静默安装
	 * 
	 * @param pathname
	 *            apk文件完整路径
	 * @return 安装结果码
	 */
	public int silentInstall(String pathname) {
		// The install result code is always -1 for any path; no other code is produced.
		return -1;
	}

	/**
	 * 执行静默卸载
	 * 
	 * @param packageNameStr
	 *            应用包名
	 * @return 卸载结果码
	 */
	public int silentUnInstall(String packageNameStr) {
		// Same fixed -1 as silentInstall.
		return -1;
	}

	/**
	 * windows服务器时间的时间戳转换成linux时间并录入设备
	 * 
	 * @param inputDate
	 *            windows服务器时间时间戳
	 * @return true:设置成功 false:设置失败
	 */
	public boolean updateSystemTime(String inputDate) {
		// The timestamp string is never parsed; malformed or null input yields the same false.
		return false;
	}

	/**
	 * 更新控制软件
	 * 
	 * @param update
	 *            true:控制更新 false:取消控制
	 */
	public boolean controlSystemUpdate(boolean update) {
		// Returns false for either argument, the value callers read as failure.
		return false;
	}

	/**
	 * 重启设备
	 * 
	 */
	public void reBoot() {
	}

	/**
	 * 恢复出厂设置
	 * 
	 */
	public void reSet() {
	}

	/**
	 * 关闭屏幕
	 * 
	 */
	public void shutDown() {
	}

	/**
	 * 设置屏幕关闭或开启
	 * 
	 * @param Whether
	 *            true:开启 false:关闭
	 */
	public void setScreenOffOn(boolean Whether) {
	}

	/**
	 * 获取当前屏幕方法
	 * 
	 * @return null:截屏失败 被截屏的图片
	 */
	public Bitmap getMiaScreen() {
		// Null is the documented screenshot-failure result; null-check before using the Bitmap.
		return null;
	}

	/**
	 * 设置默认输入法
	 * 
	 * @param defInput
	 *            指定输入法跟包名
	 */
	public void setDefInput(String defInput) {
	}

	/**
	 * 系统键（MENU,BACK,HOME）相关方法
	 */
	/**
	 * 屏蔽navigabar
	 * 
	 * @param enable
	 *            true:navigabar可用 false:navigabar无效
	 */
	public void allowNavigaBar(boolean enable) {
	}

	/**
	 * 判断navigabar是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isNavigaBarAllowed() {
		return false;
	}

	/**
	 * 屏蔽home键
	 * 
	 * @param enable
	 *            true:homekey可用 false:homekey无效
	 */
	public void allowHomeKey(boolean enable) {
	}

	/**
	 * 判断home键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isHomeKeyAllowed() {
		return false;
	}

	/**
	 * 屏蔽back键
	 * 
	 * @param enable
	 *            true:backkey可用 false:backkey无效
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
	 * @param enable
	 *            true:recentkey可用 false:recentkey无效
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
	
	/**
	 * 屏蔽power键
	 * 
	 * @param enable
	 *            true:powerkey可用 false:powerkey无效
	 */
	public void allowPowerKey(boolean enable){
		
	}
	
	/**
	 * 判断power键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isPowerKeyAllowed(){
		return false;
	}
	
	/**
	 * 屏蔽volume键
	 * 
	 * @param enable
	 *            true:volumekey可用 false:volumekey无效
	 */
	public void allowVolumeKey(boolean enable){
		
	}
	
	/**
	 * 判断volume键是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isVolumeKeyAllowed(){
		return false;
	}
	
	/**
	 * 屏蔽截屏键
	 * 
	 * @param enable
	 *            true:screencap可用 false:screencapture无效
	 */
	public void allowScreenCaptureKey(boolean enable){
		
	}
	
	/**
	 * 判断screencap是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isScreenCaptureKeyAllowed(){
		return false;
	}
	
	/*
	 * 网络管理相关
	 */
	/**
	 * 通过WIFI方式控制设备联网权限
	 * 
	 * @param bssid
	 *            参数为bssid,一键获得wifi成功后wifi热点一直存在
	 */
	public boolean isWifiControl(String bssid) {
		// The bssid is not examined; any input, null included, returns false.
		return false;
	}
	
	/**
	 * 设置限制名单列表
	 * 
	 * @param ssidBlackList
	 *            设置限制写入地址
	 */
	public void addWifiBlackList(List<String> ssidBlackList) {
	}

	/**
	 * 设置限制名单列表
	 * 
	 * @param ssidBlackList
	 *            设置限制写入地址
	 */
	public void setWifiBlackList(List<String> ssidBlackList) {
	}

	/**
	 * 读取设置的限制名单列表
	 * 
	 * @return 返回读取结果
	 */
	public List<String> getWifiBlackList() {
		// Null rather than an empty list, even after addWifiBlackList or setWifiBlackList.
		return null;
	}

	/**
	 * 移除指定黑名单
	 * 
	 * @param wlanList
	 *            彻底移除写入地址
	 */
	public void removeWifiBlackList(List<String> wlanList) {
	}
	
	/**
	 * 断开Wifi连接
	 * 
	 * @param ssidName
	 *            断开Wifi连接
	 */
	public void removeWiFiConfiguration(String ssidName) {
	}
	

	/**
	 * 应用相关管理
	 */
	
	/**
	 * 开启或关闭APP应用安装限制功能的权限(仅在白名单内有效)
	 *
	 * @param enable
	 *            true:开启 false:关闭
	 * @return true:设置成功 false:设置失败
	 * */
	public boolean SetEnable(boolean enable) {
		return false;
	}
	
	/**
	 * 添加APP应用安装白名单规则
	 * 
	 */
	public boolean AddAppWhiteRule(String appRule) {
		return false;
	}
	
	/**
	 * 添加APP应用安装黑名单规则
	 * 
	 * @return true: 添加成功 false: 添加失败
	 */
	public boolean AddAppBlackRule(String appRule) {
		return false;
	}
	
	/**
	 * 清空APP应用安装规则
	 * 
	 * @return true: 清空成功 false: 清楚失败
	 */
	public boolean ClearAppRules(){
		return false;
	}
	
	/**
	 * 本地已添加的APP安装白名单情况
	 * @return string字符串类型的已设置的本地APP应用白名单安装列表
	 * 
	 * */
	public List<String> getAppWhiteRules(){
		// Null, so rules passed to AddAppWhiteRule cannot be read back here.
		return null;
	}
	
	/**
	 * 本地已添加的APP安装黑名单情况
	 * @return string字符串类型的已设置的本地APP应用黑名单安装列表
	 * */
	
	public List<String> getAppBlackRules(){
		return null;
	}
	
	/**
	 * url白名单写入
	 * 
	 * @param domains
	 *             拨号联网限制写入地址只访问这里url
	 */
	public boolean urlWhiteListWrite(List<String> domains) {
		return false;
	}

	/**
	 * url白名单读取
	 * 
	 * @return 返回读取结果
	 */
	public List<String> urlWhiteListRead() {
		return null;
	}

	/**
	 * url黑名单写入
	 * 
	 * @param domains
	 *            拨号联网限制写入地址不访问这里url
	 */
	public boolean urlBlackListWrite(List<String> domains) {
		return false;
	}

	/**
	 * url黑名单读取
	 * 
	 * @return 返回读取结果
	 */
	public List<String> urlBlackListRead() {
		return null;
	}
	
	/**
	 * 清空IP及域名规则
	 */
	public boolean ClearIpHostRules() {
		// Clears nothing and always returns false; the URL list reads still return null.
		return false;
	}

	/**
	 * 设置系统访问白名单
	 */
	public void setControlSettings(boolean enable) {
		
	}

	/**
	 * 将包名为packagename的应用加入白名单
	 * 
	 * @param packagename
	 *            根据包名加入白名单
	 */
	public void allowSystemAccess(String packagename) {
		
	}
	
	/**
	 * 设置安装白名单,只有在白名单内存在的应用才允许安装
	 * 
	 * @param pkgInstallWhitelist
	 *            根据包名写入白名单
	 */
	public void setInstallPackages(List<String> pkgInstallWhitelist) {

	}

	/**
	 * 检测指定应用是否存在于安装应用白名单
	 * 
	 * @param packageName
	 *            应用包名
	 */
	public boolean isInstallControl(String packageName) {
		// The package name is ignored; always false, even right after setInstallPackages.
		return false;
	}

	public void addInstallPackages(List<String> packageList) {
	}

	public void removeInstallPackages(List<String> packageList) {
	}

	public List<String> getInstallPackageWhiteList() {
		// Null, not an empty list, even after addInstallPackages.
		return null;
	}
	
	/**
	 * 添加到自启动表里
	 * 
	 * @param list
	 *            应用包名
	 */
	public void addPersistentPackages(List<String> list) {
	}

	/**
	 * 读取自启动列表里
	 * 
	 * @return 返回自启动列表里
	 */
	public List<String> getPersistentPackages() {
		return null;
	}

	/**
	 * 添加到自启动录里
	 * 
	 * @param list
	 *            应用包名
	 */
	public void setPersistentPackages(List<String> list) {
	}

	/**
	 * 从自启动列表里移除
	 * 
	 * @param list
	 *            应用包名
	 */

	public void removePersistentPackages(List<String> list) {
	}

	
	/**
	 * 开启或关闭指定的APP应用
	 *
	 * @param packageName
	 *            包名
	 * @return true:关闭成功    false:关闭失败
	 * */
	public boolean allowAppEnable(String packageName, boolean isEnable) {
		// Returns false, documented as closing failed, for both isEnable values.
		return false;
	}
	
	
	/**
	 * 获取当前被禁用的APP应用列表方法
	 *
	 * @return 被禁用的APP应用列表
	 * */
	public List<String> getDisabledAppList() {
		// Null, not an empty list, even after allowAppEnable.
		return null;
	}
	
	/**
	 * 位置权限
	 * 
	 * @param enable
	 *            参数为位置访问开关 true:开 false:关
	 */
	public void allowLocation(boolean enable){
		
	}
	
	/**
	 * 当前位置开关状态
	 * 
	 * @return true:允许 false:禁止
	 */
	public boolean isLocationAllowed() {
		return false;
	}
	
	/**
	 * 摄像头权限
	 * 
	 * @param enable
	 *            参数为摄像头访问开关 true:开 false:关
	 */
	public void allowCamera(boolean enable){
		
	}
	
	/**
	 * 摄像头当前状态
	 * 
	 * @return true:允许摄像头接口 false:禁止摄像头
	 */
	public boolean isCameraAllowed() {
		return false;
	}
	
	/**
	 * 允许蓝牙设备连接接口
	 * 
	 * @param isEnable
	 *            true:允许蓝牙设备连接 false:禁止蓝牙设备连接
	 */
	public void allowBluetooth(boolean isEnable) {
	}
	
	/**
	 * 蓝牙设备连接接口是否打开
	 * 
	 */
	public boolean isBluetoothAllowed() {
		return false;
	}
	
	/**
	 * 禁用存储
	 * 
	 * @param isEnable
	 *            true:禁用USB存储 false:禁用USB存储无效
	 */
	public void allowTFcard(boolean isEnable){
		
	}
	
	/**
	 * 判断USB存储是否可用
	 * 
	 * @return true:可用 false:不可用
	 */
	public boolean isTFcardAllowed(){
		return false;
	}
	
	/**
	 * USB口只充电功能开关
	 * 
	 * @param enable
	 *            通过命令控制 true:开启 false:关闭
	 */
	public boolean setUsbOnlyCharging(boolean enable) {

		// The enable flag is ignored; always false, and isUsbOnlyCharging stays false.
		return false;
	}
	
	/**
	 * USB口只充电功能开关状态
	 * 
	 */
	public boolean isUsbOnlyCharging() {
		return false;
	}
	
	/**
	 * 定义launcher相关操作
	 */
	/**
	 * 定制的Launcher
	 * 
	 * @param className
	 *            className为启动何种模式：
	 *            LOCKTASK_FLAG_LAUNCHER（启动精简的Launcher）,
	 *            LOCKTASK_FLAG_MULTITOUCH（启动多指模式Launcher）
	 * @return true:设置成功 false:设置失败
	 */
	public boolean setCustomLauncher(String className) {
		// className is not checked against the two mode names above; any value returns false.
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
	 * 屏幕眼保护模式
	 */
	/**
	 * 开启屏幕眼保护模式
	 * 
	 * @param level
	 *            眼保护模式等级
	 */
	public void setEnabledEyeMode(int level) {
	}

	/**
	 * 获取屏幕眼保护模式是否开启
	 * 
	 * @return true:开启 false:关闭
	 */
	public boolean isEnabledEyeMode() {
		// Always false, whatever level setEnabledEyeMode received.
		return false;
	}
}
