/*
 * Reply wrapping one GroupChatOfflineMsg batch as data.
 */
package com.garronix.im.base.jsonbean;

public class GroupChatOfflineResult extends BaseJsonResult {

	public GroupChatOfflineMsg data;

}
