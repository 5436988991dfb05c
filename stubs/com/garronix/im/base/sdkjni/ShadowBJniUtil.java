// Stand-in for libbtalk, the native IM engine behind BJniUtil (and the IM server behind it): a
// Robolectric shadow of the natives that the app calls. It does the engine's work on this one
// device with no server (state in IMEngine): sign-in, config, conversations, messages, groups,
// search, unread counts, call rooms, the server's receipts for sent messages, and the server's user
// directory and sync states from a file (see IMEngine). Results go to
// IRequestCallback.handleCallback(result, errCode, errMsg) on the calling thread, and engine events
// through BJniUtil's on... methods, as the native library calls them.
package com.garronix.im.base.sdkjni;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@Implements(BJniUtil.class)
public class ShadowBJniUtil {

    private static IMEngine engine = new IMEngine();

    @Resetter
    public static void reset() {
        synchronized (ShadowBJniUtil.class) {
            engine = new IMEngine();
        }
    }

    /** Runs one engine operation under the lock, then answers and sends the queued events. */
    private static void answer(IRequestCallback callback, Supplier<IMEngine.Answer> op) {
        IMEngine.Answer a;
        List<Runnable> events;
        synchronized (ShadowBJniUtil.class) {
            a = op.get();
            events = engine.drainEvents();
        }
        if (callback != null) {
            callback.handleCallback(a.result, a.code, a.msg);
        }
        for (Runnable r : events) {
            r.run();
        }
    }

    private static <T> T locked(Supplier<T> op) {
        T value;
        List<Runnable> events;
        synchronized (ShadowBJniUtil.class) {
            value = op.get();
            events = engine.drainEvents();
        }
        for (Runnable r : events) {
            r.run();
        }
        return value;
    }

    private static void run(Runnable op) {
        locked(() -> {
            op.run();
            return null;
        });
    }

    /** Callers pass the member list and the group id either way round; the list is the JSON array. */
    private static String[] groupAndMembers(String gid, String members) {
        return IMEngine.isIdArray(gid) && !IMEngine.isIdArray(members) ? new String[]{members, gid} : new String[]{gid, members};
    }

    // ------------------------------------------------------------ init and session

    @Implementation
    protected static void initSdkThreadPool(int size) {
        run(() -> engine.threadPoolSize = size);
    }

    @Implementation
    protected static int setDBPath(String path) {
        return locked(() -> {
            if (IMEngine.empty(path)) {
                return 1;
            }
            engine.dbPath = path;
            return 0;
        });
    }

    @Implementation
    protected static void initSdk(String domain, int env, String token, String deviceId, String businessId) {
        run(() -> {
            engine.domain = domain;
            engine.env = env;
            engine.token = token;
            engine.deviceId = deviceId;
            engine.businessId = businessId;
        });
    }

    @Implementation
    protected static void initHeartBeat(int heartBeat, int connectTime, int reconnectNum, int reconnectTime) {
        run(() -> engine.heartBeat = new int[]{heartBeat, connectTime, reconnectNum, reconnectTime});
    }

    @Implementation
    protected static void initLogConfig(int logLevel, String logPath) {
        run(() -> {
            engine.logLevel = logLevel;
            engine.logPath = logPath;
        });
    }

    @Implementation
    protected static boolean setServerConfigs(String configStr) {
        return locked(() -> {
            JsonElement e = IMEngine.parse(configStr);
            if (e == null || !e.isJsonObject()) {
                return false;
            }
            engine.serverConfigs = configStr;
            return true;
        });
    }

    @Implementation
    protected static String getCurUserConfig() {
        return locked(() -> engine.curUserConfig());
    }

    @Implementation
    protected static String getUserLocalProfile() {
        return locked(() -> {
            IMEngine.Account a = engine.account();
            return a == null ? engine.deviceProfile : a.profile;
        });
    }

    @Implementation
    protected static boolean setUserLocalProfile(String profile) {
        return locked(() -> {
            if (profile == null) {
                return false;
            }
            IMEngine.Account a = engine.account();
            if (a == null) {
                engine.deviceProfile = profile;
            } else {
                a.profile = profile;
            }
            return true;
        });
    }

    @Implementation
    protected static void setGid(String gid) {
        run(() -> engine.gid = gid);
    }

    @Implementation
    protected static void login(String userId, String password, String chineseName) {
        run(() -> engine.login(userId, password, chineseName));
    }

