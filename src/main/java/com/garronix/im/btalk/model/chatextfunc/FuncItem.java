/*
 * Mutable data holder: an id, icon string, text id and handler.
 */
package com.garronix.im.btalk.model.chatextfunc;

public class FuncItem {
    public int id;
    public String icon;
    public String textId;
    public FuncHanlder hanlder;
}
