/*
 * Temporary token reply, where the token itself comes in data.
 */
package com.garronix.im.base.jsonbean;

public class GetTempTokenResult {
	public boolean ret;
	public int status;
	public String data; // token
}
