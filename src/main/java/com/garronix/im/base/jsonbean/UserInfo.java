package com.garronix.im.base.jsonbean;

import java.io.Serializable;

/**
 * A user's card as the IM engine returns it (parsed by Gson).
 */
public class UserInfo implements Serializable {
    public String userId;
    public String name;
    public String avatar;
    public String department;
    public String personalStatusName;
    public String personalStatusIcon;
}
