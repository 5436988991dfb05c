/*
 * Backs a screen for choosing group members to add to an audio or video call, either by inviting
 * them into an existing room or by starting a new call. extraData reads the intent first and, in
 * invite mode, records who is already in the room; getGroupInfo then loads the group's members as
 * VChatSearchBean items and stores each one in allData by jid. Searches map server results back
 * onto those same bean objects, so check marks carry over between searches. launchOnclick sends
 * only beans that are both checkable and checked, and view updates from native callbacks are
 * posted to the main thread.
 */
package com.garronix.im.base.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.SearchGroupMemberResult;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.VChatSearchBean;
import com.garronix.im.base.presenter.IVChatSearchPresenter;
import com.garronix.im.base.presenter.views.IVChatSearchView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.ConfigCenterUtil;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VChatSearchPresenter implements IVChatSearchPresenter {

    private static final String TAG = "VChatSearchPresenter";

    //通话类型 0:音频 1:视频
    private static final int VOICE_TYPE = 0;
    /**
     * These are the chat_type extra values. Any other value gets an empty title and the video
     * member limit.
     */
    private static final int VIDEO_TYPE = 1;
    //页面类型 0:邀请 1:新建
    public static final int ACTIVITY_TYPE_INVITE = 0;
    /**
     * These are the vchat_search_type extra values. Invite is also the default when the extra is
     * absent.
     */
    public static final int ACTIVITY_TYPE_CREATE = 1;

    private int chatType;
    /**
     * Stays in invite mode until extraData reads the intent.
     */
    private int activityType = 0;

    private int maxVideoInviteHuman;  //最大视频邀请人数
    private int maxVoiceInviteHuman;  //最大音频邀请人数

    private IVChatSearchView mIVChatSearchView;
    /**
     * Set only in invite mode, from the vchat_room_info extra. While it is null, launchOnclick
     * refuses to invite and shows the parameter error toast.
     */
    private AVRoomInfo mAVRoomInfo;//邀请的必须用全局

    /**
     * Keyed by each room member's userId, leaving out members whose status is connect-failed. It
     * stays null outside invite mode or when the room has no member list, and then only the
     * current user is locked.
     */
    private Map<String, AVChatMember> avChatMemberMap; //room的人
    /**
     * Maps jid to bean for every member loaded by getGroupInfo. queryData returns only beans found
     * here, so searches run before the group loads come back empty.
     */
    private HashMap<String, VChatSearchBean> allData = new HashMap<>();

    public VChatSearchPresenter(IVChatSearchView view) {
        mIVChatSearchView = view;
        // Both limits are read once, when the presenter is built: the video limit from
        // avChatConfig with default 9, and the audio limit from messageForwardConfig with default
        // 50.
        maxVideoInviteHuman = ConfigCenterUtil.getInt("avChatConfig", "videoChatMaxMembersCount", 9);
        maxVoiceInviteHuman = ConfigCenterUtil.getInt("messageForwardConfig", "audioChatMaxMembersCount", 50);
    }

    @Override
    public void getGroupInfo(String groupId) {
        BJniUtil.getGroupInfo(groupId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "getGroupInfo:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                // A failure, an empty result or a null parse leaves the view untouched, including
                // its progress indicator.
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    final ChatRoom room = JsonUtils.getGson().fromJson(result, ChatRoom.class);
                    if (room == null)
                        return;
                    List<ChatRoomMember> memberList = room.getMembers();
                    if (memberList == null) {
                        memberList = new ArrayList<>();
                    }
                    // Locked beans go into this list first and checkable ones are appended after
                    // them, so locked members appear on top, each part keeping the group's member
                    // order.
                    List<VChatSearchBean> vChatSearchBeen = new ArrayList<>(memberList.size());
                    List<VChatSearchBean> tempList = new ArrayList<>();
                    for (ChatRoomMember item : memberList) {
                        VChatSearchBean bean = new VChatSearchBean();
                        bean.setChatRoomMember(item);
                        // Locked entries are shown pre-checked and cannot be toggled, and
                        // getNewInvite skips them.
                        if (!isCheckable(item.getJid())) {//自己或已在房间的人不能被选中
                            bean.setCheckAble(false);
                            bean.setChecked(true);
                            vChatSearchBeen.add(bean);
                        } else {
                            bean.setCheckAble(true);
                            bean.setChecked(false);
                            tempList.add(bean);
                        }
                        // A later member with the same jid replaces the earlier entry in allData.
                        allData.put(bean.getChatRoomMember().getJid(), bean);
                    }
                    vChatSearchBeen.addAll(tempList);
                    LogUtil.d(TAG, "memberList:" + memberList);
                    final List<VChatSearchBean> finalVChatSearchBeen = vChatSearchBeen;
                    // The results are posted to the main handler so that the view calls run on the
                    // main thread rather than in the native callback.
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mIVChatSearchView.showProgress(false);
                            mIVChatSearchView.showListView(true);
                            mIVChatSearchView.setGroupMember(finalVChatSearchBeen);
                            mIVChatSearchView.updateAdapter(finalVChatSearchBeen);

                        }
                    });
                }
            }
        });
    }

    /**
     * 1.去除自己；
     * 2.去除已在房间的；
     */
    private boolean isCheckable(String userJid) {
        // Self is matched case-insensitively, e.g. "Bob@host" equals "bob@host", while the room
        // map lookup below needs the exact jid.
        if (userJid.toLowerCase().equals(CurrentPreference.getInstance().getUserId().toLowerCase())) {
            return false;
        }
        if(avChatMemberMap == null){
            return true;
        }
        return avChatMemberMap.get(userJid) == null;
    }

    @Override
    public void extraData(Intent intent) {
        // All three extras are required; if any is missing, a toast is shown and the view is asked
        // to finish.
        if (!intent.hasExtra("chat_type")
                || !intent.hasExtra("group_id")
                || !intent.hasExtra("vchat_search_type")) {
            mIVChatSearchView.showToast("参数异常", Toast.LENGTH_SHORT);
            mIVChatSearchView.finish();
        }
        // Type 0 gives the audio title, type 1 the video title, and any other value an empty
        // title.
        int type = intent.getIntExtra("chat_type", 0);
        String title = "";
        switch (type) {
            case VOICE_TYPE:
                title = "音频通话";
                break;
            case VIDEO_TYPE:
                title = "视频通话";
            default:
                break;
        }
        this.chatType = type;
        String groupId = intent.getStringExtra("group_id");
        mIVChatSearchView.setGroupIdAndTitle(type, title, groupId);
        // Only type 0 gets the audio limit and every other type gets the video limit, e.g. type 1
        // with the defaults gives 9.
        int maxInviteNumber = (type == VOICE_TYPE) ? maxVoiceInviteHuman : maxVideoInviteHuman;
        mIVChatSearchView.setMaxInviteNumber(maxInviteNumber);
        activityType = intent.getIntExtra("vchat_search_type", ACTIVITY_TYPE_INVITE);
        if (activityType == ACTIVITY_TYPE_INVITE) {
            mAVRoomInfo = (AVRoomInfo) intent.getSerializableExtra("vchat_room_info");
            if (mAVRoomInfo != null && mAVRoomInfo.getMembers() != null) {
                avChatMemberMap = new HashMap<>(mAVRoomInfo.getMembers().size());
                for (AVChatMember membert : mAVRoomInfo.getMembers()) {
                    // Members whose connection failed are left out of the map, so they become
                    // checkable and can be invited again.
                    if (membert.getStatus() != AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
                        avChatMemberMap.put(membert.getUserInfo().userId, membert);
                    }
                }
            }
        }
    }

    @Override
    public void launchOnclick(ArrayList<VChatSearchBean> vChatSearchBeen) {
        // Locked beans are checked but not checkable, so they never count as new invitees.
        final List<VChatSearchBean> newInviteList = getNewInvite(vChatSearchBeen);
        if (newInviteList.size() == 0) {
            mIVChatSearchView.showToast("新增人数为0", Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<String> userIds = new ArrayList<>();
        for (VChatSearchBean bean : newInviteList) {
            userIds.add(bean.getChatRoomMember().getJid());
        }
        // The user's own lowercased id is added only when starting a new call, because the picked
        // list never contains self.
        if (activityType == ACTIVITY_TYPE_CREATE) {// 新聊天多人
            userIds.add(CurrentPreference.getInstance().getUserId().toLowerCase());
            Log.u("BJniUtil_AVRoom", "createAVRoomGroup:  userIds:" + JsonUtils.toJsonString(userIds) + " groupId:" + mIVChatSearchView.getGroupId()
                    + " mediaType:" + String.valueOf(chatType));
            mIVChatSearchView.goToVChatActivity(userIds, mIVChatSearchView.getGroupId(), chatType);
            mIVChatSearchView.finish();
        }
        if (activityType == ACTIVITY_TYPE_INVITE) {
            if (mAVRoomInfo == null) {
                mIVChatSearchView.showToast("参数异常", Toast.LENGTH_SHORT);
                return;
            }
            Log.u("BJniUtil_AVRoom", "inviteOtherToAVRoom:  useriD:" + JsonUtils.toJsonString(userIds) + " roomid:" + mIVChatSearchView.getGroupId());
            // The jid list is sent as a JSON string. On a zero errCode the screen closes;
            // otherwise a toast is shown and the screen stays open with its selection.
            BJniUtil.inviteOtherToAVRoom(mAVRoomInfo.getAvRoomId(), JsonUtils.toJsonString(userIds), false, 0, new IRequestCallback() {
                @Override
                public void handleCallback(String result, final int errCode, String errMsg) {
                    Log.u("BJniUtil_AVRoom", "inviteOtherToAVRoom-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode != 0) {
                                mIVChatSearchView.showToast("创建失败", Toast.LENGTH_SHORT);

                            } else {
                                mIVChatSearchView.finish();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public List<VChatSearchBean> getNewInvite(List<VChatSearchBean> vChatSearchBeen) {
        // Keeps only beans that are both checkable and checked: e.g. [self (locked, checked), A
        // (checked), B (unchecked)] gives [A].
        List<VChatSearchBean> newInviteList = new ArrayList<>();
        for (VChatSearchBean bean : vChatSearchBeen) {
            if (bean.isCheckAble() && bean.isChecked()) {
                newInviteList.add(bean);
            }
        }
        return newInviteList;
    }

    @Override
    public void queryData(final String queryText) {
        // Results arrive asynchronously, so each reply is checked below against the query that
        // produced it.
        BJniUtil.searchGroupMember(mIVChatSearchView.getGroupId(), queryText, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "searchGroupMember result:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    final SearchGroupMemberResult groupMemberResult = JsonUtils.getGson().fromJson(result, SearchGroupMemberResult.class);
                    LogUtil.d(TAG, "searchGroupMember groupMemberResult:" + groupMemberResult);
                    if (groupMemberResult == null) {
                        return;
                    }
                    // A reply whose keyword differs from the trimmed query is dropped. The
                    // comparison is exact and case-sensitive.
                    if (!queryText.trim().equals(groupMemberResult.keyword)) {
                        return;
                    }
                    List<ChatRoomMember> members = groupMemberResult.members;
                    final List<VChatSearchBean> data = new ArrayList<>();
                    // Members missing from allData are left out. The beans used here are the same
                    // objects the full list holds, so toggling one in a search result also changes
                    // it in the full list.
                    for (ChatRoomMember member : members) {
                        if (allData.containsKey(member.getJid())) {
                            data.add(allData.get(member.getJid()));
                        }
                    }
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                    // num counts the unchecked beans, and select-all is shown as checked only when
                    // there are results and none of them is unchecked. For example, 3 results that
                    // are all checked give true, and 0 results give false; because locked beans
                    // are checked, a result made only of locked members also gives true.
                    int num = 0;
                    for (VChatSearchBean bean : data) {
                        if (!bean.isChecked()) {
                            num++;
                        }
                    }
                    if (data.size() == 0)
                        mIVChatSearchView.setAllCheckStatus(false);
                    else if (num == 0)
                        mIVChatSearchView.setAllCheckStatus(true);
                    else
                        mIVChatSearchView.setAllCheckStatus(false);
                    mIVChatSearchView.updateAdapter(data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getActivityType() {
        return activityType;
    }


    @Override
    public List<VChatSearchBean> sortForShow(List<VChatSearchBean> list) {
        // 已在房间的成员排在上面，其余按jid排序
        if(avChatMemberMap != null){
            Collections.sort(list, new Comparator<VChatSearchBean>() {
                @Override
                public int compare(VChatSearchBean lhs, VChatSearchBean rhs) {
                    AVChatMember left = avChatMemberMap.get(lhs.getChatRoomMember().getJid());
                    AVChatMember right = avChatMemberMap.get(rhs.getChatRoomMember().getJid());
                    if (left != null && right == null) {
                        return -1;
                    } else if (left == null && right != null) {
                        return 1;
                    } else {
                        return lhs.getChatRoomMember().getJid().compareTo(rhs.getChatRoomMember().getJid());
                    }
                }
            });
        }
        return list;
    }

    /**
     * Parses a room description from JSON. If parsing throws, it logs the error and returns null.
     */
    private AVRoomInfo getAVRoomInfo(String result) {
        AVRoomInfo roomInfo = null;
        try {
            roomInfo = JsonUtils.getGson().fromJson(result, AVRoomInfo.class);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return roomInfo;
    }
}
