/*
 * Single-method callback type; FuncItem stores one in its hanlder field.
 */
package com.garronix.im.btalk.model.chatextfunc;

public interface FuncHanlder {
    void handelClick();
}
