/*
 * Holds connection settings as public fields with matching getters and setters: two host and port
 * pairs, several base URLs and one domain string, on top of whatever BaseModel adds.
 */
package com.garronix.im.base.module;

public class SdkServerCofig extends BaseModel{
    /**
     * Every field is public, so callers can read or write it directly as well as through the
     * accessors; both paths touch the same storage.
     */
    public String xmppHost;
    /**
     * Ports are plain ints, so an unset port reads as 0 rather than null.
     */
    public int xmppPort;
    public String btalkOpsUrl;
    public String avroomUDPHost;
    /**
     * Like xmppPort, this is 0 until set.
     */
    public int avroomUDPPort;
    public String fileUrl;
    public String commonUrl;
    public String commonUrlNoApi;

    public String wjDomain;

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getBtalkOpsUrl() {
        return btalkOpsUrl;
    }

    public void setBtalkOpsUrl(String btalkOpsUrl) {
        this.btalkOpsUrl = btalkOpsUrl;
    }

    public String getAvroomUDPHost() {
        return avroomUDPHost;
    }

    public void setAvroomUDPHost(String avroomUDPHost) {
        this.avroomUDPHost = avroomUDPHost;
    }

    public int getAvroomUDPPort() {
        return avroomUDPPort;
    }

    public void setAvroomUDPPort(int avroomUDPPort) {
        this.avroomUDPPort = avroomUDPPort;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCommonUrl() {
        return commonUrl;
    }

    public void setCommonUrl(String commonUrl) {
        this.commonUrl = commonUrl;
    }

    public String getCommonUrlNoApi() {
        return commonUrlNoApi;
    }

    public void setCommonUrlNoApi(String commonUrlNoApi) {
        this.commonUrlNoApi = commonUrlNoApi;
    }

    public String getWjDomain() {
        return wjDomain;
    }

    public void setWjDomain(String wjDomain) {
        this.wjDomain = wjDomain;
    }
}
