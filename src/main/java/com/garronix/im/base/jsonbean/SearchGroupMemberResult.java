package com.garronix.im.base.jsonbean;

import com.garronix.im.base.module.ChatRoomMember;

import java.util.List;

/**
 * The members of one group found for keyword (parsed by Gson from the engine's search result).
 */
public class SearchGroupMemberResult {
    public String keyword;
    public List<ChatRoomMember> members;
}
