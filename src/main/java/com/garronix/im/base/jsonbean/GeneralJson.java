/*
 * Generic reply whose data is a flat map of string keys to string values.
 */
package com.garronix.im.base.jsonbean;

import java.util.Map;

public class GeneralJson extends BaseJsonResult{

	public String msg;
	public Map<String, String> data;

}
