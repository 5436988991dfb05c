/*
 * Drives a chat room's member-management screen. It reads the room id and the selected members
 * from the view, calls the native SDK layer through BJniUtil, and hands the results back to the
 * view. setChatmemberManageView must run before kickUser or loadMembers, since both read the view
 * field. Kick results are posted to the main looper through a handler shared by all instances,
 * while the member list goes to the view straight from the SDK callback. loadMembers reshapes the
 * group's member list by inserting two labelled header rows before handing it over.
 */
package com.garronix.im.base.presenter.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.IChatMemberPresenter;
import com.garronix.im.base.presenter.views.IChatmemberManageView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberPresenter implements IChatMemberPresenter {
    private static final String TAG = ChatMemberPresenter.class.getSimpleName();
    private IChatmemberManageView chatmemberManageView;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread; being static, one
     * handler serves every instance.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setChatmemberManageView(IChatmemberManageView chatmemberManage) {
        this.chatmemberManageView = chatmemberManage;
    }

    @Override
    public void kickUser() {
        LogUtil.d(TAG, "---kick member start---");
        List<ChatRoomMember> list = chatmemberManageView.getSelectMembers();
        // Only the local part of each selected jid goes into the request, and the list is sent as
        // a JSON array of strings.
        List<String> removeMemers = new ArrayList<>();
        for (ChatRoomMember member : list) {
            removeMemers.add(BtalkStringUtils.parseLocalpart(member.getJid()));
        }
        Gson gson = JsonUtils.getGson();
        String member = gson.toJson(removeMemers);
        LogUtil.d(TAG, "kick member removeMemers：" + member);
        // Success is judged by errCode alone; the result string is only logged.
        BJniUtil.removeMembers(member, chatmemberManageView.getRoomId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, final int errCode, final String errMsg) {
                LogUtil.d(TAG, "kick user:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                // The view update is posted to the main handler instead of running on the
                // callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0) {
                            chatmemberManageView.setRemoveUserResult(true);
                        } else {
                            chatmemberManageView.setRemoveUserResult(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadMembers() {
        LogUtil.d(TAG, "load members");
        BJniUtil.getGroupInfo(chatmemberManageView.getRoomId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, final int errCode, String errMsg) {
                LogUtil.d(TAG, "getGroupInfo:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                // On an empty result or a non-zero errCode the view is not called at all, and the
                // same holds when parsing yields null.
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    Gson gson = JsonUtils.getGson();
                    final ChatRoom chatRoom = gson.fromJson(result, ChatRoom.class);
                    if (chatRoom == null) {
                        return;
                    }
                    List<ChatRoomMember> memberList = chatRoom.getMembers();
                    LogUtil.d(TAG, "memberList:" + memberList);
                    // Stays NONE unless the current user's jid is met before the loop stops.
                    int power = ChatRoomMember.NONE;
                    if (memberList != null && memberList.size() > 0) {
                        // i is declared outside the loop so its final value survives to place the
                        // second header: the index of the first member whose power level exceeds
                        // 1, or the list size if none does.
                        int i = 0;
                        for (; i < memberList.size(); i++) {
                            ChatRoomMember roomMember = memberList.get(i);
                            if (roomMember.getJid().equals(CurrentPreference.getInstance().getUserId())) {
                                power = roomMember.getPowerLevel();
                            }
                            if (roomMember.getPowerLevel() > 1) {
                                break;
                            }
                        }
                        // Two header rows carry only a nickname and the power levels -1 and -2;
                        // the first goes in front of everything.
                        ChatRoomMember manageMember = new ChatRoomMember();
                        manageMember.setPowerLevel(-1);
                        manageMember.setNickName("管理员");
                        memberList.add(0, manageMember);
                        ChatRoomMember normalMember = new ChatRoomMember();
                        normalMember.setPowerLevel(-2);
                        normalMember.setNickName("群成员");
                        // Adding the first header shifted every member one place, so i + 1 now
                        // points at the member that stopped the loop. Example: levels [1, 1, 9]
                        // stop at i = 2, the list becomes [H, 1, 1, 9], and the second header goes
                        // to index 3, before the 9. If no member exceeds 1, i equals the old size,
                        // which is now size - 1, so the header is appended.
                        if (i == memberList.size() - 1) {
                            memberList.add(normalMember);
                        } else {
                            memberList.add(i + 1, normalMember);
                        }
                    } else {
                        // An empty or missing member list reaches the view as an empty list with
                        // no headers.
                        memberList = new ArrayList<>();
                    }
                    LogUtil.d(TAG, "load members memberList:" + memberList + "power:" + power);
                    chatmemberManageView.setMembers(memberList, power);
                }
            }
        });
    }

}
