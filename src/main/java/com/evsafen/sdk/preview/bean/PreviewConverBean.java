package com.evsafen.sdk.preview.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Body of a conversion request. The exposed fields are sent; the key only signs the request.
 * Without a bizCode or key of its own a bean uses the defaults: bizCode "default" and
 * DEFAULT_KEY (set at start by AssignAcceptProp).
 */
public class PreviewConverBean implements Serializable {
    public static final String DEFAULT_BIZ_CODE = "default";
    public static String DEFAULT_KEY;

    @Expose
    private String fileUrl;
    @Expose
    private String bizCode;
    @Expose
    private long timestamp;
    @Expose
    private String sign;
    @Expose
    private String param;

    private String key;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getBizCode() {
        return bizCode == null ? DEFAULT_BIZ_CODE : bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getKey() {
        return key == null ? DEFAULT_KEY : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "PreviewConverBean{fileUrl='" + fileUrl + "', bizCode='" + bizCode + "', timestamp=" + timestamp
                + ", param='" + param + "'}";
    }
}
