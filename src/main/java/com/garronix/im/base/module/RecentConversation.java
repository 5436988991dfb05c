package com.garronix.im.base.module;

import android.text.TextUtils;

import com.garronix.im.base.util.BtalkStringUtils;

import java.io.Serializable;

/**
 * 最近对话列表中保存的信息。
 */
public class RecentConversation extends BaseModel implements Serializable, Comparable<RecentConversation> {
    private String id;
    private String fullname;
    private String lastMsg;
    private long lastMsgTime;
    private int unread_msg_cont;
    private int conversationType;
    private String hasAtMsg;//是否有@消息
    private String msgType;
    private int top;
    private int disturb;
    private String avatar;
    private int ErrorMsg;//是否是消息体异常
    public final static String FRIENDS_REQUEST_ID = "request_friends";//好友邀请的固定id
    public final static String ID_DEFAULT_PLATFORM = "platform";
    private String cUnreadCountStr = "";//未读数的文案
    public RecentConversation() {
    }

    /**
     * Null or empty falls back to 1. Values written by setMsgType always parse; any other
     * non-numeric text throws NumberFormatException.
     */
    public int getMsgType() {
        if (TextUtils.isEmpty(msgType)) {
            return 1;
        }
        return Integer.parseInt(msgType);
    }

    public void setMsgType(int type) {
        msgType = String.valueOf(type);
    }

    public void setFullname(String fullame) {
        this.fullname = fullame;
    }

    public void setLastMsg(String lastmsg) {
        this.lastMsg = lastmsg;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastmsgTime) {
        this.lastMsgTime = lastmsgTime;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Normalized by parseBareJid both when the id is stored and when it is read.
     */
    public String getId() {
        return BtalkStringUtils.parseBareJid(id);
    }

    public void setId(String id) {
        this.id = BtalkStringUtils.parseBareJid(id);
    }

    public String getFullname() {
        return fullname;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    /**
     * The prefix is joined with no separator, e.g. "[3]" and "hi" give "[3]hi". With a non-empty
     * prefix, a null lastMsg comes out as the text "null".
     */
    public String getCombinedLastMsg(){
        if(TextUtils.isEmpty(cUnreadCountStr)){
            return lastMsg;
        }
        return cUnreadCountStr + lastMsg;
    }

    public String getUnreadCountStr() {
        return cUnreadCountStr;
    }

    public void setUnreadCountStr(String mCUnreadCountStr) {
        cUnreadCountStr = mCUnreadCountStr;
    }

    public int getUnread_msg_cont() {
        return unread_msg_cont;
    }

    public void setUnread_msg_cont(int unreadmsgCont) {
        // Negative counts are clamped, e.g. -2 is stored as 0.
        unread_msg_cont = unreadmsgCont < 0 ? 0 : unreadmsgCont;
    }

    public String getHasAtMsg() {
        return hasAtMsg;
    }

    public void setHasAtMsg(String hasAtMsg) {
        this.hasAtMsg = hasAtMsg;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int compareTo(RecentConversation o) {
        // Returns only 0 or 1: 0 for the same id and 1 otherwise, regardless of which argument
        // comes first. The id must be non-null.
        if (id.equals(o.getId())) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean equals(Object object) {
        // The argument must be a non-null RecentConversation; the cast and the dereference run
        // without a check. A null id on this object also throws.
        return id.equals(((RecentConversation) object).getId());
    }

    //是否是消息体异常
    public int isErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(int errorMsg) {
        this.ErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "RecentConversation{" +
                "id='" + id + '\'' +
                ", fullname='" + fullname + '\'' +
                ", lastMsg='" + lastMsg + '\'' +
                ", lastMsgTime=" + lastMsgTime +
                ", unread_msg_cont=" + unread_msg_cont +
                ", conversationType=" + conversationType +
                ", hasAtMsg='" + hasAtMsg + '\'' +
                ", msgType='" + msgType + '\'' +
                ", top=" + top +
                ", disturb=" + disturb +
                ", avatar='" + avatar + '\'' +
                ", ErrorMsg=" + ErrorMsg +
                '}';
    }
}
