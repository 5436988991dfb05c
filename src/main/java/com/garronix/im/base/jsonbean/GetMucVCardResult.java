/*
 * Group card reply, grouped by domain, where each domain lists its group cards.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

/**
 * 获取群VCard
 */
public class GetMucVCardResult extends BaseResult {

	public List<ExtMucVCard> data;

	public static class ExtMucVCard {
		public String domain;
		public List<MucVCard> mucs;
	}

	/**
	 * Card fields are short-named strings; implementing BaseData marks it usable as a data field.
	 */
	public static class MucVCard implements BaseData {
		public String MD;
		public String MN;
		public String MP;
		public String MT;
		public String SN;
		public String VS;
	}
}
