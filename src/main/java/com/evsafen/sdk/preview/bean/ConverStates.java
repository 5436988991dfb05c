/*
 * Maps conversion states to the integer codes that the request classes compare against a
 * response's convertStatus.
 */
package com.evsafen.sdk.preview.bean;

public enum ConverStates {
    ING(0),
    SUCC(1),
    FIAL(2),
    OTHER(-1);

    int status;
    ConverStates(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

}
