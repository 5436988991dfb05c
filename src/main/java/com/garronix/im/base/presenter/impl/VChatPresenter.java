/*
 * Presenter for an audio/video call screen that turns the launching Intent into one flow: resuming
 * from background, creating a single or group room, joining a group room, or showing an incoming
 * invite. Requests go through BJniUtil, whose callbacks return room JSON that is parsed into
 * AVRoomInfo and stored in the TRTCManger singleton. A user signature is then fetched, and the
 * view is told to enter the room on the main handler. The class also receives TRTC engine
 * callbacks as delegation and room events as listener and forwards them to IVChatView. Room info,
 * conversation id and the invite flag live in TRTCManger; the 30 s tip and 60 s auto-hangup
 * runnables sit on the main handler until quit or release removes them.
 */
package com.garronix.im.base.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.config.TRTCGetUserIDAndUserSig;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.presenter.IVChatPresenter;
import com.garronix.im.base.presenter.views.IVChatView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.transit.IVChatEventListener;
import com.garronix.im.base.trtc.TRTCListenerDelegation;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.trtc.TRTCCloudDef;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with TRTCManger twice: as delegation through setDelegation, and as event listener in
 * onCreate. release undoes both, so onCreate and release should be called as a pair.
 */
public class VChatPresenter implements IVChatPresenter, TRTCListenerDelegation, IVChatEventListener {
    
    private static final String TAG = "VChatPresenter";
    /**
     * Every callback and runnable below dereferences the view, so it must be non-null for the
     * presenter's whole life.
     */
    private IVChatView mIVChatView;
    /**
     * Set the first time processExtraData starts the outgoing ringtone and never reset here. A
     * single-room creation runs processExtraData twice (once with the provisional room, again
     * after the server reply), and this flag keeps the second pass from restarting the ringtone.
     */
    private boolean isRingTonePlaying = false;
    private TRTCGetUserIDAndUserSig mTRTCGetUserIDAndUserSig;
    /**
     * Shared guard for joinRoom and processExtraData, so the view's initTRTCManger runs at most
     * once per presenter, whichever path comes first.
     */
    private boolean hasInitTrtcManager = false;
    
    /**
     * 显示不在身边提示
     */
    private Runnable mShowTipsRunnable = new Runnable() {
        // Scheduled 30 s after a single call is created; it only shows the hint if the view still
        // allows tips, for example while the call is unanswered.
        @Override
        public void run() {
            if (mIVChatView.canShowTipAndAutoQuit()) {
                mIVChatView.showToast("对方手机可能不在身边，建议稍后再尝试");
            }
        }
    };
    
    /**
     * 自动挂掉电话.
     */
    private Runnable mAutoCloseRunnable = new Runnable() {
        // Scheduled 60 s after a single call is created; when allowed, it shows a toast and quits
        // the room, and quitRoom in turn removes both pending runnables.
        @Override
        public void run() {
            if (mIVChatView.canShowTipAndAutoQuit()) {
                mIVChatView.showToast("对方无应答");
                quitRoom();
            }
        }
    };
    
    public VChatPresenter(IVChatView iVChatView) {
        mIVChatView = iVChatView;
        // The signature helper is built from the application context, so it does not hold the
        // activity.
        mTRTCGetUserIDAndUserSig = new TRTCGetUserIDAndUserSig(ApplicationUtil.getApplication());
    }
    
