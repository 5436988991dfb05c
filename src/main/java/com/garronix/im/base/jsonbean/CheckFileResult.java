/*
 * File check reply with a success flag, an untyped message and a string data field.
 */
package com.garronix.im.base.jsonbean;

public class CheckFileResult {

	public boolean ret;
	public Object msg;
	public String data;

}
