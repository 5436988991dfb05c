/*
 * Bean of five short-named string fields, serializable through BaseResult.
 */
package com.garronix.im.base.jsonbean;

public class GetUserAbridgeResult extends BaseResult {

	public String U;
	public String SPY;
	public String SSX;
	public String FPY;
	public String FSX;

}
