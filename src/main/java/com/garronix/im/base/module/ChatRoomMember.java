/*
 * Represents one member of a chat room, identified by room id plus uid, with a power level,
 * display strings and three extra values (cExpand, cRoot, cKey) that this class only stores.
 * equals and hashCode both build the string roomId + uid, so hash-based collections match members
 * by room and uid. compareTo orders by power level alone.
 */
package com.garronix.im.base.module;

import java.io.Serializable;

public class ChatRoomMember extends BaseModel implements Serializable,Comparable<ChatRoomMember> {

    public final static int OWNER = 0; //群主
    public final static int ADMIN = 1; //管理员
    public final static int MEMBER = 9; //普通成员
    /**
     * NONE and MEMBER are both 9, so the default power level is the ordinary-member level, and it
     * sorts after OWNER (0) and ADMIN (1).
     */
    public final static int NONE = 9; //普通成员


    private String roomId;
    private String name;
    private String uid;
    private int powerLevel = NONE;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    String avatar;
    private String fuzzy;
    private String department;

    private boolean cExpand;
    private boolean cRoot;
    private int cKey;

    @Override
    public String toString() {
        return "ChatRoomMember{" +
                "roomId='" + roomId + '\'' +
                ", name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                ", powerLevel=" + powerLevel +
                ", avatar='" + avatar + '\'' +
                ", fuzzy='" + fuzzy + '\'' +
                ", cExpand=" + cExpand +
                ", cRoot=" + cRoot +
                ", cKey=" + cKey +
                '}';
    }

    public boolean isExpand() {
        return cExpand;
    }

    public void setExpand(boolean cExpand) {
        this.cExpand = cExpand;
    }

    public boolean isRoot() {
        return cRoot;
    }

    public void setRoot(boolean cRoot) {
        this.cRoot = cRoot;
    }

    public int getKey() {
        return cKey;
    }

    public void setKey(int cKey) {
        this.cKey = cKey;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public String getFuzzy() {
        return fuzzy;
    }

    public void setFuzzy(String fuzzy) {
        this.fuzzy = fuzzy;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    /**
     * The nick name accessors read and write the name field, and getJid/setJid read and write uid.
     */
    public String getNickName() {
        return name;
    }

    public void setNickName(String nickName) {
        this.name = nickName;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getJid() {
        return uid;
    }

    public void setJid(String jid) {
        this.uid = jid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }


    @Override
    public int compareTo(ChatRoomMember o) {

        if (this.powerLevel == o.powerLevel) {
            return 0;
        } else if (this.powerLevel < o.powerLevel) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ChatRoomMember) {
            String compare = this.roomId + this.uid;
            ChatRoomMember compareTo = (ChatRoomMember) obj;
            String targetCompare = compareTo.roomId + compareTo.uid;
            if (compare.equals(targetCompare)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Uses the same concatenation as equals, so members that are equal always produce the same
        // hash.
        return (roomId + uid).hashCode();
    }

    /**
     * Maps owner to 0 and admin to 1. Any other string, including member, yields NONE (9). A null
     * argument throws NullPointerException from the string switch.
     */
    public static int getLevelFromString(String stringLevel) {
        int level = NONE;
        switch (stringLevel) {
            case "owner":
                level = OWNER;
                break;
            case "admin":
                level = ADMIN;
                break;
            default:
                break;
        }
        return level;
    }
}
