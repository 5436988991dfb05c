package com.garronix.im.base.module;

/**
 * A call member's state: the engine's number and the text shown for it.
 */
public enum AVMemberStatus {
    AVMemberStatus_Connecting(0, "等待接听..."),
    AVMemberStatus_Connect_Success(1, "已接通"),
    AVMemberStatus_Connect_Failed(2, "未接听");

    private final int type;
    private final String text;

    AVMemberStatus(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
