/*
 * Reply listing incremental user entries made of short-named fields, two of them ints.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class IncrementUsersResult extends BaseJsonResult {

	public List<IncrementUser> data;

	public static class IncrementUser {
		public String T;
		public int V;
		public String U;
		public String N;
		public String D;
		public String S;
		public int H;
		public String F;
	}

}
