/*
 * Reply whose data is a list of entries with three string fields each.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class GetMoodResult extends BaseJsonResult {

	public List<Data> data;

	public static final class Data {
	    public String U;
	    public String M;
	    public String V;
	}
}
