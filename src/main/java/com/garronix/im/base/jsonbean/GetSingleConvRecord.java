/*
 * Query for one-to-one conversation records: sender and receiver with their hosts, a timestamp, a
 * limit count and a direction.
 */
package com.garronix.im.base.jsonbean;

public class GetSingleConvRecord extends BaseResult {

	public String k;
	public long timestamp;
	public int limitnum;
	public String u;
	public String to;
	public String from;
	public String to_host;
	public String from_host;
	public String direction;

}
