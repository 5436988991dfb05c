package com.garronix.im.base.structs;

/**
 * An extra chat function button from the capability config (parsed by Gson).
 */
public class FuncButtonDesc {
    public String title;
    public String icon;
    public String linkurl;
    public int client;
    public int support;
    public int scope;
}
