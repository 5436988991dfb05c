package com.garronix.im.base.jsonbean;

import java.util.Map;

/**
 * A server answer of the common shape {status, msg, data} (status 0 for success).
 */
public class BaseRequestResult {
    private int status;
    private String msg;
    private Map<String, Object> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

}