    /***
     * 处理 EXTRA_DATA 中的字段数据
     */
    @Override
    public void extraData(Intent intent) {
        // A relaunch from background takes priority over every other extra; the return stops the
        // relaunch from creating or joining a second room.
        if (intent.hasExtra("vchat_is_inbackgroud")) {
            AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
            if (avRoomInfo != null) {
                mIVChatView.fromBackgroud(avRoomInfo);
            } else {
                //房间信息丢失，从启动页重新打开应用
                AppUtils.clearTaskAndStartSplashActivity(
                        ApplicationUtil.getContext());
            }
            return;
        }
        
        //创建房间
        if (intent.hasExtra("vchat_room_is_single")) {
            // Only a true value starts the single flow with its timers; false means a group room,
            // which schedules no tip or auto-hangup.
            boolean isSingleCreate = intent.getBooleanExtra("vchat_room_is_single", true);
            if (isSingleCreate) {
                //创建单聊房间
                delayShowOtherBusyToast(30 * 1000);
                // The timers are posted before the create request, so 30 s and 60 s are counted
                // from the moment the call starts, not from the server reply.
                postDelayCloseChat(60 * 1000);
                createSingleRoom(intent);
            } else {
                //创建群聊房间
                createGroupRoom(intent);
            }
        } else if (intent.hasExtra("vchat_group_is_join") && intent.hasExtra("vchat_group_conversaton")) {
            //加入群聊房间
            String groupJson = intent.getStringExtra("vchat_group_is_join");
            String conversationToId = intent.getStringExtra("vchat_group_conversaton");
            // The conversation id is passed along because joinRoom writes it onto the room the
            // server returns.
            joinRoom(groupJson, conversationToId);
        } else {
            //来电或上次没有销毁
            processExtraData(intent, false);
        }
    }
    
    
    /**
     * Join flow: the view is initialised at once with whatever room is stored, then joinAVRoom is
     * sent. On success the reply is stored with the caller's conversation id, a join metric is
     * counted, a user signature is fetched, and only then, on the main handler, the timer starts
     * and the view enters the room.
     */
    private void joinRoom(String groupJson, String conversionToId) {
        if (!hasInitTrtcManager) {
            mIVChatView.initTRTCManger();
            hasInitTrtcManager = true;
        }
        mIVChatView.initChatRoom(TRTCManger.getInstance().getAVRoomInfo(), false);
        
        BJniUtil.joinAVRoom(groupJson, true, 60, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.u("BJniUtil_AVRoom", "joinAVRoom-callback:result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                
                // A request fails only when it has a non-zero code and an empty result. For
                // example, errCode 5 with a JSON body still goes on to parsing, and errCode 0 with
                // an empty body reaches the null check below.
                if (0 != errCode && TextUtils.isEmpty(result)) {
                    TRTCManger.getInstance().quitRoomShowToast(errMsg);
                    return;
                }
                
                final AVRoomInfo roomInfo = JsonUtils.getGson().fromJson(result, AVRoomInfo.class);
                // Gson returns null for empty input, so an empty successful result ends here with
                // the generic data error.
                if (roomInfo == null) {
                    TRTCManger.getInstance().quitRoomShowToast("数据异常");
                    return;
                }
                // The conversation id from the Intent replaces whatever the parsed room carries
                // before the room is stored.
                roomInfo.setConversationToId(conversionToId);
                TRTCManger.getInstance().setAVRoomInfo(roomInfo);
                // Metric errors are swallowed, so a failure in reporting cannot abort the join.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "join");
                    WmonitorUtils.counter("com.sharp.btalk.avroom.wmonitor", 1d, jsonObject, null);
                } catch (Exception e) {
                
                }
                //获取UserSig
                mTRTCGetUserIDAndUserSig.getUserSigFromServer(new TRTCGetUserIDAndUserSig.IGetUserSigListener() {
                    @Override
                    public void onComplete(final String userSig, String errMsg, int errCode) {
                        // Without a signature the room cannot be entered, so the call is torn down
                        // with the server's message.
                        if (0 != errCode) {
                            TRTCManger.getInstance().quitRoomShowToast(errMsg);
                            return;
                        }
                        // All view work after the signature is posted to the main handler.
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                startTime();
                                // Marked as entered before the view enters, so TRTCManger sees the
                                // group as joined by the time engine callbacks arrive.
                                TRTCManger.getInstance().setGroupHasEnter(true);
                                mIVChatView.initChatRoom(roomInfo, false);
                                mIVChatView.enterVChatRoom(userSig, roomInfo);
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * 创建单人房间.
     */
    private void createSingleRoom(final Intent intent) {
        // Creates a single call. The request returns a conversation id at once, and a locally
        // built provisional room is stored so the outgoing UI can show before the server replies.
        // The callback then replaces it with the real room and re-runs extraData.
        final String conversionId = intent.getStringExtra("vchat_single_to_id");
        final int avMediaType = intent.getIntExtra("vchat_media_type", 0);
        
        // A room already stored, for example when the screen is reopened during a call, is shown
        // instead of being created again.
        if (TRTCManger.getInstance().getAVRoomInfo() != null) {
            processExtraData(intent, false);
            return;
        }
        String conversation = BJniUtil.createAVRoomSingle(conversionId, avMediaType, true, 60, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.u("BJniUtil_AVRoom", "createAVRoomSingle-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                // Same failure rule as in joinRoom: a non-zero code fails only when the result is
                // empty.
                if (0 != errCode && TextUtils.isEmpty(result)) {
                    TRTCManger.getInstance().quitRoomShowToast(errMsg);
                    return;
                }
                try {
                    AVRoomInfo info = JsonUtils.getGson().fromJson(result, AVRoomInfo.class);
                    if (info == null) {
                        TRTCManger.getInstance().quitRoomShowToast("数据异常");
                        return;
                    }
                    // The server's room replaces the provisional one, giving later quitRoom calls
                    // a real room id to quit by.
                    TRTCManger.getInstance().setAVRoomInfo(info);
                    // Without removing this extra, the re-posted extraData would take the creation
                    // branch again and reschedule the 30 s and 60 s timers; with it removed, the
                    // flow falls through to processExtraData(intent, false).
                    intent.removeExtra("vchat_room_is_single");
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            extraData(intent);
                        }
                    });
                    uploadWmonitor("createRoom", info);
                    // The creation time is taken on the server's success, not when the request was
                    // sent.
                    mIVChatView.setCreateSuccTime(System.currentTimeMillis());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        // The conversation id is stored before the provisional room, so quitRoom can fall back to
        // it while the room id is still empty.
        TRTCManger.getInstance().setConversationToId(conversation);
        TRTCManger.getInstance().setAVRoomInfo(createInitialSingleRoomInfo(conversionId, avMediaType));
        processExtraData(intent, true);
    }
    
    /**
     * Group counterpart of createSingleRoom, with two differences. The whole callback runs on the
     * main handler, and any non-zero errCode aborts, even if a result came back.
     */
    private void createGroupRoom(final Intent intent) {
        final ArrayList<String> membersList = intent.getStringArrayListExtra("group_member");
        final String groupID = intent.getStringExtra("group_id");
        final int avMediaType = intent.getIntExtra("vchat_media_type", 0);
        
        // The member ids from the Intent are sent as a JSON array; the same list seeds the
        // provisional room below, so it must not be null.
        String conversation = BJniUtil.createAVRoomGroup(JsonUtils.toJsonString(membersList), groupID, avMediaType, true, 60, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.u("BJniUtil_AVRoom", "createAVRoomGroup-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                        if (0 != errCode) {
                            TRTCManger.getInstance().quitRoomShowToast(errMsg);
                            return;
                        }
                        // Parsing goes through getAVRoomInfo, so malformed JSON gives null and the
                        // data-error toast instead of an exception.
                        AVRoomInfo info = getAVRoomInfo(result);
                        if (info == null) {
                            TRTCManger.getInstance().quitRoomShowToast("数据异常");
                            return;
                        }
                        TRTCManger.getInstance().setAVRoomInfo(info);
                        // Runs only after the real room is stored, because it reads members from
                        // TRTCManger.
                        checkQuitPersonByCreate();
                        // Removes the same flag the single flow uses, so the re-posted extraData
                        // reaches processExtraData rather than createGroupRoom.
                        intent.removeExtra("vchat_room_is_single");
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                extraData(intent);
                            }
                        });
                        uploadWmonitor("createRoom", info);
                        mIVChatView.setCreateSuccTime(System.currentTimeMillis());
                    }
                });
            }
        });
        TRTCManger.getInstance().setConversationToId(conversation);
        // The group id doubles as the provisional room's conversation id, and the room id "0"
        // marks it as not yet created on the server.
        TRTCManger.getInstance().setAVRoomInfo(createInitialGroupRoomInfo(avMediaType, groupID, membersList));
        processExtraData(intent, true);
    }
    
    /**
     * Collects every member whose status is Connect_Failed into one toast. Two failed members a
     * and b with reasons r1 and r2 give "a:r1\nb:r2"; no failures means no toast.
     */
    private void checkQuitPersonByCreate() {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo != null) {
            List<AVChatMember> members = avRoomInfo.getMembers();
            final StringBuilder sb = new StringBuilder();
            for (AVChatMember member : members) {
                if (member.getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(member.getUserInfo().userId);
                    sb.append(":");
                    sb.append(member.getQuitReason());
                }
            }
            if (sb.length() > 0) {
                // The toast is posted, so it is shown on the main handler even when this runs
                // elsewhere.
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mIVChatView.showToast(sb.toString());
                    }
                });
            }
        }
    }
    
    /**
     * Common gate for calls that are shown but not yet entered. It finishes the screen if no room
     * is stored or the invite flag is missing. Otherwise it shows either the incoming-invite view
     * or the in-call view; isCreateChat tells the view whether this is the provisional pass of a
     * new call.
     */
    private void processExtraData(Intent intent, boolean isCreateChat) {
        if (TRTCManger.getInstance().getAVRoomInfo() == null) {
            mIVChatView.finish();
            return;
        }
        if (!intent.hasExtra("vchat_is_INVITE")) {
            mIVChatView.showToast("参数不足");
            mIVChatView.finish();
            return;
        }
        
        // Same once-only guard as joinRoom, so whichever path runs first sets up the TRTC manager.
        if (!hasInitTrtcManager) {
            mIVChatView.initTRTCManger();
            hasInitTrtcManager = true;
        }
        
        boolean isInvite = intent.getBooleanExtra("vchat_is_INVITE", true);
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        //接听或电话
        if (isInvite) {
            // The invite flag is kept in TRTCManger, so isInvite reads it back from there.
            setInvite(true);
            mIVChatView.setInviteView(avRoomInfo);
        } else {
            //进入聊天房间
            mIVChatView.initChatRoom(avRoomInfo, isCreateChat);
            // Only single calls ring back and hide the bottom bar while waiting; group rooms skip
            // both.
            if (avRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Single.getType()) {
                if (!isRingTonePlaying) {
                    // Rings for 30 s, the same span as the not-nearby tip delay.
                    TRTCManger.getInstance().startRingtone("call", 30 * 1000);
                    isRingTonePlaying = true;
                }
                mIVChatView.hideBottomView(avRoomInfo);
            }
        }
    }
    
    /**
     * 拒绝加入
     */
    @Override
    public void rejectAVRoom(final String roomId) {
        // Ringing and vibration stop before the request is sent. The callback only logs and counts
        // a reject metric, whatever errCode is.
        Log.u("BJniUtil_AVRoom", "rejectAVRoom:  roomId:" + roomId);
        TRTCManger.getInstance().stopRingtone();
        TRTCManger.getInstance().stopVibrator();
        BJniUtil.rejectAVRoom(roomId, false, 0, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.u("BJniUtil_AVRoom", "rejectAVRoom-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                uploadWmonitor("reject");
            }
        });
    }
    
    /**
     * 同意加入房间.
     */
    @Override
    public void agreeAVRoom(final String roomId) {
        enterAVRoom(roomId);
    }
    
    /**
     * Accepts an invite. Unlike joinRoom, a request error only shows the message and leaves the
     * screen open. On success the flow fetches a signature before storing the room and entering it
     * on the main handler.
     */
    private void enterAVRoom(final String roomId) {
        Log.u("BJniUtil_AVRoom", "enterAVRoom: roomId:" + roomId);
        TRTCManger.getInstance().stopRingtone();
        TRTCManger.getInstance().stopVibrator();
        BJniUtil.enterAVRoom(roomId, false, 0, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.u("BJniUtil_AVRoom", "enterAVRoom-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                if (0 != errCode) {
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mIVChatView.showToast(errMsg);
                        }
                    });
                    return;
                }
                final AVRoomInfo avRoomInfo = getAVRoomInfo(result);
                if (avRoomInfo == null) {
                    TRTCManger.getInstance().quitRoomShowToast("数据异常");
                    return;
                }
                // Counted once the room parses, before the signature request, so an enter metric
                // can exist for a call that later fails on the signature.
                uploadWmonitor("enter");
                //获取UserSig
                mTRTCGetUserIDAndUserSig.getUserSigFromServer(new TRTCGetUserIDAndUserSig.IGetUserSigListener() {
                    @Override
                    public void onComplete(final String userSig, String errMsg, int errCode) {
                        if (0 != errCode) {
                            TRTCManger.getInstance().quitRoomShowToast(errMsg);
                            return;
                        }
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                startTime();
                                TRTCManger.getInstance().setGroupHasEnter(true);
                                // The room is stored before the view is initialised, so engine
                                // callbacks such as onEnterRoom find it in TRTCManger.
                                TRTCManger.getInstance().setAVRoomInfo(avRoomInfo);
                                mIVChatView.initChatRoom(avRoomInfo, false);
                                mIVChatView.enterVChatRoom(userSig, avRoomInfo);
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * 结束通话并关闭页面.
     */
    @Override
    public void quitRoomByOther() {
        // Purely local teardown for when the other side ends the call: no quit request is sent,
        // only media, timers and the screen are closed.
        TRTCManger.getInstance().stopRingtone();
        TRTCManger.getInstance().stopVibrator();
        removeTipsAndAutoCloseTask();
        mIVChatView.finish();
    }
    
    /**
     * 退出房间.
     */
    @Override
    public void quitRoom() {
        // Picks how to leave. A real room id (non-empty and not "0") quits by id; otherwise a
        // stored conversation id quits by conversation; with neither, the screen just closes. For
        // example, the provisional group room with id "0" and a conversation id takes the second
        // branch. The first two branches do not finish the view here.
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        String conversationToId = TRTCManger.getInstance().getConversationToId();
        if (avRoomInfo != null && !TextUtils.isEmpty(avRoomInfo.getAvRoomId()) && !avRoomInfo.getAvRoomId().equals("0")) {
            String roomId = avRoomInfo.getAvRoomId();
            Log.u("BJniUtil_AVRoom", "quitAVRoom  roomId:" + roomId);
            //调用后不等待结果回调
            BJniUtil.quitAVRoom(roomId, true, 30, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.u("BJniUtil_AVRoom", "quitAVRoom-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                }
            });
            //关闭定时器和回调
            removeTipsAndAutoCloseTask();
        } else if (!TextUtils.isEmpty(conversationToId)) {
            Log.u("BJniUtil_AVRoom", "quitAVRoom  Conversation:" + conversationToId);
            BJniUtil.quitAVRoomByConversationToId(conversationToId, true, 30, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.u("BJniUtil_AVRoom", "quitAVRoomByConversationToId-callback: result:" + result + " errCode:" + errCode + " errMsg:" + errMsg);
                }
            });
            //关闭定时器和回调
            removeTipsAndAutoCloseTask();
        } else {
            mIVChatView.finish();
        }
        
    }
    
    
    /**
     * 其他人退出
     */
    @Override
    public void otherQuit(String roomId, String otherIds) {
        // Removes each member whose id appears in the JSON array otherIds, then refreshes the
        // view. Bad JSON or a missing room throws and is only logged, so no refresh happens.
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        try {
            List<String> list = (List<String>) JsonUtils.getGson().fromJson(otherIds, new TypeToken<List<String>>() {
            }.getType());
            for (String id : list) {
                // An id with no matching member yields null, which is passed to remove.
                AVChatMember user = getMemberById(id, avRoomInfo.getMembers());
                avRoomInfo.getMembers().remove(user);
            }
            mIVChatView.refreshContent(avRoomInfo);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        
    }
    
    @Override
    public void otherTalk(AVRoomInfo avRoomInfo) {
        //仅处理群聊
        if (avRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Group.getType()) {
            mIVChatView.refreshActionBar(avRoomInfo);
            mIVChatView.refreshContent(avRoomInfo);
        }
    }
    
    
    @Override
    public void otherConnect(AVRoomInfo avRoomInfo) {
        // In a single call, a connect means the peer answered: the call timer starts and the
        // ringback stops.
        if (avRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Single.getType()) {
            startTime();
            TRTCManger.getInstance().stopRingtone();
            mIVChatView.refreshContent(avRoomInfo);
        }
        
        // Group connects only refresh the member list; the timer is not started here.
        if (avRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Group.getType()) {
            mIVChatView.refreshContent(avRoomInfo);
        }
        
    }
    
    @Override
    public void initTRTCManager() {
        // Passes this presenter to TRTCManger.init together with the application context.
        TRTCManger.getInstance().init(this, ApplicationUtil.getContext());
    }
    
    @Override
    public void setDelegation() {
        TRTCManger.getInstance().setDelegation(this);
    }
    
    /**
     * The tip and auto-hangup runnables are removed only when no room is stored; while a room
     * exists they stay posted after the screen is released.
     */
    @Override
    public void release() {
        if (TRTCManger.getInstance().getAVRoomInfo() == null) {
            removeTipsAndAutoCloseTask();
        }
        TRTCManger.getInstance().removeIVChatEventListener(this);
        TRTCManger.getInstance().stopProximityScreen();
        TRTCManger.getInstance().setDelegation(null);
        mIVChatView.release();
    }
    
    @Override
    public void onCreate() {
        TRTCManger.getInstance().startProximityScreen();
        TRTCManger.getInstance().addIVChatEventListener(this);
    }
    
    @Override
    public AVRoomInfo getRoomInfo() {
        return TRTCManger.getInstance().getAVRoomInfo();
    }
    
    @Override
    public boolean isCanShowTipAndAutoQuit() {
        return TRTCManger.getInstance().isCanShowTipAndAutoQuit();
    }
    
    @Override
    public void setCreateSuccTime(long time) {
        TRTCManger.getInstance().setCreateSuccTime(time);
    }
    
    @Override
    public void enterRoom(String userId, Integer roomId, String userSig) {
        TRTCManger.getInstance().enterRoom(userId, roomId, userSig);
    }
    
    @Override
    public void startSuspendService() {
        TRTCManger.getInstance().startSuspendService();
    }
    
    @Override
    public void switchCamera(boolean frontCamera) {
        TRTCManger.getInstance().switchCamera(frontCamera);
    }
    
    @Override
    public void muteLocalVideo(boolean mute) {
        TRTCManger.getInstance().muteLocalVideo(mute);
    }
    
    @Override
    public void setAudioRoute(int ocToCppRoute) {
        TRTCManger.getInstance().setAudioRoute(ocToCppRoute);
    }
    
    @Override
    public void muteLocalAudio(boolean mute) {
        TRTCManger.getInstance().muteLocalAudio(mute);
    }
    
    @Override
    public void setInvite(boolean invite) {
        TRTCManger.getInstance().setInvite(invite);
    }
    
    @Override
    public void stopSuspendService() {
        TRTCManger.getInstance().stopSuspendService();
    }
    
    @Override
    public boolean isInvite() {
        return TRTCManger.getInstance().isInvite();
    }
    
    /**
     * Vibration and ringtone both run for 30 s.
     */
    @Override
    public void startRingtoneAndVibrator() {
        TRTCManger.getInstance().startVibrator(30 * 1000);
        TRTCManger.getInstance().startRingtone("call", 30 * 1000);
    }
    
    /**
     * Returns null both for malformed JSON and, through Gson, for an empty string; callers treat
     * either as a data error.
     */
    private AVRoomInfo getAVRoomInfo(String jsonStr) {
        try {
            return JsonUtils.getGson().fromJson(jsonStr, AVRoomInfo.class);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }
    
    /**
     * Linear search by userId that returns the first match, or null when none matches.
     */
    private AVChatMember getMemberById(String uid, List<AVChatMember> list) {
        for (AVChatMember item : list) {
            if (item.getUserInfo().userId.equals(uid)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Provisional single room: empty room id, with two members, the current user (lower-cased)
     * first and then the peer. The empty id makes quitRoom fall back to the conversation id.
     */
    private AVRoomInfo createInitialSingleRoomInfo(String conversationId, int mediaType) {
        AVRoomInfo avRoomInfo = new AVRoomInfo();
        avRoomInfo.setAvRoomChatType(AVChatType.AVChatType_Single.getType());
        avRoomInfo.setAvRoomMediaType(mediaType);
        avRoomInfo.setAvRoomId("");
        avRoomInfo.setConversationToId(conversationId);
        List<AVChatMember> members = new ArrayList<>();
        AVChatMember self = createMemberByLocal(CurrentPreference.getInstance().getUserId().toLowerCase());
        members.add(self);
        AVChatMember other = createMemberByLocal(conversationId);
        members.add(other);
        avRoomInfo.setMembers(members);
        return avRoomInfo;
    }
    
    /**
     * Provisional group room: room id "0", with one member per id in users. The current user is
     * only included if the list contains them, and users must be non-null.
     */
    private AVRoomInfo createInitialGroupRoomInfo(int mediaType, String conversationId, ArrayList<String> users) {
        AVRoomInfo avRoomInfo = new AVRoomInfo();
        avRoomInfo.setAvRoomChatType(AVChatType.AVChatType_Group.getType());
        avRoomInfo.setAvRoomMediaType(mediaType);
        avRoomInfo.setAvRoomId("0");
        avRoomInfo.setConversationToId(conversationId);
        List<AVChatMember> members = new ArrayList<>();
        for (String user : users) {
            members.add(createMemberByLocal(user));
        }
        avRoomInfo.setMembers(members);
        return avRoomInfo;
    }
    
    /**
     * Builds a member from local caches only: name and avatar are looked up by uid, and the
     * inviter is always the lower-cased current user. Status and quit reason are left at their
     * defaults.
     */
    private AVChatMember createMemberByLocal(String uid) {
        AVChatMember member = new AVChatMember();
        UserInfo userInfo = new UserInfo();
        userInfo.userId = uid;
        userInfo.name = InternDatas.getName(userInfo.userId);
        userInfo.avatar = InternDatas.uidToAvatar.get(userInfo.userId);
        member.setUserInfo(userInfo);
        member.setInviter(CurrentPreference.getInstance().getUserId().toLowerCase());
        return member;
    }
    
    /**
     * 延迟显示对方可能不在身边的提示.
     */
    private void delayShowOtherBusyToast(long delayMillis) {
        HandlerProvider.getMainHandler().postDelayed(mShowTipsRunnable, delayMillis);
    }
    
    /**
     * 自动挂掉电话.
     */
    private void postDelayCloseChat(long delayMillis) {
        HandlerProvider.getMainHandler().postDelayed(mAutoCloseRunnable, delayMillis);
    }
    
    /**
     * 移除提示和自动挂断任务
     */
    private void removeTipsAndAutoCloseTask() {
        HandlerProvider.getMainHandler().removeCallbacks(mShowTipsRunnable);
        HandlerProvider.getMainHandler().removeCallbacks(mAutoCloseRunnable);
    }
    
    
    /**
     * Shorthand that counts a metric with just an action and no room details.
     */
    private void uploadWmonitor(String action) {
        uploadWmonitor(action, null);
    }
    
    /**
     * Counts one event under a fixed metric key. The action is omitted when empty, and room and
     * media type are added only when a room is given.
     */
    private void uploadWmonitor(String action, AVRoomInfo info) {
        JSONObject scene = new JSONObject();
        try {
            if (!TextUtils.isEmpty(action)) {
                scene.put("action", action);
            }
            if (info != null) {
                scene.put("roomType", info.getAvRoomChatType());
                scene.put("mediaType", info.getAvRoomMediaType());
            }
            WmonitorUtils.counter("com.sharp.btalk.avroom.wmonitor", 1d, scene, null);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        // Shows the engine error first. With no room it only finishes; otherwise it broadcasts a
        // quit event carrying the room id before quitting through quitRoom.
        mIVChatView.showToast(errorMsg);
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        EventBus.getDefault().post(new EventBusEvent.AVChatQuitEvent(avRoomInfo.getAvRoomId()));
        quitRoom();
    }
    
    @Override
    public void onEnterRoom(long result) {
        // The result value is not read; every entry shows the local user's video.
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        mIVChatView.setVideoView(avRoomInfo, curUid(), true);
    }
    
    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        // Engine ids carry a prefix and suffix around the uid, so they are trimmed before the view
        // looks the member up.
        String realUid = getRealUid(userId);
        mIVChatView.setVideoView(avRoomInfo, realUid, available);
    }
    
    /**
     * Returns the second-to-last underscore-separated part: "x_u123_1" gives "u123", and "a_b_c_d"
     * gives "c". The id must contain at least one underscore.
     */
    private String getRealUid(String userId) {
        String[] split = userId.split("_");
        return split[split.length - 2];//string_uid_type
    }
    
    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        String realUid = getRealUid(userId);
        mIVChatView.setAudioView(avRoomInfo, realUid, available);
    }
    
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Volume data is passed through unchanged, with no room check.
        mIVChatView.setVoiceVolume(userVolumes, totalVolume);
    }
    
    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        String realUid = getRealUid(userId);
        mIVChatView.setScreenShareView(avRoomInfo, realUid, available);
    }
    
    /**
     * No action is taken for these engine callbacks; the view is updated only through the
     * availability callbacks above and the room events below.
     */
    @Override
    public void onExitRoom(int reason) {
    
    }
    
    @Override
    public void onRemoteUserEnterRoom(String userId) {
    
    }
    
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
    
    }
    
    @Override
    public void onUserEnter(String uid) {
    }
    
    @Override
    public void onUserExit(String uid, int reason) {
    }
    
    /**
     * Both overloads close the screen locally, and the participant id is ignored.
     */
    @Override
    public void quitRoomEvent(String participantId) {
        quitRoomByOther();
    }
    
    @Override
    public void quitRoomEvent() {
        quitRoomByOther();
    }
    
    /**
     * Refreshes the view with the event's room without storing it in TRTCManger.
     */
    @Override
    public void otherQuitEvent(AVRoomInfo avRoomInfo) {
        
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        mIVChatView.refreshContent(avRoomInfo);
    }
    
    @Override
    public void otherTalkEvent(AVRoomInfo avRoomInfo) {
        // A null room from an event finishes the screen, the same rule as the other event
        // handlers.
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        otherTalk(avRoomInfo);
    }
    
    @Override
    public void otherConnectEvent(AVRoomInfo avRoomInfo) {
        if (avRoomInfo == null) {
            mIVChatView.finish();
            return;
        }
        
        otherConnect(avRoomInfo);
    }
    
    @Override
    public void initChatRoom(AVRoomInfo info) {
        // A missing room closes the screen instead of drawing an empty room.
        if (info == null) {
            mIVChatView.finish();
            return;
        }
        mIVChatView.initChatRoom(info, false);
    }
    
    @Override
    public void startTime() {
        // Starts the manager's timer and the view's timer together, so the two stay in step.
        TRTCManger.getInstance().startTime();
        mIVChatView.startTime();
    }
    
    @Override
    public void quitRoomShowToast(String errMsg) {
        // Here this only shows the message; the quitting itself is left to the caller.
        mIVChatView.showToast(errMsg);
    }
    
    /**
     * 当前登录人uid.
     *
     * @return 当前登录人uid
     */
    private String curUid() {
        // Gives an empty string instead of null when no user id is stored, so setVideoView never
        // receives null.
        String uid = CurrentPreference.getInstance().getUserId();
        return TextUtils.isEmpty(uid) ? "" : uid;
    }
}
