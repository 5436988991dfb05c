package com.garronix.im.base.jsonbean;

import com.garronix.im.base.module.ChatRoom;

import java.util.List;

/**
 * The groups found for keyword (parsed by Gson from the engine's search result).
 */
public class SearchGroupResult {
    public String keyword;
    public List<ChatRoom> groups;
}
