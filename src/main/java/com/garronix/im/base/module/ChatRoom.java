package com.garronix.im.base.module;

import java.io.Serializable;
import java.util.List;

/**
 * A group chat as the IM engine describes it (parsed by Gson from getGroupInfo and the group
 * lists).
 */
public class ChatRoom extends BaseModel implements Serializable {

    private String jid;
    private String name;
    private String description;
    private String subject;
    private String picUrl;
    private int version;
    private String ext;
    /**
     * Who may add members (0 everyone, otherwise owner and admins only).
     */
    private int addMembersScope;
    /**
     * 1 when the current user is in the group.
     */
    private int isJoined;
    private List<ChatRoomMember> members;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getAddMembersScope() {
        return addMembersScope;
    }

    public void setAddMembersScope(int addMembersScope) {
        this.addMembersScope = addMembersScope;
    }

    public int getIsJoined() {
        return isJoined;
    }

    public void setIsJoined(int isJoined) {
        this.isJoined = isJoined;
    }

    public List<ChatRoomMember> getMembers() {
        return members;
    }

    public void setMembers(List<ChatRoomMember> members) {
        this.members = members;
    }
}
