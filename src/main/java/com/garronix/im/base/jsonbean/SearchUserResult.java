package com.garronix.im.base.jsonbean;

import java.util.List;

/**
 * The users found for keyword (parsed by Gson from the engine's search result).
 */
public class SearchUserResult {
    public String keyword;
    public List<SearchPersonData> users;
}
