package com.evsafen.sdk.preview.bean;

import java.io.Serializable;

/**
 * Envelope of the conversion server's answers: status, message and the data.
 */
public class JsonResult<T> implements Serializable {
    public Integer status;
    public String msg;
    public T data;
}
