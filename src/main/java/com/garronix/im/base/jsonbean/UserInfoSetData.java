package com.garronix.im.base.jsonbean;

/**
 * The fields of a user's own card that the user may change.
 */
public class UserInfoSetData {
    public String userId;
    public String avatar;
    public String mood;
}
