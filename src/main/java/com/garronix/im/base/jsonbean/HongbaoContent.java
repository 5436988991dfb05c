/*
 * Hongbao message content: the type, the type text and the URL.
 */
package com.garronix.im.base.jsonbean;

public class HongbaoContent {
	public String type;

	public String typestr;

	public String url;

}
