/*
 * Result read by calcuToken: status 0 means success, and any other status is passed on with msg as
 * the rejection.
 */
package com.garronix.token.bean;

import java.io.Serializable;

public class TokenResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msg;
    public String token;
    public int status;
}
