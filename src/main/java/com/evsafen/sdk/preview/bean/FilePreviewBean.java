/*
 * Holds the data part of a preview conversion response. The request classes read it from the
 * server reply with Jackson through JsonResult and then branch on convertStatus and showMessage.
 */
package com.evsafen.sdk.preview.bean;

public class FilePreviewBean {
    private String target;
    private String md5;
    private boolean viewOnlineSupport;
    private String targetFormat;
    /**
     * Boxed, so a missing value can stay null. The request classes compare it with ConverStates
     * codes: 0 means still converting, 1 success, and 2 or -1 failure.
     */
    private Integer convertStatus;
    //温馨提示 在线预览
    private String viewOnlineUrl;
    //提示信息
    private String showMessage;

    public FilePreviewBean() {
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isViewOnlineSupport() {
        return viewOnlineSupport;
    }

    public void setViewOnlineSupport(boolean viewOnlineSupport) {
        this.viewOnlineSupport = viewOnlineSupport;
    }

    public String getTargetFormat() {
        return targetFormat;
    }

    public void setTargetFormat(String targetFormat) {
        this.targetFormat = targetFormat;
    }

    public Integer getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(Integer convertStatus) {
        this.convertStatus = convertStatus;
    }

    public String getViewOnlineUrl() {
        return viewOnlineUrl;
    }

    public void setViewOnlineUrl(String viewOnlineUrl) {
        this.viewOnlineUrl = viewOnlineUrl;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }
}
