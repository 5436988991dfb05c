/*
 * Loads recent one-to-one conversations from the native layer and turns them into a tree of
 * ChatRoomMember nodes for the invite view. The tree is a map from a parent key to its children,
 * with two fixed root nodes and one leaf per conversation. The finished map is posted to the main
 * looper, where the view's initTreeView receives it. setInvitedFriendsView must be called before
 * the result arrives.
 */
package com.garronix.im.base.presenter.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.IInvitedFriendsPresenter;
import com.garronix.im.base.presenter.views.IInvitedFriendsView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InvitedFriendsPresenter implements IInvitedFriendsPresenter {
    private static final String TAG = InvitedFriendsPresenter.class.getSimpleName();
    Context context;
    IInvitedFriendsView invitedFriendsView;
    /**
     * A single main-looper handler shared by all instances carries the view update onto the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public InvitedFriendsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setInvitedFriendsView(IInvitedFriendsView invitedFriendsView) {
        this.invitedFriendsView = invitedFriendsView;
    }

    @Override
    public void loadTargetContacts() {
        LogUtil.d(TAG, "---getRecentSingleConv4mLocal start---");
            BJniUtil.getRecentSingleConv4mLocal(new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG,"getRecentSingleConv4mLocal result:" + result + ",errCode:" + errCode
                            + ",errMsg:" + errMsg);
                    // An error or an empty result ends the callback without touching the view.
                    if (TextUtils.isEmpty(result) || errCode != 0) {
                        return;
                    }
                    List<RecentConversation> recentList = JsonUtils.getGson().fromJson(result, new TypeToken<List<RecentConversation>>() {
                    }.getType());
                    LogUtil.d(TAG,"recentList:" + recentList);
                    if (recentList != null && recentList.size() > 0) {
                        // The map goes from parent key to child list: -1 holds the first root (key
                        // 1), key 1 holds the second root (key 2), and key 2 holds one member per
                        // conversation.
                        final Map<Integer, List<ChatRoomMember>> map = new HashMap<>();
                        // 添加选择联系人根节点
                        ChatRoomMember contactsMember = new ChatRoomMember();
                        contactsMember.setNickName("选择联系人");
                        contactsMember.setRoot(true);
                        contactsMember.setExpand(true);
                        contactsMember.setKey(1);
                        map.put(-1,new LinkedList<ChatRoomMember>());
                        map.get(-1).add(contactsMember);
                        map.put(contactsMember.getKey(),new LinkedList<ChatRoomMember>());
                        ChatRoomMember recentMember = new ChatRoomMember();
                        recentMember.setRoot(true);
                        recentMember.setNickName("最近联系人");
                        // The second root starts collapsed while the first starts expanded.
                        recentMember.setExpand(false);
                        recentMember.setKey(2);
                        map.get(contactsMember.getKey()).add(recentMember);
                        map.put(recentMember.getKey(),new LinkedList<ChatRoomMember>());
                        LogUtil.d(TAG,"loadTargetContacts 最近联系人");
                        Iterator<RecentConversation> iter = recentList.iterator();
                        // Member keys start at 3 so they never clash with the root keys; two
                        // conversations become keys 3 and 4, both under map entry 2.
                        int key = 2;
                        while(iter.hasNext()) {
                            RecentConversation recent = iter.next();
                            // The conversation id is cut down to a bare JID before it is stored on
                            // the member.
                            String targetJid = BtalkStringUtils.parseBareJid(recent.getId());
                            String nickname = recent.getFullname();
                            ChatRoomMember member = new ChatRoomMember();
                            key += 1;
                            member.setKey(key);
                            member.setRoot(false);
                            member.setNickName(nickname);
                            member.setAvatar(recent.getAvatar());
                            member.setJid(targetJid);
                            map.get(recentMember.getKey()).add(member);
                        }
                        LogUtil.d(TAG,"treeMap:" + map);
                        // The tree is handed over on the main looper whatever thread delivered the
                        // callback; a null or empty parsed list posts nothing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // invitedFriendsView is read when the runnable runs, so it must
                                // still be set at that point.
                                invitedFriendsView.initTreeView(map);
                            }
                        });
                    }
                }
            });
    }
}
