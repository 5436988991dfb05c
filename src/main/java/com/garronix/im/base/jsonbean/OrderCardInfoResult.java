/*
 * Order card: title text and image, details, product image, detail URL and a list of description
 * items.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class OrderCardInfoResult extends BaseResult {

	public String titletxt;
	public String titleimg;
	public String descdetail;
	public String productimg;
	public String detailurl;
	public List<DescItem> descs;

	public static class DescItem implements BaseData {
		/**
		 * These fields start empty, not null, when an item is created.
		 */
		public String k = "";
		public String v = "";
		public String c = "";
	}

}
