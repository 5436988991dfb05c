/*
 * One offline message entry of a long T and three string fields.
 */
package com.garronix.im.base.jsonbean;

public class MultiOfflineMsgResult extends BaseResult{
	
	public long T;
	public String M;
	public String B;
	public String N;

}
