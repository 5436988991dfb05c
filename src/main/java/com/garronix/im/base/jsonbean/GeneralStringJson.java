/*
 * Generic reply whose data is one plain string.
 */
package com.garronix.im.base.jsonbean;

public class GeneralStringJson extends BaseJsonResult {

	public String data;

}
