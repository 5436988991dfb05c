/*
 * Common reply fields shared by the result beans that extend it.
 */
package com.garronix.im.base.jsonbean;

public class BaseJsonResult extends BaseResult {
    public int ver;
    public Object errcode;
    public String errmsg;
    public boolean ret;

}
