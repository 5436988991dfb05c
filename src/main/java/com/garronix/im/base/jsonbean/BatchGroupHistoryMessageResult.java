/*
 * Reply holding a list of per-group entries, each with a domain, an ID, a time and its list of
 * messages.
 */
package com.garronix.im.base.jsonbean;

import java.util.List;

public class BatchGroupHistoryMessageResult extends BaseJsonResult{
	
	
	public List<BatchGroupHistoryMsgData> data;
	
	public static class BatchGroupHistoryMsgData{
		public String Domain;
		public String ID;
		public long Time;
		public List<MultiOfflineMsgResult> Msg;
	}
	
	
	
	

}
