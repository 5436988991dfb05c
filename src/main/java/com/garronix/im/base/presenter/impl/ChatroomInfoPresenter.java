/*
 * Backs the chat room details screen. It loads group or one-to-one contact details, membership and
 * the current user's permission, and it carries out join, leave, dismiss, rename and
 * add-member-scope changes. Every operation reads the room id or room from the view given to
 * setView and sends one BJniUtil request, whose callback reports back to the view. Group loads
 * copy fields from the parsed reply into a ChatRoom that starts with only the jid, so the view
 * receives a room even on failure. Successful loads also store the name and avatar in InternDatas
 * and post a RefreshChatroom event on the default EventBus.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.IChatroomInfoPresenter;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * P层，负责处理聊天室详情界面信息，成员列表等
 */
public class ChatroomInfoPresenter implements IChatroomInfoPresenter {

    private static final String TAG = ChatroomInfoPresenter.class.getSimpleName();

    /**
     * Package-private and set by setView; every method reads it, so setView must run first.
     */
    IChatRoomInfoView chatRoomInfoView;

    @Override
    public void setView(IChatRoomInfoView chatRoomInfoView) {
        this.chatRoomInfoView = chatRoomInfoView;
    }

    @Override
    public void showMembers(boolean isSingle) {
        final String id = chatRoomInfoView.getRoomId();
        // Placeholder holding only the jid. The view gets it as is when the request fails or the
        // reply parses to null, and it is filled in on success.
        final ChatRoom cr = new ChatRoom();
        cr.setJid(id);
        Log.d(TAG, "show members id=" + id);
        BJniUtil.getGroupInfo(id, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "getGroupInfo = " + result + ",errCode=" + errCode
                        + ",errMsg=" + errMsg);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    Gson gson = JsonUtils.getGson();
                    final ChatRoom chatRoom = gson.fromJson(result,
                            ChatRoom.class);
                    if (chatRoom == null) {
                        chatRoomInfoView.setChatroomInfo(cr);
                        return;
                    }
                    // 整个群成员列表
                    List<ChatRoomMember> chatroomAllMember = chatRoom
                            .getMembers();
                    // Member list, permission and count are sent only when the reply has at least
                    // one member, but the room details below are sent either way.
                    if (chatroomAllMember != null && chatroomAllMember.size() > 0) {
                        int power = ChatRoomMember.NONE; //默认没有权限
                        // 找出当前用户的权限
                        for (ChatRoomMember crMember : chatroomAllMember) {
                            // The first entry whose jid matches the current user decides the
                            // permission; with no match it stays NONE.
                            if (CurrentPreference.getInstance().getUserId()
                                    .equals(crMember.getJid())) {
                                power = crMember.getPowerLevel();
                                break;
                            }
                        }
                        chatRoomInfoView.setMemberList(chatroomAllMember, power, chatRoom.getAddMembersScope());
                        // 群成员总数
                        chatRoomInfoView
                                .setMemberCount(chatroomAllMember.size());
                    }
                    cr.setName(chatRoom.getName());
                    cr.setDescription(chatRoom.getDescription());
                    cr.setSubject(chatRoom.getSubject());
                    cr.setPicUrl(chatRoom.getPicUrl());
                    cr.setVersion(chatRoom.getVersion());
                    cr.setExt(chatRoom.getExt());
                    // Name and avatar are cached only when non-empty, so an empty reply field
                    // leaves any earlier cached value in place on this path.
                    if (!TextUtils.isEmpty(cr.getName())) { // 缓存名字
                        InternDatas.saveName(cr.getJid(), cr.getName());
                    }
                    if (!TextUtils.isEmpty(cr.getPicUrl())) { // 缓存头像
                        InternDatas.uidToAvatar
                                .put(cr.getJid(), cr.getPicUrl());
                    }
                    chatRoomInfoView.setChatroomInfo(cr);
                    // Posted on every successful parse, even when the name is empty.
                    EventBus.getDefault().post(
                            new EventBusEvent.RefreshChatroom(cr.getJid(), cr
                                    .getName()));
                } else {
                    chatRoomInfoView.setChatroomInfo(cr);
                }
            }
        });
    }

    @Override
    public void showSingler() {
        // Shown at once with only the jid, then replaced when the user info arrives; if the
        // request fails or the reply cannot be parsed, this placeholder stays.
        ChatRoomMember crMember = new ChatRoomMember();
        crMember.setJid(chatRoomInfoView.getRoomId());
        // 显示单人对话界面
        updateSinglerMember(crMember);
        // 获取好友信息
        BJniUtil.getUserInfo(chatRoomInfoView.getRoomId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "getUserInfo:" + result + ",errCode:" + errCode
                        + ",errMsg:" + errMsg);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    Gson gson = JsonUtils.getGson();
                    UserInfo userInfo = null;
                    // A malformed reply is reported to WmonitorUtils and swallowed, leaving
                    // userInfo null so the view is not updated.
                    try {
                        userInfo = gson.fromJson(result, UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        WmonitorUtils.error("btalksdk", "getUserInfo", e.getMessage(), e);
                        e.printStackTrace();
                    }
                    if (userInfo != null) {
                        ChatRoomMember member = new ChatRoomMember();
                        member.setJid(userInfo.userId);
                        member.setNickName(userInfo.name);
                        member.setAvatar(userInfo.avatar);
                        updateSinglerMember(member);
                    }

                }
            }
        });
    }

    /**
     * Wraps one member in a list with a scope of 0, so setMemberList also serves the one-to-one
     * screen.
     */
    public void updateSinglerMember(ChatRoomMember crMember) {
        List<ChatRoomMember> list = new ArrayList<>();
        list.add(crMember);
        chatRoomInfoView.setMemberList(list, ChatRoomMember.MEMBER, 0); // power为9，普通用户
    }

    @Override
    public void leave() {
        final String roomId = chatRoomInfoView.getRoomId();
        Log.d(TAG, "---leave chatroom start---");
        BJniUtil.leaveGroup(roomId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "chatroom leave:" + result + ",errCode" + errCode + ",errMsg" + errMsg);
                // Only errCode decides success; the result may be empty.
                if (errCode == 0) {
                    chatRoomInfoView.setExitResult(true);
                } else {
                    chatRoomInfoView.setExitResult(false);
                }
            }
        });
        // Logged as soon as the request is sent, before the outcome is known and whatever it turns
        // out to be.
        UELogHelper.getInstance(ApplicationUtil.getApplication()).saveLog(TAG + ":leave", "roomId:" + roomId);

    }

    @Override
    public void showInfo() {
        String id = chatRoomInfoView.getRoomId();
        ChatRoom chatRoom = new ChatRoom();
        chatRoom.setJid(id);
        // Unlike showMembers, this path loads room details only, with no member list or member
        // count.
        getGroupInfo(chatRoom);
    }

    /**
     * Fills the given cr in place. Unlike showMembers, it copies the add-members scope but not
     * ext.
     */
    public void getGroupInfo(final ChatRoom cr) {
        BJniUtil.getGroupInfo(cr.getJid(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "getGroupInfo2 :" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    Gson gson = JsonUtils.getGson();
                    ChatRoom chatRoom = gson.fromJson(result, ChatRoom.class);
                    if (chatRoom == null) {
                        chatRoomInfoView.setChatroomInfo(cr);
                    } else {
                        cr.setName(chatRoom.getName());
                        cr.setDescription(chatRoom.getDescription());
                        cr.setSubject(chatRoom.getSubject());
                        cr.setPicUrl(chatRoom.getPicUrl());
                        cr.setVersion(chatRoom.getVersion());
                        cr.setAddMembersScope(chatRoom.getAddMembersScope());
                        // Name and avatar are cached here even when empty, unlike in showMembers.
                        InternDatas.saveName(cr.getJid(), cr.getName());
                        InternDatas.uidToAvatar.put(cr.getJid(), cr.getPicUrl());
                        chatRoomInfoView.setChatroomInfo(cr);
                        EventBus.getDefault().post(new EventBusEvent.RefreshChatroom(cr.getJid(), cr.getName()));
                    }
                } else {
                    chatRoomInfoView.setChatroomInfo(cr);
                }
            }

        });
    }

    @Override
    public void joinChatRoom() {
        ChatRoom chatRoom = new ChatRoom();
        chatRoom.setJid(chatRoomInfoView.getRoomId());
        BJniUtil.joinGroup(chatRoom.getJid(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "joinGroup:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                // Joining needs both a non-empty result and a zero errCode, while leave and
                // destroy check errCode only.
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    chatRoomInfoView.setJoinResult(true, "加入聊天室成功");
                } else {
                    chatRoomInfoView.setJoinResult(false, "加入聊天室失败");
                }
            }
        });
    }

    @Override
    public void updataMucInfo() {
        // The jid, name and description sent come from the view's current room; a null room sends
        // no request.
        final ChatRoom chatRoom = chatRoomInfoView.getChatroomInfo();
        if (chatRoom == null) return;
        BJniUtil.updateGroupBasicInfo(chatRoom.getJid(), chatRoom.getName(), chatRoom.getDescription(), 1, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "changeGroupName:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    // Cache and event are updated only after the request reports success.
                    InternDatas.saveName(chatRoom.getJid(), chatRoom.getName());
                    EventBus.getDefault().post(new EventBusEvent.RefreshChatroom(chatRoom.getJid(), chatRoom.getName()));
                    chatRoomInfoView.setUpdateResult(true, "更改群名称成功");
                } else {
                    chatRoomInfoView.setUpdateResult(false, "更改群名称失败");
                }
            }
        });
    }

    /**
     * 修改加人权限
     *
     * @param jid 群组jid
     * @param scope 加人权限
     */
    @Override
    public void changeAddMemberScope(String jid, int scope) {
        Log.u(TAG, String.format("changeAddMemberScope(jid:%s,scope%s)", jid, Integer.toString(scope)));
        BJniUtil.setAddMembersScope(jid, scope, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, final String errMsg) {
                Log.u(TAG, "changeAddMemberScope-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                // Success is silent. A failure shows the server's message as a long toast posted
                // to the main handler, and a null message shows as empty text.
                if (errCode != 0) {
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), StringUtils.nullToEmpty(errMsg), Toast.LENGTH_LONG
                            ));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Dismisses the whole group and reports through setExitResult, the same view callback that
        // leave uses.
        BJniUtil.dismissGroup(chatRoomInfoView.getRoomId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "dismissGroup:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (errCode == 0) {
                    chatRoomInfoView.setExitResult(true);
                } else {
                    chatRoomInfoView.setExitResult(false);
                }
            }
        });
    }
}
