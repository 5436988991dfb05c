package com.evsafen.sdk.uelog.bean;

import java.util.ArrayList;

public class FinishTaskRequestParam {
    private String pid;
    private String taskId;
    private ArrayList<String> fileKeyList;
    private String deviceId;
    private String gid;
    private String udid;
    private String sn;
    private long startTime;
    private long endTime;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public ArrayList<String> getFileKeyList() {
        return fileKeyList;
    }

    public void setFileKeyList(ArrayList<String> fileKeyList) {
        this.fileKeyList = fileKeyList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