    @Implementation
    protected static void logout(IRequestCallback imAck) {
        answer(imAck, () -> engine.logout());
    }

    @Implementation
    protected static void switchAccount(String userId, IRequestCallback imAck) {
        answer(imAck, () -> engine.switchAccount(userId));
    }

    @Implementation
    protected static void setUdid(String udid) {
        run(() -> engine.udid = udid);
    }

    @Implementation
    protected static int getConnectState() {
        return locked(() -> engine.connectState);
    }

    /** Sync states as the server pushed them at sign-in. */
    @Implementation
    protected static String getSyncedState(String syncFlag) {
        return locked(() -> engine.syncedState(syncFlag));
    }

    @Implementation
    protected static String getSyncedStatePDA(String syncFlag) {
        return locked(() -> engine.syncedStates(syncFlag));
    }

    // ------------------------------------------------------------ users

    @Implementation
    protected static void getUserInfo(String userId, IRequestCallback imAck) {
        answer(imAck, () -> engine.userInfo(userId));
    }

    @Implementation
    protected static void getUserMobile(String userId, IRequestCallback imAck) {
        answer(imAck, () -> engine.userMobile(userId));
    }

    @Implementation
    protected static void setUserVcardInfo(String userId, int mutsShowTrueName, IRequestCallback callback) {
        answer(callback, () -> engine.setVcard(userId, mutsShowTrueName));
    }

    // ------------------------------------------------------------ requests by name

    @Implementation
    protected static String BTSdkRequest(long reqId, String method, String arg, IRequestCallback imAck) {
        final String[] result = new String[1];
        answer(imAck, () -> {
            IMEngine.Answer a = request(method, arg);
            result[0] = a.result;
            return a;
        });
        return result[0];
    }

    private static IMEngine.Answer request(String method, String arg) {
        JsonElement e = IMEngine.parse(arg);
        JsonObject p = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        if (method == null) {
            return IMEngine.err(IMEngine.ERR_PARAM, "method missing");
        }
        switch (method) {
            case "setWConfig":
                engine.wConfig = arg;
                return IMEngine.ok("");
            case "getStatusSync": {
                if (engine.uid == null) {
                    return IMEngine.notLoggedIn();
                }
                // no server sets a status here: every key holds false
                JsonObject value = new JsonObject();
                value.addProperty("value", false);
                JsonObject o = new JsonObject();
                o.addProperty("uid", IMEngine.str(p, "uid"));
                o.addProperty("key", IMEngine.str(p, "key"));
                o.addProperty("value", value.toString());
                return IMEngine.ok(o.toString());
            }
            case "fetchHistoryMessages": {
                long start = IMEngine.num(p, "startMsgTime");
                int direction = (int) IMEngine.num(p, "direction");
                return engine.history(IMEngine.str(p, "convId"), direction == 0 && start <= 0 ? Long.MAX_VALUE : start,
                        (int) IMEngine.num(p, "pageSize"), direction, -1);
            }
            case "fetchMessageListV1": {
                boolean up = !"DOWN".equalsIgnoreCase(IMEngine.str(p, "direction"));
                long start = IMEngine.num(p, "startTime");
                return engine.history(IMEngine.str(p, "conversationId"), up && start <= 0 ? Long.MAX_VALUE : start,
                        (int) IMEngine.num(p, "limit"), up ? 0 : 1, -1);
            }
            case "fetchConversationInfo":
                return engine.convById(IMEngine.str(p, "conversationId"));
            case "fetchGroupInfo":
                return engine.groupInfo(IMEngine.str(p, "groupId"));
            case "joinGroupAsLooker":
                return engine.join(IMEngine.str(p, "groupId"));
            case "markMsgUserRead": {
                JsonElement ids = p.get("msgIdList");
                return engine.markMessagesRead(IMEngine.idList(ids == null ? null : ids.isJsonPrimitive() ? ids.getAsString() : ids.toString()));
            }
            case "avRoomBillLoggerEnterTRTCRoom":
            case "avRoomBillLoggerLeaveTRTCRoom":
            case "avRoomBillLoggerStartMediaType":
            case "avRoomBillLoggerStopMediaType":
                // call billing is recorded by the server; nothing to record on the device
                return engine.uid == null ? IMEngine.notLoggedIn() : IMEngine.ok("");
            case "fetchScheduleById":
            case "calendarScheduleHandle":
                return IMEngine.notFound("schedule", IMEngine.str(p, "id"));
            case "fetchQuestionnaireById":
                return IMEngine.notFound("questionnaire", IMEngine.str(p, "id"));
            default:
                return IMEngine.err(IMEngine.ERR_UNSUPPORTED, "unknown method " + method);
        }
    }

