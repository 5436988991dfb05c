package com.garronix.im.base.jsonbean;

/**
 * One message of a shared chat record (written as JSON): b body, t type, s time (ms),
 * d direction (1 sent, 2 received), n sender's name.
 */
public class ShareMessageEntity {
    public String b;
    public int t;
    public long s;
    public int d;
    public String n;
}
