/*
 * Holds one subscriber's settings (project id, target package, class and action, interval, token,
 * device id, uuid, delay) together with two counters. A delayTime above 0 at construction turns on
 * stop-delay mode, and only in that mode does incCount advance delayCount as well as count.
 */
package com.garronix.keep.alive;

public class Subscriber {
    private String mProjectId;
    private String mPackageName;
    private String mClassName;
    private String mServiceAction;
    private String mToken;
    private String mDeviceId;
    private int mIntervalTime;
    private int count;
    private int delayCount;
    /**
     * Fixed at construction; it is the only field with no setter.
     */
    public final String uuid ;
    private int delayTime = 0;
    private long lastStopTime = 0;
    /**
     * Set from the constructor's delayTime and afterwards only through setIsStopDelay;
     * setDelayTime does not change it.
     */
    private boolean isStopDelay = false;


    public Subscriber(String mProjectId, String mPackageName, String mClassName, String mServiceAction, int mIntervalTime, String uuid, int delayTime,String token, String deviceId) {
        this.mProjectId = mProjectId;
        this.mPackageName = mPackageName;
        this.mClassName = mClassName;
        this.mServiceAction = mServiceAction;
        this.mIntervalTime = mIntervalTime;
        this.mToken = token;
        this.mDeviceId = deviceId;
        this.uuid = uuid;
        this.delayTime = delayTime;
        // Example: delayTime 30 turns stop-delay mode on, while 0 or a negative value leaves it
        // off.
        if(delayTime>0){
            this.isStopDelay=true;
        }
    }

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String mProjectId) {
        this.mProjectId = mProjectId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public String getServiceAction() {
        return mServiceAction;
    }

    public void setServiceAction(String mServiceAction) {
        this.mServiceAction = mServiceAction;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public void setIntervalTime(int mIntervalTime) {
        this.mIntervalTime = mIntervalTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getCount() {
        return count;
    }

    public int getDelayCount() {
        return delayCount;
    }

    /**
     * count always advances and delayCount only in stop-delay mode. Example: starting from zero in
     * stop-delay mode, three calls give count 3 and delayCount 3; if setIsStopDelay(false) comes
     * after the first call, the result is count 3 and delayCount 1.
     */
    public void incCount() {
        count++;
        if(isStopDelay){
            delayCount++;
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDelayCount(int delayCount) {
        this.delayCount = delayCount;
    }


    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public long getLastStopTime() {
        return lastStopTime;
    }

    public void setLastStopTime(long lastStopTime) {
        this.lastStopTime = lastStopTime;
    }

    public boolean getIsStopDelay() {
        return isStopDelay;
    }

    public void setIsStopDelay(boolean stopDelay) {
        isStopDelay = stopDelay;
    }

    /**
     * The output includes mToken and mDeviceId as they are stored.
     */
    @Override
    public String toString() {
        return "Subscriber{" +
                "mProjectId='" + mProjectId + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mClassName='" + mClassName + '\'' +
                ", mServiceAction='" + mServiceAction + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mIntervalTime=" + mIntervalTime +
                ", count=" + count +
                ", delayCount=" + delayCount +
                ", uuid='" + uuid + '\'' +
                ", delayTime=" + delayTime +
                ", lastStopTime=" + lastStopTime +
                ", isStopDelay=" + isStopDelay +
                '}';
    }
}
