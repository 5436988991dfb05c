package com.garronix.im.base.jsonbean;

import java.util.List;
import java.util.Map;

/**
 * The user center's answer to a cookie request: ret and status 0 on success, and the cookies (name, value, domain, path, ...).
 */
public class GetCookieResult {
    private boolean ret;
    private Integer status;
    private List<Map<String, String>> data;

    public boolean getRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }

}
