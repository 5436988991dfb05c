/*
 * User card query: a domain plus, for each user, the user and version.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class GetVCardData extends BaseResult {

	public String domain;
	public List<UserVCardInfo> users;

	public static class UserVCardInfo {
		public String user;
		public String version;
	}
}
