/*
 * SMS code reply with a success flag, a numeric status and a message.
 */
package com.garronix.im.base.jsonbean;

public class GetSMSCodeResult {
	public boolean ret;
	public int status;
	public String msg;
}
