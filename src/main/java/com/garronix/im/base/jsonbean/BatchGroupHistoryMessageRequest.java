/*
 * Request bean of three string fields, serializable through BaseResult.
 */
package com.garronix.im.base.jsonbean;

public class BatchGroupHistoryMessageRequest extends BaseResult {

	public String D;
	public String M;
	public String T;

}
