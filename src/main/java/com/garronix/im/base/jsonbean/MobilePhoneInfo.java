/*
 * Reply with a string status and message, with the phone number nested in data.
 */
package com.garronix.im.base.jsonbean;

public class MobilePhoneInfo {

	public String status;
	public Info data;
	public String msg;

	public static class Info {
		public String mobilePhone;
	}
}