    // ------------------------------------------------------------ messages

    @Implementation
    protected static String generateMsgID() {
        return locked(() -> engine.newId());
    }

    @Implementation
    protected static void sendMessage(String msg, IRequestCallback ack) {
        answer(ack, () -> engine.accept(msg, true));
    }

    @Implementation
    protected static void mergeForwardMessage(String msg, IRequestCallback ack) {
        answer(ack, () -> engine.accept(msg, true));
    }

    @Implementation
    protected static void sendMessages(String msg, IRequestCallback imAck) {
        answer(imAck, () -> engine.acceptAll(msg));
    }

    /** Stores the message as sending; the later send with the same id delivers it. */
    @Implementation
    protected static void prepareToSendMsg(String msg, IRequestCallback imAck) {
        answer(imAck, () -> engine.accept(msg, false));
    }

    @Implementation
    protected static void resendMessage(String msgId, IRequestCallback imAck) {
        answer(imAck, () -> engine.resend(msgId));
    }

    @Implementation
    protected static void fetchHistoryMsgsByConversationId(String convId, long time, int count, boolean isMore, boolean onlyLocal, int direction, IRequestCallback imAck) {
        answer(imAck, () -> engine.history(convId, time, count, direction, -1));
    }

    @Implementation
    protected static void getMessagesByType(int msgType, long startCreateTime, int batchSize, String convId, int direction, IRequestCallback callback) {
        answer(callback, () -> engine.history(convId, startCreateTime, batchSize, direction, msgType));
    }

    @Implementation
    protected static void deleteMessageById(String msgId, IRequestCallback imAck) {
        answer(imAck, () -> engine.deleteMessage(msgId));
    }

    @Implementation
    protected static void recallMessage(String msgId, IRequestCallback imAck) {
        answer(imAck, () -> engine.recall(msgId));
    }

    @Implementation
    protected static void setMsgStatus(String msgId, int status, IRequestCallback callback) {
        answer(callback, () -> engine.setStatus(msgId, status));
    }

    @Implementation
    protected static void setVoicePlayed(String msgId, IRequestCallback imAck) {
        answer(imAck, () -> engine.voicePlayed(msgId));
    }

    @Implementation
    protected static void markMessageAsRead(String msgId, String sessionId, int sessionType, IRequestCallback imAck) {
        answer(imAck, () -> engine.markMessageRead(msgId));
    }

    @Implementation
    protected static void markMsgsAsReadByConversationId(String convId, int convType, IRequestCallback imAck) {
        answer(imAck, () -> engine.markConvRead(convId, true));
    }

    @Implementation
    protected static int ensureMessageSize(String convId) {
        return locked(() -> engine.messagesSize(convId));
    }

    @Implementation
    protected static void addProcessLater(String lastMsgId, boolean removed, IRequestCallback imAck) {
        answer(imAck, () -> engine.processLater(lastMsgId, removed));
    }

    @Implementation
    protected static void markResolved(String lastMsgId, IRequestCallback imAck) {
        answer(imAck, () -> engine.processLater(lastMsgId, true));
    }

    @Implementation
    protected static void fetchProcessLater(int retryCount, boolean skipFilter, IRequestCallback imAck) {
        answer(imAck, () -> engine.fetchProcessLater());
    }

    // ------------------------------------------------------------ conversations

    @Implementation
    protected static void getRecentConv4mLocal(int count, IRequestCallback imAck) {
        answer(imAck, () -> engine.recentConvs(count));
    }

    @Implementation
    protected static void getAllConvByFilter(int filter, String extra, IRequestCallback imAck) {
        answer(imAck, () -> engine.convsByFilter(filter));
    }

    @Implementation
    protected static void getRecentSingleConv4mLocal(IRequestCallback imAck) {
        answer(imAck, () -> engine.recentSingleConvs());
    }

    @Implementation
    protected static void getRecentConvById(String convId, IRequestCallback imAck) {
        answer(imAck, () -> engine.convById(convId));
    }

    @Implementation
    protected static void markConversationReadStatus(String convId, boolean read, int convType, IRequestCallback imAck) {
        answer(imAck, () -> engine.markConvRead(convId, read));
    }

    @Implementation
    protected static void stickConversation(String convId, boolean top, IRequestCallback imAck) {
        answer(imAck, () -> engine.stick(convId, top));
    }

