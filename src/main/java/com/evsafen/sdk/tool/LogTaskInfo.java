/*
 * Holds one log entry to be sent, either a tag and content pair or a ready JSON batch, with a bit
 * mask saying on which networks it may be uploaded. The mask is copied from the class-wide default
 * when the object is built, so changing the default later affects only entries created afterwards.
 */
package com.evsafen.sdk.tool;

import org.json.JSONObject;

/**
 * 日志元信息
 * 指定网络条件
 * 指定是否发送日志到web后台
 */
public class LogTaskInfo {
    /**
     * Network flags are single bits so they can be combined with |; NOT_UPLOAD_TYPE takes the next
     * free bit.
     */
    public final static int WIFF_TYPE = 1;
    public final static int ETH0_TYPE = 2;
    public final static int MOBLIE_TYPE = 4;

    public final static int NOT_UPLOAD_TYPE = 8;

    /**
     * Mutable and shared by every instance; it starts as 1 | 2 = 3, Wi-Fi plus wired.
     */
    public static int networkDefault = (WIFF_TYPE | ETH0_TYPE);

    public String type = "";
    public long logTime;
    public String logTag = null;
    public String logContent = null;
    public JSONObject logs = null;
    public JSONObject extraData = null;
    public int networkCondition = networkDefault;

    public LogTaskInfo(long logTime, String type, String tag, String content) {
        this.logTime = logTime;
        this.type = type;
        this.logTag = tag;
        this.logContent = content;
    }

    public LogTaskInfo(long logTime, String type, String tag, String content, int networkCondition) {
        this.logTime = logTime;
        this.type = type;
        this.logTag = tag;
        this.logContent = content;
        // The argument is ORed onto the default instead of replacing it, so it can only add
        // networks: with the default 3, passing MOBLIE_TYPE (4) gives 7. Use setNetworkCondition
        // to narrow the mask.
        this.networkCondition = (this.networkCondition | networkCondition);
    }

    /**
     * Tag and content stay null here; the payload is the logs object.
     */
    public LogTaskInfo(long logTime, String type, JSONObject logs) {
        this.type = type;
        this.logTime = logTime;
        this.logs = logs;
    }

    public static int getNetworkDefault() {
        return networkDefault;
    }

    public static void setNetworkDefault(int networkConditionDefault) {
        LogTaskInfo.networkDefault = networkConditionDefault;
    }

    public void sendSpecialLog() {
    }

    public int getNetworkCondition() {
        return networkCondition;
    }

    //设置网络条件，后续只有满足网络条件的情况下才会传送日志到服务器
    public void setNetworkCondition(int networkCondition) {
        this.networkCondition = networkCondition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

}
