/*
 * Group card query: a domain plus, for each group, its name and version.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

/**
 * 获取群VCard
 */
public class GetMucVCardData extends BaseResult {

	public String domain;
	public List<MucInfo> mucs;

	public static class MucInfo {
		public String muc_name;
		public String version;
	}
}
