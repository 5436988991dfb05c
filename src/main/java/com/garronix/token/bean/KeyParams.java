/*
 * Serializable holder for the user, code, token, client IP and device ID fields that
 * DynamicTokenModule.refreshKey fills before requesting a key.
 */
package com.garronix.token.bean;

import java.io.Serializable;

public class KeyParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public String clientip;
    public String code;
    public String user;
    public String token;
    public String deviceId;
}
