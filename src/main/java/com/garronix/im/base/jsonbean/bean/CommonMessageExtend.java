package com.garronix.im.base.jsonbean.bean;

/**
 * The ext of a card-style message (sent as JSON): the text older clients show (oldInfo) and the typed content newer clients render (newInfo).
 */
public class CommonMessageExtend<T> {
    private String oldInfo;
    private T newInfo;

    public String getOldInfo() {
        return oldInfo;
    }

    public void setOldInfo(String oldInfo) {
        this.oldInfo = oldInfo;
    }

    public T getNewInfo() {
        return newInfo;
    }

    public void setNewInfo(T newInfo) {
        this.newInfo = newInfo;
    }

}
