package com.garronix.im.base.jsonbean;

/**
 * A user found by a search.
 */
public class SearchPersonData {
    public String uid;
    public String name;
    public String dept;
    public String avatar;
}
