/*
 * Group offline message batch with its messages and a time.
 */
package com.garronix.im.base.jsonbean;

import java.util.ArrayList;

public class GroupChatOfflineMsg {
	
	public ArrayList<MultiOfflineMsgResult> Msg;
	public long Time; 

}