    @Implementation
    protected static void disturbConversation(String conversationId, boolean disturb, IRequestCallback callback) {
        answer(callback, () -> engine.disturb(conversationId, disturb));
    }

    @Implementation
    protected static String getDisturbConversationsIdList() {
        return locked(() -> engine.disturbIds());
    }

    @Implementation
    protected static void deleteConversation(String convId, boolean deleteAll, IRequestCallback imAck) {
        answer(imAck, () -> engine.deleteConv(convId, deleteAll));
    }

    @Implementation
    protected static void deleteMsgsByConversationId(String convId, IRequestCallback imAck) {
        answer(imAck, () -> engine.clearConv(convId));
    }

    @Implementation
    protected static void getUnreadMessagesCount(String sessionId, IRequestCallback imAck) {
        answer(imAck, () -> engine.unreadCount(sessionId));
    }

    @Implementation
    protected static void getFirstUnreadMessage(String convId, IRequestCallback imAck) {
        answer(imAck, () -> engine.firstUnread(convId));
    }

    @Implementation
    protected static void getAtMessages(String conversationId, long creatTime, int batchSize, int type, IRequestCallback imAck) {
        answer(imAck, () -> engine.atList(conversationId, creatTime, batchSize));
    }

    @Implementation
    protected static void getAtMessagesCount(String conversationId, int type, IRequestCallback imAck) {
        answer(imAck, () -> engine.atCount(conversationId));
    }

    @Implementation
    protected static void getFirstAtMessage(String conversationId, String msgId, int direction, IRequestCallback imAck) {
        answer(imAck, () -> engine.firstAt(conversationId));
    }

    // ------------------------------------------------------------ search

    /** Three answers: users, groups, then messages containing the keyword. */
    @Implementation
    protected static void searchByKeyword(String keyword, IRequestCallback localCall, IRequestCallback remoteCall, IRequestCallback ext) {
        answer(localCall, () -> engine.searchUsers(keyword));
        answer(remoteCall, () -> engine.searchGroups(keyword));
        answer(ext, () -> engine.searchMessages("", keyword, 0, 0));
    }

    @Implementation
    protected static void searchServerUser(String keyword, IRequestCallback callback) {
        answer(callback, () -> engine.searchUsers(keyword));
    }

    @Implementation
    protected static void getMessagesByKeyword(String conversationId, long startCreateTime, int batchSize, String keyword, int useAnd, IRequestCallback callbackKey) {
        answer(callbackKey, () -> engine.searchMessages(conversationId, keyword, startCreateTime, batchSize));
    }

    @Implementation
    protected static void searchGroupMember(String gid, String keyword, IRequestCallback callback) {
        answer(callback, () -> engine.searchGroupMember(gid, keyword));
    }

    @Implementation
    protected static void offlineSearchEngineInit(String searchDataPath, String searchServerUrl, String userId) {
        run(() -> {
            engine.searchDataPath = searchDataPath;
            engine.searchServerUrl = searchServerUrl;
            engine.searchUserId = userId;
        });
    }

