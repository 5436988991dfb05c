/*
 * Mutable holder of configuration values: ids, versions, a report URL, header values, per-source
 * enable flags and filters, and a map of current beacons. Every setter stores its argument as
 * given and returns this, so calls chain, e.g. new
 * JSModuleParam().setPid(p).setEnableBLE(true).setReportUrl(u). No value is validated. Getters
 * return exactly what was stored, or the default.
 */
package com.obdetro.react.keepalive;

import com.obdetro.react.modules.roughlocation.IBeacon;

import java.util.HashMap;

public class JSModuleParam {
    /**
     * Defaults until set: not product, an interval of 20 and a coordinate type of gcj02. Every
     * String field below starts null.
     */
    private boolean mIsProduct = false;
    private int mBdInteralTime = 20;
    private String mCoorType = "gcj02";
    private String mPid;
    private String mGid;
    private String mDeviceId;
    private String mAppVersion;
    private String mEntryKey;
    private String mWsUserId;
    private String mProjectId;
    private String mBizVersion;

    private String mIBeaconFilter;
    private String mWifiFilter;
    /**
     * Each source flag starts false, so a source stays off unless its setter is called with true.
     */
    private boolean mEnableBLE = false;
    private boolean mEnableWifi = false;
    private boolean mEnableGps = false;
    private boolean mEnablePower = false;
    private String mUuid;

    /**
     * Created once per instance and never replaced, since it has no setter.
     */
    private HashMap<String, IBeacon> mCurrentMap = new HashMap<>();

    private String mReportUrl;

    private String mHeaderToken;
    private String mHeaderDeviceId;

    /**
     * Returns the live map, not a copy, so entries a caller puts or removes are what later callers
     * of this getter see.
     */
    public HashMap<String, IBeacon> getCurrentMap() {
        return mCurrentMap;
    }

    public String getReportUrl() {
        return mReportUrl;
    }

    public JSModuleParam setReportUrl(String reportUrl) {
        mReportUrl = reportUrl;
        return this;
    }

    public boolean isProduct() {
        return mIsProduct;
    }

    public JSModuleParam setIsProduct(boolean product) {
        mIsProduct = product;
        return this;
    }

    public int getBdInteralTime() {
        return mBdInteralTime;
    }

    /**
     * The int is stored as given, and no unit or range is enforced here.
     */
    public JSModuleParam setBdInteralTime(int bdInteralTime) {
        mBdInteralTime = bdInteralTime;
        return this;
    }

    public String getCoorType() {
        return mCoorType;
    }

    public JSModuleParam setCoorType(String coorType) {
        mCoorType = coorType;
        return this;
    }

    public String getPid() {
        return mPid;
    }

    public JSModuleParam setPid(String pid) {
        mPid = pid;
        return this;
    }

    public String getGid() {
        return mGid;
    }

    public JSModuleParam setGid(String gid) {
        mGid = gid;
        return this;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public JSModuleParam setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public JSModuleParam setAppVersion(String appVersion) {
        mAppVersion = appVersion;
        return this;
    }

    public String getEntryKey() {
        return mEntryKey;
    }

    public JSModuleParam setEntryKey(String entryKey) {
        mEntryKey = entryKey;
        return this;
    }

    public String getWsUserId() {
        return mWsUserId;
    }

    public JSModuleParam setWsUserId(String wsUserId) {
        mWsUserId = wsUserId;
        return this;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public JSModuleParam setProjectId(String projectId) {
        mProjectId = projectId;
        return this;
    }

    public String getBizVersion() {
        return mBizVersion;
    }

    public JSModuleParam setBizVersion(String bizVersion) {
        mBizVersion = bizVersion;
        return this;
    }

    public String getIBeaconFilter() {
        return mIBeaconFilter;
    }

    /**
     * Kept as a raw String; nothing here parses or checks the filter.
     */
    public JSModuleParam setIBeaconFilter(String IBeaconFilter) {
        mIBeaconFilter = IBeaconFilter;
        return this;
    }

    public String getWifiFilter() {
        return mWifiFilter;
    }

    public JSModuleParam setWifiFilter(String wifiFilter) {
        mWifiFilter = wifiFilter;
        return this;
    }

    public boolean isEnableBLE() {
        return mEnableBLE;
    }

    public JSModuleParam setEnableBLE(boolean enableBLE) {
        mEnableBLE = enableBLE;
        return this;
    }

    public boolean isEnableWifi() {
        return mEnableWifi;
    }

    public JSModuleParam setEnableWifi(boolean enableWifi) {
        mEnableWifi = enableWifi;
        return this;
    }

    public boolean isEnableGps() {
        return mEnableGps;
    }

    public JSModuleParam setEnableGps(boolean enableGps) {
        mEnableGps = enableGps;
        return this;
    }

    public boolean isEnablePower() {
        return mEnablePower;
    }

    public JSModuleParam setEnablePower(boolean enablePower) {
        mEnablePower = enablePower;
        return this;
    }

    /**
     * Stored with no format check. Null is accepted, and getUuid then returns null.
     */
    public JSModuleParam setUuid(String uuid) {
        mUuid = uuid;
        return this;
    }

    public String getUuid() {
        return mUuid;
    }

    public JSModuleParam setHeaderDeviceId(String headerDeviceId) {
        mHeaderDeviceId = headerDeviceId;
        return this;
    }

    public String getHeaderDeviceId() {
        return mHeaderDeviceId;
    }

    /**
     * Header values are plain Strings here; this holder does not encode, copy or clear them.
     */
    public JSModuleParam setHeaderToken(String headerToken) {
        mHeaderToken = headerToken;
        return this;
    }

    public String getHeaderToken() {
        return mHeaderToken;
    }
}
