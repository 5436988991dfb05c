/*
 * Recursive department tree: each node holds its user items and a list of nested nodes of the same
 * type.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class GetDepartmentResult extends BaseResult {

	public String D;
	public List<UserItem> UL;
	public List<GetDepartmentResult> SD;

	public static class UserItem implements BaseData {
		public String U;
		public String N;
		public String Sp;
		public String Fp;
        public int S;
	}
}
