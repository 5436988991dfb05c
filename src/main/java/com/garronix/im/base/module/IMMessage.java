/*
 * Holds one chat message as a mutable bean: sender and recipient ids, conversation, body text,
 * timestamp, read, success and direction flags, type codes, raw payload and an optional list of
 * forwarded messages. Identity rests on id alone, because equals, hashCode and compareTo all read
 * only that field. Sets, maps and sorted collections therefore treat two instances with the same
 * id as one message. The time is kept as epoch milliseconds and wrapped in a new Date on each
 * read.
 */
package com.garronix.im.base.module;

import com.garronix.im.base.util.BtalkStringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class IMMessage extends BaseIMMessage implements Serializable, Comparable<IMMessage> {
    /**
     * setIsRead stores any int, and nothing here checks it against MSG_READ or MSG_UNREAD; the
     * same holds for setDirection and the DIRECTION constants.
     */
    public static final int MSG_READ = 1;
    public static final int MSG_UNREAD = 0;
    public static final int DIRECTION_RECV = 1;
    public static final int DIRECTION_SEND = 0;
    private String chatType;
    private String id;
    private String fromName;
    private String fromID;
    private String toID;
    private String conversationID;
    private String body;
    /**
     * Milliseconds since the epoch; it stays at 0 until setTime is called, so an unset message
     * reads back as the epoch instant.
     */
    private long time;
    private int isRead;
    private int isSuccess;
    private int direction;
    private String realFrom;
    private String messageRaw;
    private Object showExtraData;
    private List<IMMessage> forwardMsgList;
    public static final int MSG_TYPE_PARTICIPANT_STATUS = 2;
    private String readType;
    private int type;
    /**
     * Starts at 1 rather than 0, so a message built without setMsgType reports type 1.
     */
    private int msgType = 1;
    private int maType;
    private String ext;
    private String fromUserName;
    private String fromUserHeaderSrc;
    private String fromUserDepartment;

    public IMMessage() {
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMaType() {
        return maType;
    }

    public void setMaType(int maType) {
        this.maType = maType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToID() {
        return toID;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns a fresh Date on each call, so changing the returned object does not alter the stored
     * time.
     */
    public Date getTime() {
        return new Date(time);
    }

    /**
     * Copies the millisecond value out of the argument, so later changes to that Date have no
     * effect here; a null argument throws NullPointerException.
     */
    public void setTime(Date time) {
        this.time = time.getTime();
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        // The argument goes through BtalkStringUtils.parseBareJid before it is stored, so
        // getConversationID returns that result rather than the exact string given.
        this.conversationID = BtalkStringUtils.parseBareJid(conversationID);
    }

    public List<IMMessage> getForwardMsgList() {
        return forwardMsgList;
    }

    public void setForwardMsgList(List<IMMessage> forwardMsgList) {
        this.forwardMsgList = forwardMsgList;
    }

    /**
     * Reads and writes the fromUserDepartment field; the fromHeaderSrc accessors below likewise
     * map to fromUserHeaderSrc under shorter names.
     */
    public String getFromDepartment() {
        return fromUserDepartment;
    }

    public void setFromDepartment(String fromDepartment) {
        this.fromUserDepartment = fromDepartment;
    }

    public String getFromHeaderSrc() {
        return fromUserHeaderSrc;
    }

    public void setFromHeaderSrc(String fromHeaderSrc) {
        this.fromUserHeaderSrc = fromHeaderSrc;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    @Override
    public int compareTo(IMMessage obj) {
        // Orders by id with String.compareTo, so ids compare character by character: "10" sorts
        // before "9" because '1' comes before '9'. A null id on either side throws
        // NullPointerException.
        return this.getId().compareTo(obj.getId());
    }

    @Override
    public boolean equals(Object object) {
        // Only the ids are compared; when this message's id is null the result is false for every
        // argument.
        if (object instanceof IMMessage) {
            if (this.getId() != null && this.getId().equals(((IMMessage) object).getId()))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, in line with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public String getRealFrom() {
        return realFrom;
    }

    public void setRealFrom(String realFrom) {
        this.realFrom = realFrom;
    }

    public String getMessageRaw() {
        return messageRaw;
    }

    public void setMessageRaw(String messageRaw) {
        this.messageRaw = messageRaw;
    }

    public Object getShowExtraData() {
        return showExtraData;
    }

    public void setShowExtraData(Object showExtraData) {
        this.showExtraData = showExtraData;
    }

    @Override
    public String toString() {
        // Prints the time as raw milliseconds and labels fromUserDepartment and fromUserHeaderSrc
        // as fromDepartment and fromHeaderSrc. Each forwarded message prints through its own
        // toString.
        return "IMMessage{" +
                "id='" + id + '\'' +
                ", chatType='" + chatType + '\'' +
                ", readType='" + readType + '\'' +
                ", fromID='" + fromID + '\'' +
                ", fromName='" + fromName + '\'' +
                ", toID='" + toID + '\'' +
                ", conversationID='" + conversationID + '\'' +
                ", body='" + body + '\'' +
                ", time=" + time +
                ", isRead=" + isRead +
                ", isSuccess=" + isSuccess +
                ", direction=" + direction +
                ", msgType=" + msgType +
                ", maType=" + maType +
                ", ext='" + ext + '\'' +
                ", realFrom='" + realFrom + '\'' +
                ", messageRaw='" + messageRaw + '\'' +
                ", forwardMsgList=" + forwardMsgList +
                ", showExtraData=" + showExtraData +
                ", type=" + type +
                ", fromDepartment=" + fromUserDepartment +
                ", fromHeaderSrc=" + fromUserHeaderSrc +
                ", fromUserName=" + fromUserName +
                '}';
    }
}
