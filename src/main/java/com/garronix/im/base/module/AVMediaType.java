/*
 * Maps audio and video to the codes 0 and 1, the values AVRoomInfo.avRoomMediaType stores.
 */
package com.garronix.im.base.module;

public enum AVMediaType {
    AVMediaType_Audio(0),
    AVMediaType_Video(1);


    private int type;

    AVMediaType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
