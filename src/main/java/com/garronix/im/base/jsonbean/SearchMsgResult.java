package com.garronix.im.base.jsonbean;

import com.garronix.im.base.module.IMMessage;

import java.util.List;

/**
 * The history messages found for keyword (parsed by Gson from the engine's search result).
 */
public class SearchMsgResult {
    public String keyword;
    public List<IMMessage> historyMsgs;
}
