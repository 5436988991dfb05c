/*
 * Maps single and group chats to the codes 0 and 1, the values AVRoomInfo.avRoomChatType stores.
 */
package com.garronix.im.base.module;

public enum AVChatType {
    AVChatType_Single(0),
    AVChatType_Group(1);


    private int type;

    AVChatType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
