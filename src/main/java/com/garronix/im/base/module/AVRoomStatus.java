package com.garronix.im.base.module;

/**
 * A call room's state as the engine numbers it.
 */
public enum AVRoomStatus {
    AVRoomStatus_Nothing(0);

    private final int type;

    AVRoomStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
