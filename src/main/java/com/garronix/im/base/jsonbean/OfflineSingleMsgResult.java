/*
 * Reply listing one-to-one offline messages, where each entry has five string fields and an int R.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class OfflineSingleMsgResult extends BaseJsonResult {
	public List<OfflineMsgResult> data;
	public static class OfflineMsgResult{
		public String TH;
		public String F;
		public String T;
		public String B;
		public String FH;
		public int R;
	}
}
