package com.evsafen.sdk.bean.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Device facts sent to get a gid; fields left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GidParam {
    public String isRoot;
    public String deviceId;
    public String gid;
    public String deviceModel;
    public String deviceVersion;
    public String androidId;
    public String imei;
    public String serial;
    public Integer coreNumber;
    public String wifiMac;
    public String bluetoothMac;
    public Integer displayWidth;
    public Integer displayHeight;
    public Float displayDensity;
    public String kernelVersion;
    public List<String> sensors;
    public String buildId;
    public String display;
    public String product;
    public String device;
    public String board;
    public String manufacturer;
    public String brand;
    public String bootloader;
    public String hardware;
    public List<String> abi;
    public String incremental;
    public String baseOS;
    public Integer sdkVersion;
    public String fingerprint;
}