    /**
     * Answers through BJniUtil.onOfflineSearch once per category asked for (1 users, 2 groups,
     * 3 messages), each with the JSON array of matches.
     */
    @Implementation
    protected static void offlineSearch(long callId, String categoriesJson, String keyword) {
        List<Integer> categories = new ArrayList<>();
        JsonElement e = IMEngine.parse(categoriesJson);
        if (e != null && e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                categories.add((int) c.getAsDouble());
            }
        }
        offlineSearchIn(callId, categories, "", keyword);
    }

    @Implementation
    protected static void offlineSearchInConversation(long callId, String convId, String keyword) {
        offlineSearchIn(callId, Collections.singletonList(3), convId, keyword);
    }

    private static void offlineSearchIn(long callId, List<Integer> categories, String convId, String keyword) {
        List<Object[]> results = locked(() -> {
            List<Object[]> list = new ArrayList<>();
            IMEngine.Account a = engine.account();
            if (a == null || IMEngine.empty(keyword)) {
                return list;
            }
            for (int category : categories) {
                String json;
                if (category == 1) {
                    json = IMEngine.array(engine.findUsers(keyword));
                } else if (category == 2) {
                    json = IMEngine.array(engine.findGroups(keyword));
                } else if (category == 3) {
                    json = IMEngine.array(engine.findMessages(a, convId, keyword, 0, 0));
                } else {
                    continue;
                }
                list.add(new Object[]{category, json});
            }
            return list;
        });
        for (Object[] r : results) {
            BJniUtil.onOfflineSearch(callId, (Integer) r[0], (String) r[1]);
        }
    }

    @Implementation
    protected static void offlineSearchClick(int id, String msgId) {
        run(() -> engine.searchClicks.add(id + ":" + msgId));
    }

    // ------------------------------------------------------------ groups

    @Implementation
    protected static void createGroup(String groupName, String groupDisc, String memberList, String extInfo, IRequestCallback callback) {
        // the member list is the JSON array; a caller passing an avatar third has it fourth
        boolean shifted = !IMEngine.isIdArray(memberList) && IMEngine.isIdArray(extInfo);
        answer(callback, () -> engine.createGroup(groupName, groupDisc, shifted ? extInfo : memberList, shifted ? null : extInfo));
    }

    @Implementation
    protected static void getGroupInfo(String gid, IRequestCallback imAck) {
        answer(imAck, () -> engine.groupInfo(gid));
    }

    @Implementation
    protected static void updateGroupBasicInfo(String groupId, String basicStr, String name, int type, IRequestCallback callback) {
        answer(callback, () -> engine.updateGroup(groupId, basicStr, name));
    }

    @Implementation
    protected static void addMembers(String gid, String members, IRequestCallback callback) {
        String[] g = groupAndMembers(gid, members);
        answer(callback, () -> engine.addMembers(g[0], g[1]));
    }

    @Implementation
    protected static void removeMembers(String gid, String members, IRequestCallback callback) {
        String[] g = groupAndMembers(gid, members);
        answer(callback, () -> engine.removeMembers(g[0], g[1]));
    }

    @Implementation
    protected static void addAdmins(String gid, String admins, IRequestCallback callback) {
        String[] g = groupAndMembers(gid, admins);
        answer(callback, () -> engine.setAdmins(g[0], g[1], true));
    }

    @Implementation
    protected static void removeAdmins(String gid, String admins, IRequestCallback callback) {
        String[] g = groupAndMembers(gid, admins);
        answer(callback, () -> engine.setAdmins(g[0], g[1], false));
    }

    @Implementation
    protected static void dismissGroup(String gid, IRequestCallback callback) {
        answer(callback, () -> engine.dismiss(gid));
    }

    @Implementation
    protected static void joinGroup(String gid, IRequestCallback callback) {
        answer(callback, () -> engine.join(gid));
    }

    @Implementation
    protected static void leaveGroup(String gid, IRequestCallback callback) {
        answer(callback, () -> engine.leave(gid));
    }

    @Implementation
    protected static void setAddMembersScope(String gid, int scope, IRequestCallback callBack) {
        answer(callBack, () -> engine.setScope(gid, scope));
    }

    // ------------------------------------------------------------ calls

    /** Returns the conversation the call belongs to (the peer); the room comes in the callback. */
    @Implementation
    protected static String createAVRoomSingle(String peer, int type, boolean video, int GVLevel, IRequestCallback callback) {
        answer(callback, () -> engine.createRoom(peer, Collections.singletonList(IMEngine.localPart(peer)), type, 0));
        return peer;
    }

    /** members: a JSON array; returns the group id. */
    @Implementation
    protected static String createAVRoomGroup(String members, String gid, int type, boolean video, int GVLevel, IRequestCallback callback) {
        answer(callback, () -> engine.createRoom(gid, IMEngine.idList(members), type, 1));
        return gid;
    }

    @Implementation
    protected static void enterAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.enterRoom(avRoomId));
    }

    @Implementation
    protected static void joinAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.joinRoom(avRoomId));
    }

    @Implementation
    protected static void inviteOtherToAVRoom(String avRoomId, String users, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.invite(avRoomId, users));
    }

    @Implementation
    protected static void rejectAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.rejectRoom(avRoomId));
    }

    @Implementation
    protected static void quitAVRoom(String avRoomId, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.quitRoom(avRoomId));
    }

    @Implementation
    protected static void quitAVRoomByConversationToId(String to, boolean isForce, int transferType, IRequestCallback imAck) {
        answer(imAck, () -> engine.quitRoomByConv(to));
    }

    @Implementation
    protected static void fetchAVRoomInfo(String convId, boolean isNeedMainVoiceLevel, boolean isUnreadCallInfo, int chatMode, IRequestCallback ack) {
        answer(ack, () -> engine.roomInfo(convId));
    }
}
