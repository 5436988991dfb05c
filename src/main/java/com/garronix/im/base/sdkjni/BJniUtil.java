/*
 * Connects the app to a native IM library loaded by the static initializer. The native methods
 * take plain values or JSON strings, and most of them hand results back through an
 * IRequestCallback. The public static on* methods take notification data as strings and republish
 * it on the default EventBus. Several of them post twice: first a SDKToJSEvent with a string name
 * and a small map for the script layer, then a typed EventBusEvent for Java subscribers. The
 * *BySdk helpers pass messages through MessageUtils.updateIMMessage and serialize them with Gson
 * before calling the matching native send method. The native library has to be loaded before any
 * native method runs, and the static block does that on the first use of the class.
 */
package com.garronix.im.base.sdkjni;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.SDKLogUtil;
import com.facebook.react.common.MapBuilder;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.network.HttpDns;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.initutils.QUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BJniUtil {

    private static final String KEY_EXTRA = "extra";
    private static final String KEY_METRIC_NAME = "metricName";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_VALUE = "value";
    /**
     * Used as the log tag throughout. The audio/video room notifications append "_AVRoom" to it,
     * so their log lines can be filtered apart from the rest.
     */
    public static final String TAG = "BJniUtil";

    static {
        // Runs once, when the class is first initialized, so every native method below is bound
        // before it can be called. If loading throws UnsatisfiedLinkError, that Error propagates
        // out of class initialization and the class becomes unusable; later uses then fail with
        // NoClassDefFoundError.
        init();
    }

    private static void init() {
        // 非线上环境优先加载 sdcard 中的调试库
        if (GlobalEnv.isProduct() == false) {
            // The debug override is checked only outside production, and only at this one fixed
            // absolute path. In production builds the bundled library is always the one loaded.
            final File btalkLibFile = new File("/sdcard/libbtalk.so");
            // isFile() is true only for an existing regular file, so a missing path or a directory
            // here falls through to the bundled library.
            if (btalkLibFile.isFile()) {
                Log.i(TAG, "Load libbtalk.so from " + btalkLibFile);
                System.load(btalkLibFile.getAbsolutePath());
                // Returning here skips loadLibrary, so the debug copy is the only one loaded in
                // this process and the bundled library is not loaded on top of it.
                return;
            }
        }

        // The trace markers bracket only the bundled-library load, so trace output measures just
        // that step; the debug path above is not traced.
        QUtil.traceBegin("btalkLoadSo");
        // loadLibrary takes the bare name and the runtime maps "btalk" to libbtalk.so in the app's
        // native library directories, unlike System.load above, which needs an absolute file path.
        System.loadLibrary("btalk");
        QUtil.traceEnd();
    }

    /**
     * Like every native method here, this relies on the static initializer having loaded the
     * library first; referencing the class triggers that load before the call runs.
     */
    public static native void initSdkThreadPool(int size);

    /**
     * 初始化数据库路径
     *
     * @param path
     * @return 0 表示路径可用， 1表示路径不可用
     */
    public static native int setDBPath(String path);

    /**
     * 初始化SDK
     *
     * @param domain BundleId.
     * @param env    环境变量（1-日常，2-预发，3-线上）
     * @param token  对于server返回的TGT.
     * @param deviceId  设备Id(UDID).
     * @param businessId 供服务端识别推送消息的逻辑，连接断开自动登录依赖该参数
     */
    public static native void initSdk(String domain, int env, String token, String deviceId, String businessId);


    /**
     * 初始化心跳包配置
     *
     * @param heartBeat     心跳间隔
     * @param connectTime   链接超时时间
     * @param reconnectNum  重发次数
     * @param reconnectTime 重发间隔
     */
    public static native void initHeartBeat(int heartBeat, int connectTime, int reconnectNum, int reconnectTime);


    /**
     * 日志模块初始化
     *
     * @param logLevel 日志等级
     * @param logPath  日志路径
     */
    public static native void initLogConfig(int logLevel, String logPath);

    /**
     * 设置服务器配置 一些模块的开关
     */
    public static native boolean setServerConfigs(String configStr);

    /**
     * 获取当前用户配置
     */
    public static native String getCurUserConfig();

    /**
     * 获取数据库的userId
     */
    public static native String getUserLocalProfile();

    /**
     * 设置数据库的userId
     */
    public static native boolean setUserLocalProfile(String userId);

    /**
     * 设置当前用户Id
     */
    public static native void setGid(String gid);

    /**
     * 获取当前用户个人配置
     */
    public static native void getUserConverConfig(IRequestCallback callback);

    /**
     * 设置是否显示真实头像昵称
     */
    public static native void setUserVcardInfo(String userId, int mutsShowTrueName, IRequestCallback callback);

    /**
     * 登录im
     *
     * @param gorupheader 消息前缀，用于标识群聊。群消息以这个前缀开头
     * @param otraHeader  消息前缀，用于标识其它类型消息（警告）
     */
    public static native void login(String userId, String gorupheader, String otraHeader);


    /**
     * 登出IM服务端 调用后 SDK 不再主动连接 IM 服务端
     */
    public static native void logout(IRequestCallback imAck);

    /**
     * 切换用户
     *
     * @param userId 如果为null，只退出
     */
    public static native void switchAccount(String userId, IRequestCallback imAck);

    /**
     * 设置表现型
     *
     * @param mode 0为默认，1为忙碌，2为离开
     */
    public static native void setPresenceMode(int mode);

    /**
     * 设置mac id
     */
    public static native void setUdid(String udid);

    /**
     * 同步获取sdk的状态
     */
    public static native String getSyncedState(String syncFlag);

    public static native String getSyncedStatePDA(String syncFlag);
    /**
     * 根据用户标识，获取单个用户信息
     */
    public static native void getUserInfo(String userId, IRequestCallback imAck);

    /**
     * 根据手机号，获取用户信息
     */
    public static native void getUserMobile(String mobile, IRequestCallback imAck);

    /**
     * 根据用户标识列表，获取用户信息列表
     *
     * @param userIdList
     * @param imAck
     */
    public static native void getUsersSimpleInfo(String userIdList, IRequestCallback imAck);

    /**
     * 获取讨论组成员前n个头像的key，即文件id
     *
     * @param idlist
     * @param num
     * @param imAck
     */
    public static native void getChatAvatarList(int idlist, String num, IRequestCallback imAck);


    /**
     * 获取连接状态
     */
    public static native int getConnectState();

    /**
     * 断网时候，设置网络连接状态
     */
    public static native void setInternetConnectState(int isInternetConecttionOn);

    /**
     * 实现HTTPDNS 组件调用回调接口
     *
     * @param domain 查找的域名
     * @return 返回查找的IP地址
     */
    public static String[] getHttpDns(String domain) {
        // HttpDns.getIpListByHost declares UnknownHostException, and that is the only exception
        // handled here. The result is copied into a plain String array so the caller receives
        // simple strings instead of InetAddress objects.
        try {
            HttpDns.HttpDnsIP httpDnsIP = HttpDns.getIpListByHost(domain);
            // The array is sized to the address list, so each slot is filled by the loop below.
            // For example, a list holding two addresses yields a two-element array in the same
            // order as the list.
            String[] addresses = new String[httpDnsIP.addresses.size()];
            for (int i = 0; i < httpDnsIP.addresses.size(); i++) {
                // getHostAddress gives the literal textual IP, such as a dotted IPv4 string, with
                // no reverse lookup.
                addresses[i] = httpDnsIP.addresses.get(i).getHostAddress();
            }
            return addresses;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Reached only after the catch. On a lookup failure the caller receives a zero-length
        // array, never null, so it can check length instead of testing for null.
        return new String[0];
    }

    /**
     * 呼叫BtalkSDK
     */
    public static native String BTSdkRequest(long reqId, String method,
                                             String arg, IRequestCallback imAck);

    /**
     * 获取最近对话ID，用于scheme跳转
     *
     * @param userId 用户ID
     * @param imAck  IM ACK
     */
    public static native void getRecentConvById(String userId, IRequestCallback imAck);

    /**
     * 发送一条消息
     *
     * @param msg  发送消息内容json
     * @param ack  ack
     */
    public static native void sendMessage(String msg, IRequestCallback ack);

    /**
     * 发送聚合消息
     * @param msg
     * @param ack
     */
    public static native void mergeForwardMessage(String msg, IRequestCallback ack);

    /**
     * 发送多条消息
     *
     * @param msg
     * @param imAck
     */
    public static native void sendMessages(String msg, IRequestCallback imAck);

    /**
     * 写离线消息
     *
     * @param msgList 离线消息列表
     * @param imAck
     */
    public static native void prepareToSendMsg(String msgList, IRequestCallback imAck);

    /**
     * 拉取稍后处理的消息
     */
    public static native void fetchProcessLater(int retryCount, boolean skipFilter, IRequestCallback imAck);

    /**
     * 拉取历史消息
     *
     * @param lastMsgId 最后一条消息
     * @param count     本地拉取消息的条数
     */
    public static native void fetchHistoryMsgsByConversationId(String lastMsgId, long time, int count, boolean isMore, boolean onlyLocal, int forceRefresh, IRequestCallback imAck);

    /**
     * 删除消息
     *
     * @param lastMsgId         消息id
     * @param imAck
     */
    public static native void deleteMessageById(String lastMsgId, IRequestCallback imAck);

    /**
     * 设置入群方式
     *
     * @param convId 对话id
     * @param type   设置入群方式
     * @param callBack
     */
    public static native void setAddMembersScope(String convId, int type,IRequestCallback callBack);


    /**
     * 获取临时id
     *
     * @return
     */
    public static native String generateMsgID();

    /**
     * 清空 本地SDK，清空db，delete 文件，内存清空(可能存在数据竞争,使用注意)
     */
    public static native void shutDown();


    /**
     * 新建群
     *
     * @param groupName         群名称
     * @param groupDisc         群描述
     * @param memberList        群员列表
     * @param extInfo
     * @param callback          回调
     */
    public static native void createGroup(String groupName, String groupDisc, String memberList, String extInfo, IRequestCallback callback);

    public static native void updateGroupBasicInfo(String groupId, String basicStr, String name,int type, IRequestCallback extInfo);

    /**
     * 获取群成员列表
     *
     * @param gid
     * @param callback
     */
    public static native void getGroupMembers(String gid, IRequestCallback callback);

    /**
     * 添加群成员
     *
     * @param gid
     * @param members
     * @param callback
     */
    public static native void addMembers(String gid, String members, IRequestCallback callback);

    /**
     * 移除群成员
     *
     * @param gid
     * @param members
     * @param callback
     */
    public static native void removeMembers(String gid, String members, IRequestCallback callback);

    /**
     * 添加群管理员
     *
     * @param gid
     * @param admins
     * @param callback
     */
    public static native void addAdmins(String gid, String admins, IRequestCallback callback);

    /**
     * 移除群管理员
     *
     * @param gid
     * @param admins
     * @param callback
     */
    public static native void removeAdmins(String gid, String admins, IRequestCallback callback);

    /**
     * 解散群
     *
     * @param gid
     * @param callback
     */
    public static native void dismissGroup(String gid, IRequestCallback callback);

    /**
     * 加入群
     *
     * @param gid
     * @param callback
     */
    public static native void joinGroup(String gid, IRequestCallback callback);

    /**
     * 离开群
     *
     * @param gid
     * @param callback
     */
    public static native void leaveGroup(String gid, IRequestCallback callback);

    /**
     * 稍后处理消息
     */
    public static native void addProcessLater(String lastMsgId, boolean removed,IRequestCallback imAck);

    public static native void markResolved(String lastMsgId,IRequestCallback imAck);

    /**
     * 消息重发
     *
     * @param lastMsgId
     * @param imAck
     */
    public static native void resendMessage(String lastMsgId, IRequestCallback imAck);

    /**
     * 设置消息是否为已播放
     *
     * @param lastMsgId
     * @param imAck
     */
    public static native void setVoicePlayed(String lastMsgId, IRequestCallback imAck);

    /**
     * 设置消息是否为已读
     *
     * @param msgId
     * @param sessionId
     * @param sessionType
     * @param imAck
     */
    public static native void markMessageAsRead(String msgId, String sessionId, int sessionType, IRequestCallback imAck);

    /**
     * 根据对话批量设置已读
     *
     * @param localIdList
     * @param convType
     * @param imAck
     */
    public static native void markMsgsAsReadByConversationId(String localIdList, int convType, IRequestCallback imAck);

    /**
     * 设置会话已读/未读状态
     *
     * @param convId
     * @param read
     * @param convType
     * @param imAck
     */
    public static native void markConversationReadStatus(String convId, boolean read, int convType, IRequestCallback imAck);

    /**
     * 会话置顶
     *
     * @param convId
     * @param top
     * @param imAck
     */
    public static native void stickConversation(String convId, boolean top, IRequestCallback imAck);

    /**
     * 拒绝邀请
     *
     * @param avRoomId
     * @param isForce
     * @param transferType
     * @param imAck
     */
    public static native void rejectAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck);

    /**
     * 邀请他人音视频
     *
     * @param avRoomId
     * @param users
     * @param isForce
     * @param transferType
     * @param imAck
     */
    public static native void inviteOtherToAVRoom(String avRoomId, String users, boolean isForce, int transferType, IRequestCallback imAck);

    /**
     * 离开房间
     *
     * @param avRoomId
     * @param isForce
     * @param transferType
     * @param imAck
     */
    public static native void quitAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck);

    /**
     * 根据会话to离开房间
     *
     * @param to
     * @param isForce
     * @param transferType
     * @param imAck
     */
    public static native void quitAVRoomByConversationToId(String to, boolean isForce, int transferType, IRequestCallback imAck);

    /**
     * 拉取本地最近会话
     *
     * @param count
     * @param imAck
     */
    public static native void getRecentConv4mLocal(int count, IRequestCallback imAck);

    /**
     * 按条件获取会话
     *
     * @param filter
     * @param extra
     * @param imAck
     */
    public static native void getAllConvByFilter(int filter, String extra, IRequestCallback imAck);

    public static native void getFirstUnreadMessage(String localIdList, IRequestCallback imAck);

    /**
     * 根据条件，获取关联的消息列表
     *
     * @param conversationId 如果为空，则查询所有对话
     * @param creatTime      时间戳
     * @param batchSize      个数
     * @param type           消息类型
     * @param imAck
     */
    public static native void getAtMessages(String conversationId, long creatTime, int batchSize, int type, IRequestCallback imAck);

    /**
     * 根据条件，获取关联消息数量
     *
     * @param conversationId 如果为空，则查询所有对话
     * @param type
     * @param imAck
     */
    public static native void getAtMessagesCount(String conversationId, int type, IRequestCallback imAck);

    /**
     * 消息关键字查找
     *
     * @param conversationId
     * @param startCreateTime
     * @param batchSize
     * @param keyword
     * @param useAnd
     * @param callbackKey
     */
    public static native void getMessagesByKeyword(String conversationId, long startCreateTime, int batchSize, String keyword, int useAnd, IRequestCallback callbackKey);

    /**
     * 根据消息确定第一条At消息的index，仅限群聊
     *
     * @param conversationId
     * @param msgId
     * @param direction
     * @param imAck
     */
    public static native void getFirstAtMessage(String conversationId, String msgId, int direction, IRequestCallback imAck);

    /**
     * 获取未读消息数
     */
    public static native void getUnreadMessagesCount(String sessionId, IRequestCallback imAck);

    /**
     * 设置消息撤回
     *
     * @param sessionId
     * @param imAck
     */
    public static native void recallMessage(String sessionId, IRequestCallback imAck);

    /**
     * 获取本地群列表
     *
     * @param callback
     */
    public static native void getLocalGroups(IRequestCallback callback);

    public static native void searchLocalGroup(String keyword, IRequestCallback callback);

    public static native void getConvUnMsgNum(IRequestCallback callback);

    /**
     * 联系人查找
     *
     * @param keyword    关键字
     * @param localCall  返回本地数据的回调
     * @param remoteCall 返回线上数据的回调
     * @param ext        扩展字段
     */
    public static native void searchByKeyword(String keyword, IRequestCallback localCall, IRequestCallback remoteCall, IRequestCallback ext);

    public static native void searchServerUser(String keyword, IRequestCallback callback);

    public static native void searchServerUserV2(String keyword, IRequestCallback callback);

    /**
     * 根据群id和关键字
     *
     * @param gid
     * @param keyword
     * @param callback
     */
    public static native void searchGroupMember(String gid, String keyword, IRequestCallback callback);

    public static native void setMsgStatus(String lastMsgId, int status,IRequestCallback callback);

    public static native void searchLocalHistoryMsg(String keyword,IRequestCallback callback);

    public static native void disturbConversation(String conversationId,boolean disturb,IRequestCallback callback);

    /**
     * 获取免打扰会话id列表
     */
    public static native String getDisturbConversationsIdList();

    /**
     * 创建单聊音视频房间
     */
    public static native String createAVRoomSingle(String users, int type, boolean video, int GVLevel, IRequestCallback callback);

    /**
     * 创建群聊音视频房间
     */
    public static native String createAVRoomGroup(String group, String tupple, int type, boolean video, int GVLevel, IRequestCallback callback);

    /**
     * 进入房间
     *
     * @param avRoomId
     * @param isForce
     * @param transferType
     * @param imAck
     */
    public static native void enterAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck);

    public static native void joinAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck);


    /**
     * 验证消息id是否存在于本地DB
     *
     * @param lastMsgId
     * @param imAck
     */
    public static native void getMessageById(String lastMsgId, IRequestCallback imAck);

    public static native void getRecentSingleConv4mLocal(IRequestCallback imAck);

    /**
     * 根据查询条件查询消息列表
     *
     * @param msgType
     * @param startCreateTime
     * @param batchSize
     * @param convId
     * @param convType
     * @param callback
     */
    public static native void getMessagesByType(int msgType, long startCreateTime, int batchSize, String convId, int convType, IRequestCallback callback);

    /**
     * 获取大于一定大小的旧消息直接删除
     *
     * @param convId
     */
    public static native int ensureMessageSize(String convId);

    /**
     * 根据对话Id删除一条聊天会话
     *
     * @param convId
     */
    public static native void deleteConversation(String convId, boolean deleteAll, IRequestCallback imAck);

    /**
     * 获取本地群信息
     *
     * @param gid
     * @param imAck
     */
    public static native void getGroupInfo(String gid, IRequestCallback imAck);

    /**
     * 删除本地聊天会话信息
     *
     * @param gid
     */
    public static native void deleteMsgsByConversationId(String gid, IRequestCallback imAck);

    public static native void offlineSearchEngineInit(String gid, String searchServerUrl, String userId);

    /**
     * The callId passed here is a long, and onOfflineSearch below forwards a long callId in its
     * event. Subscribers can use that id to match results to the search that asked for them.
     */
    public static native void offlineSearch(long callId, String convId, String extra);

    public static native void offlineSearchInConversation(long callId, String convId, String extra);

    public static native void offlineSearchClick(int id, String msgId);

    /**
     * 同步状态回调
     *
     * @param callModel
     * @param kvData
     */
    public static void onSyncState(String callModel, String kvData) {

    }

    /**
     * Logs and posts the business key and the raw content string unchanged; nothing is parsed
     * here, so subscribers must decode content themselves.
     */
    public static void onSyncStateSubAccount(String businessKey, String content) {
        Log.d(TAG, String.format("businessKey:%s   stateValueList:%s", businessKey, content));
        EventBus.getDefault().post(new EventBusEvent.onSyncStateEvent(businessKey, content));
    }

    public static void saveSdkLog(int type, String category, String logStr) {
        // Delegates all three arguments unchanged to SDKLogUtil; no filtering by type or category
        // happens at this level.
        SDKLogUtil.saveSdkLog(type, category, logStr);
    }

    public static void onConnectStateChanged(int state, int errCode, String errMsg) {
        // Log.u is used here rather than Log.d, the same logger used for the audio/video room and
        // BTSdkOnCall notifications.
        Log.u(TAG, "onConnectStateChanged state=" + state + ", errcode=" + errCode + ", errmsg=" + errMsg);
        // A LoginComplete event is posted for every connection state change, not only a successful
        // login. Subscribers must read state and errCode to tell connected, disconnected and
        // failed apart.
        EventBus.getDefault().post(new EventBusEvent.LoginComplete(state, errCode, errMsg));
    }

    public static void userKickedListener(int errcode, String errMsg) {
        LogUtil.d(TAG, "userKickedListener errcode:" + errcode + ",errMsg:" + errMsg);
        // The true flag and errMsg go into ReloginEvent, but errcode is only logged, so
        // subscribers cannot branch on the numeric error.
        EventBus.getDefault().post(new EventBusEvent.ReloginEvent(true, errMsg));
    }

    public static void onAutoLoginComplete(int errcode, String errMsg){

    }

    public static void onOfflineSearch(long callId, int category, String resp) {
        // Forwards callId, category and the raw response string unchanged, with no logging, as a
        // JSOfflineSearchEvent.
        EventBus.getDefault().post(new EventBusEvent.JSOfflineSearchEvent(callId, category, resp));
    }

    public static void onUserConverConfigChanged(String priceConf) {
        // Only logs the new configuration string; no event is posted, so no subscriber learns of
        // the change through this method.
        LogUtil.d(TAG, "onUserConverConfigChanged :" + priceConf);
    }

    public static void onConversationListUpdated(String conversationList, int delIfEmpty) {
        LogUtil.d(TAG, "onConversationListUpdated");
        // Capacity 2 matches the two entries put below. The payload keys "conversations" and
        // "isAll" are the names the script-side handler of IMConversationUpdatedEvent receives.
        Map<String, Object> map = new HashMap<>(2);
        map.put("conversations", conversationList);
        // delIfEmpty is stored under "isAll" as a boxed Integer, not converted to a boolean. A
        // value of 1 therefore reaches the script side as the number 1.
        map.put("isAll", delIfEmpty);
        // The script-layer event is posted before the typed Java event, so with synchronous
        // delivery the script-side handlers run first.
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("IMConversationUpdatedEvent", map));
        // The typed event carries the same raw conversation list string and flag, so Java
        // subscribers decode the JSON on their own.
        EventBus.getDefault().post(new EventBusEvent.OnConversationListUpdate(conversationList, delIfEmpty));
    }



    public static void onUserInfoChanged(String uid, String userInfo) {
        LogUtil.d(TAG, "onUserInfoChanged id:" + uid + ",userInfo:" + userInfo);
        // MapBuilder.of builds a two-entry map from alternating keys and values. Here "userId"
        // maps to uid and "user" maps to the raw userInfo string.
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("IMUserInfoUpdatedEvent",
                MapBuilder.of("userId", uid, "user", userInfo)));
        EventBus.getDefault().post(new EventBusEvent.UserInfoEvent(uid, userInfo));
    }

    public static void onGroupPresenceChanged(String gid, String propertyList) {
        // A null property list drops the notification entirely: nothing is logged and neither
        // event is posted. A null gid is not checked and passes through.
        if (propertyList == null) {
            return;
        }
        Log.d(TAG, "onGroupPresenceChanged - groupId: " + gid + "; notifyMsg: " + propertyList);
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("IMGroupPresenceNotifyEvent",
                MapBuilder.of("groupId", gid, "noticeMsg", propertyList)));
        EventBus.getDefault().post(new EventBusEvent.onGroupPresenceChangeEvent(gid, propertyList));
    }

    public static void onGroupListChanged(String content) {
        // Null content is dropped. Unlike most handlers here, no script-layer SDKToJSEvent is
        // posted for group list changes, only the typed event.
        if (content == null) {
            return;
        }
        EventBus.getDefault().post(new EventBusEvent.onGroupsChangeEvent(content));
    }

    public static void onGroupInfoChanged(String gid, String groupInfo) {
        LogUtil.d(TAG, "onGroupInfoChanged id:" + gid + ",goupInfo:" + groupInfo);
        // Same two-event pattern as onUserInfoChanged, with the payload keys "groupId" and
        // "group".
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("IMGroupInfoUpdatedEvent",
                MapBuilder.of("groupId", gid, "group", groupInfo)));
        EventBus.getDefault().post(new EventBusEvent.GroupInfoEvent(gid, groupInfo));
    }

    public static void sendMessageBySdk(IMMessage msg, IRequestCallback imAck) {
        // The message passed in is put into sendingLine under msg.getId() before anything else
        // happens, so it is already registered when the native send starts. The entry holds the
        // object passed in, not the object returned by updateIMMessage.
        InternDatas.sendingLine.put(msg.getId(), msg);
        final IMMessage target = MessageUtils.updateIMMessage(msg);
        // The JSON sent to the native side is built from the object that updateIMMessage returned,
        // not from msg directly.
        final String jsonMsg = JsonUtils.getGson().toJson(target);
        LogUtil.d(TAG, "sendMessageBySdk jsonMsg:" + jsonMsg);
        sendMessage(jsonMsg, imAck);
    }

    public static void sendMessagesBySdk(List<IMMessage> messages,IRequestCallback imAck) {
        // Each message is registered in sendingLine under its own id before serialization, the
        // same as in the single-message path.
        for (IMMessage msg : messages) {
            InternDatas.sendingLine.put(msg.getId(), msg);
            // The value updateIMMessage returns is not used here. The JSON below is built from the
            // list as passed in, whereas the single-message helpers serialize the returned object.
            MessageUtils.updateIMMessage(msg);
        }
        // Gson turns the whole list into one JSON array string, and sendMessages receives it in a
        // single native call. An empty list serializes to "[]" and is still sent.
        final String jsonMsg = JsonUtils.getGson().toJson(messages);
        Log.d(TAG, "sendMessagesBySdk:" + jsonMsg);
        sendMessages(jsonMsg,imAck);
    }


    public static void sendMergeMessageBySdk(IMMessage msg, IRequestCallback imAck) {
        // Same steps as sendMessageBySdk: register in sendingLine, update, serialize. Only the
        // native call differs, mergeForwardMessage instead of sendMessage.
        InternDatas.sendingLine.put(msg.getId(), msg);
        final IMMessage target = MessageUtils.updateIMMessage(msg);
        final String jsonMsg = JsonUtils.getGson().toJson(target);
        LogUtil.d(TAG, "sendMergeMessageBySdk jsonMsg:" + jsonMsg);
        mergeForwardMessage(jsonMsg, imAck);
    }

    public static void prepareToSendMsgBySdk(IMMessage msgBean, IRequestCallback imAck) {
        // Unlike the send helpers, this path does not register the message in sendingLine. It only
        // updates, serializes and passes the message to prepareToSendMsg.
        final IMMessage target = MessageUtils.updateIMMessage(msgBean);
        final String jsonMsg = JsonUtils.getGson().toJson(target);
        LogUtil.d(TAG, "prepareToSendMsgBySdk jsonMsg:" + jsonMsg);
        prepareToSendMsg(jsonMsg, imAck);
    }


    public static void onMessagesReceived(String jsonArr) {
        LogUtil.d(TAG, "onMessagesReceived msgs:" + jsonArr);
        // TextUtils.isEmpty is true for both null and "", so either value returns before Gson is
        // called.
        if (TextUtils.isEmpty(jsonArr)) {
            return;
        }
        // The string is parsed as a single IMMessage object. Parse errors from Gson are unchecked
        // and nothing here catches them, so they propagate to the caller of this method.
        IMMessage message = JsonUtils.getGson().fromJson(jsonArr, IMMessage.class);
        // When Gson yields null, nothing is posted. Otherwise the event carries the object
        // returned by updateIMMessage, not the freshly parsed one.
        if (message != null) {
            final IMMessage target = MessageUtils.updateIMMessage(message);
            EventBus.getDefault().post(new EventBusEvent.onMsgsReceivedEvent(target));
        }
    }

    /**
     * 稍后处理消息有更新
     */
    public static void onProcessLaterUpdated() {
        // The payload map is empty, so the script side learns only that something changed and has
        // to fetch the list itself.
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("IMOnProcessLaterUpdatedEvent", new HashMap<>()));
    }

    /**
     * 收到离线消息
     */
    public static void onOfflineMsgReceived(int lastScanIndex) {

        LogUtil.d(TAG, "onOfflineMsgReceived OfflineMsgReceivedEvent chatType:" + lastScanIndex);
        // lastScanIndex is forwarded unchanged as the event's only value.
        EventBus.getDefault().post(new EventBusEvent.OfflineMsgReceivedEvent(lastScanIndex));
    }

    /**
     * 收到服务端通知，邀请音视频聊天
     */
    public static void onCallAVRoom(String rId, String invitorInfo, String inviteAVChatInfo) {
        // Each audio/video room notification below follows the same pattern: it logs under TAG
        // with the "_AVRoom" suffix and posts one typed event carrying its string arguments
        // unchanged, without parsing them.
        Log.u(TAG + "_AVRoom", String.format("onCallAVRoom: avRoomId:%s   invitorInfo:%s    avRoomInfo:%s", rId, invitorInfo, inviteAVChatInfo));
        EventBus.getDefault().post(new EventBusEvent.AVChatOnCallEvent(rId, invitorInfo, inviteAVChatInfo));
    }

    /**
     * 音视频房间信息变更
     */
    public static void onChangeAVRoomInfo(String data) {
        Log.u(TAG + "_AVRoom", String.format("onChangeAVRoomInfo:  avRoomInfo:%s", data));
        EventBus.getDefault().post(new EventBusEvent.AVChatChangeAVRoomInfoEvent(data));
    }

    /**
     * 对方或自己结束本次音视频聊天
     *
     * @param roomId
     */
    public static void onQuitAVRoom(String roomId) {
        Log.u(TAG + "_AVRoom", String.format("onQuitAVRoom:  roomId:%s", roomId));
        // Only the room id is carried here, so subscribers match it against the room they track.
        // The ByConversationToId variant below carries the conversation's to-id instead.
        EventBus.getDefault().post(new EventBusEvent.AVChatQuitEvent(roomId));
    }

    /**
     * 对方或自己结束本次音视频聊天，依据会话to退出。可以是群to，也可以是单聊to
     *
     * @param toId
     */
    public static void onQuitAVRoomByConversationToId(String toId) {
        Log.u(TAG + "_AVRoom", String.format("onQuitAVRoomByConversation:  conversationId:%s", toId));
        // The id may be a group to or a single-chat to, and the event does not say which.
        // Subscribers must compare it against both kinds of conversation.
        EventBus.getDefault().post(new EventBusEvent.AVChatQuitEventByConversationToId(toId));
    }

    /**
     * 其它用户接入
     *
     * @param rId
     * @param userIds
     * @param avRoomInfo
     */
    public static void onOtherConnectAVRoom(String rId, String userIds, String avRoomInfo) {
        Log.u(TAG + "_AVRoom", String.format("onOtherConnectAVRoom:  avRoomId:%s  userIds:%s roomInfo:%s", rId, userIds, avRoomInfo));
        // The user ids and room info stay raw strings in the event. This handler and the talk and
        // quit handlers below share the same argument order: room id, user ids, room info.
        EventBus.getDefault().post(new EventBusEvent.AVChatOtherConnectEvent(rId, userIds, avRoomInfo));
    }

    /**
     * 其它用户开始通话
     *
     * @param rId
     * @param userIds
     * @param avRoomInfo
     */
    public static void onOtherTalkAVRoom(String rId, String userIds, String avRoomInfo) {
        Log.u(TAG + "_AVRoom", String.format("onOtherTalkAVRoom:  avRoomId:%s  userIds:%s roomInfo:%s", rId, userIds, avRoomInfo));
        EventBus.getDefault().post(new EventBusEvent.AVChatOtherTalkEvent(rId, userIds, avRoomInfo));
    }

    /**
     * 其它用户退出
     *
     * @param rId
     * @param userIds
     * @param avRoomInfo
     */
    public static void onOtherQuitAVRoom(String rId, String userIds, String avRoomInfo) {
        Log.u(TAG + "_AVRoom", String.format("onOtherQuitAVRoom:  avRoomId:%s  userIds:%s roomInfo:%s", rId, userIds, avRoomInfo));
        EventBus.getDefault().post(new EventBusEvent.AVChatOtherQuitEvent(rId, userIds, avRoomInfo));
    }

    /**
     * 被踢出音视频房间
     *
     * @param rId
     */
    public static void onKickedAVRoom(String rId) {
        Log.u(TAG + "_AVRoom", String.format("onKickedAVRoom:  avRoomId:%s", rId));
        // Only the room id is carried; no reason or error code reaches subscribers.
        EventBus.getDefault().post(new EventBusEvent.AVChatKickedEvent(rId));
    }

    /**
     * 获取音视频聊天信息
     *
     * @param rId
     * @param isNeedMainVoiceLevel
     * @param isUnreadCallInfo
     * @param chatMode
     * @param ack
     */
    public static native void fetchAVRoomInfo(String rId, boolean isNeedMainVoiceLevel, boolean isUnreadCallInfo, int chatMode, IRequestCallback ack);

    public static void BTSdkOnCall(String call,String args){
        Log.u(TAG, String.format("eventName:%s  eventData:%s",call,args));
        // Every call is first passed to the script layer under the fixed name "Sharp_BTSdkOnCall",
        // with the raw args under "data" and the call name under "name". This happens whether or
        // not the later branch applies.
        EventBus.getDefault().post(new EventBusEvent.SDKToJSEvent("Sharp_BTSdkOnCall", MapBuilder.of("data", args,"name",call)));
        // The call name must not be null, because equals is invoked on it. Only
        // "scheduleUpdateById" gets extra handling; every other name stops after the script-layer
        // post.
        if (call.equals("scheduleUpdateById")){
            try {
                JSONObject object=new JSONObject(args);
                // args must be a JSON object with a numeric "id". For example, {"id":42} leads to
                // ScheduleChangeEvent(42).
                long id=object.getLong("id");
                EventBus.getDefault().post(new EventBusEvent.ScheduleChangeEvent(id));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
