/*
 * Request bean naming a user, a host and a time held as a long.
 */
package com.garronix.im.base.jsonbean;

public class GetSingleDurationRecord extends BaseResult {

	public String User;
	public String Host;
	public long Time;

}
