package com.garronix.im.base.module;

/**
 * One stored setting: value under key in a category, with the server's version of it.
 */
public class Dictionary {
    public String key;
    public int category;
    public String value;
    public int version;
}
