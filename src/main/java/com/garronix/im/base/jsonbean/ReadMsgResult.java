/*
 * Read message entry of an id and a long t, usable as a BaseData field.
 */
package com.garronix.im.base.jsonbean;

public class ReadMsgResult implements BaseResult.BaseData {
	public String id;
	public long t;
}
