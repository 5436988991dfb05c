/*
 * Wraps one ChatRoomMember with two flags, whether the row is selected and whether its selection
 * may be changed, for use in a selectable search list.
 */
package com.garronix.im.base.module;

import java.io.Serializable;

/**
 * Java serialization of this bean fails with NotSerializableException if mChatRoomMember is
 * non-null and its class is not Serializable.
 */
public class VChatSearchBean implements Serializable {
    private boolean mChecked; //item是否已经被选中
    private boolean checkAble; //当前item是否可编辑（选中与取消选中）
    /**
     * Null until setChatRoomMember is called.
     */
    private ChatRoomMember mChatRoomMember;

    public boolean isCheckAble() {
        return checkAble;
    }

    public void setCheckAble(boolean checkAble) {
        this.checkAble = checkAble;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public ChatRoomMember getChatRoomMember() {
        return mChatRoomMember;
    }

    public void setChatRoomMember(ChatRoomMember chatRoomMember) {
        mChatRoomMember = chatRoomMember;
    }
}
