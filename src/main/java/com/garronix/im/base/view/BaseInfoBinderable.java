/*
 * Public-field record for a contact or group entry; type tells the two kinds apart.
 */
package com.garronix.im.base.view;

public class BaseInfoBinderable {
    public static final int CONTACT_TYPE = 1;
    public static final int GROUP_TYPE = 2;

    public String id;
    public String name;
    public String desc;
    public String imageUrl;
    public boolean connection;
    public int type;
}
