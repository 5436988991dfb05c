package com.garronix.im.base.module;

/**
 * The engine's record of the signed-in user (BJniUtil.getCurUserConfig, parsed by Gson).
 */
public class CurUserConfig {
    private String uid;
    private String password;
    private String chineseName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

}
