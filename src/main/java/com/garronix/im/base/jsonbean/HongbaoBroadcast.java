/*
 * Hongbao broadcast from the server: the type and type text, the URL, the sending and opening
 * users, and the remaining balance as an int.
 */
package com.garronix.im.base.jsonbean;

/**
 * @ClassName: HongbaoBroadcast
 * @Description: 服务器返回的包结构
 */
public class HongbaoBroadcast {
	public String Type;

	public String Typestr;

	public String Url;

	public String From_User;

	public String Open_User;

	public int Balance;// 红包余额
}
