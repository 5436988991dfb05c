/*
 * Static entry points that hand instant-messaging requests to BJniUtil and return each outcome
 * through an IRequestCallback. The earlier methods pass their arguments straight to a matching
 * BJniUtil call. The later ones (schedules, outside groups, message history, conversation info,
 * TRTC rooms and questionnaires) pack named fields into a JSONObject and send its text through the
 * generic BJniUtil.BTSdkRequest, with function code 0 and an action name. getCurUserConfig is the
 * one method that reads its value directly and calls the callback before returning. The class
 * holds no fields, so calls need no particular order.
 */
package com.garronix.im.base.sdkjni;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper names do not always match the BJniUtil call they reach: destroyGroup calls dismissGroup,
 * getAllConversations calls getRecentConv4mLocal and getConversationById calls getRecentConvById.
 */
public class BJniWrapper {

    public static void getUserInfo(String userId, IRequestCallback callback) {
        BJniUtil.getUserInfo(userId, callback);
    }

    public static void getUserMobile(String userId, IRequestCallback callback) {
        BJniUtil.getUserMobile(userId, callback);
    }

    public static void setVCardInfo(String vcard, int logoVer, IRequestCallback callback) {
        BJniUtil.setUserVcardInfo(vcard, logoVer, callback);
    }

    public static void stickConversation(String convId, boolean stick, IRequestCallback callback) {
        BJniUtil.stickConversation(convId, stick, callback);
    }

    public static void disturbConversation(String convId, boolean disturb, IRequestCallback requestCallback) {
        // Wraps the caller's callback, and the wrapper passes result, errCode and errMsg on to it
        // unchanged as its first step.
        BJniUtil.disturbConversation(convId, disturb, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                requestCallback.handleCallback(result, errCode, errMsg);
                if (!TextUtils.isEmpty(result)) {
                    if (errCode != 0) {
                    }
                }
            }
        });
    }

    public static void fetchGroupInfo(String groupId, IRequestCallback callback) {
        BJniUtil.getGroupInfo(groupId, callback);
    }

    public static void joinGroup(String groupId, IRequestCallback callback) {
        BJniUtil.joinGroup(groupId, callback);
    }

    public static void leaveGroup(String groupId, IRequestCallback callback) {
        BJniUtil.leaveGroup(groupId, callback);
    }

    public static void destroyGroup(String groupId, IRequestCallback callback) {
        BJniUtil.dismissGroup(groupId, callback);
    }

    public static void createGroup(String groupName, String groupDesc, String groupAvatar, String memberList, IRequestCallback callback) {
        BJniUtil.createGroup(groupName, groupDesc, groupAvatar, memberList, callback);
    }

    public static void addMembers(String groupId, String memberList, IRequestCallback callback) {
        BJniUtil.addMembers(groupId, memberList, callback);
    }

    public static void removeMembers(String groupId, String memberList, IRequestCallback callback) {
        BJniUtil.removeMembers(groupId, memberList, callback);
    }

    public static void addAdmins(String groupId, String memberList, IRequestCallback callback) {
        BJniUtil.addAdmins(groupId, memberList, callback);
    }

    public static void removeAdmins(String groupId, String memberList, IRequestCallback callback) {
        BJniUtil.removeAdmins(groupId, memberList, callback);
    }

    public static void getConversationById(String conversationId, IRequestCallback callback) {
        BJniUtil.getRecentConvById(conversationId, callback);
    }

    public static void setAddMembersScope(String groupId, int setting, IRequestCallback callback) {
        BJniUtil.setAddMembersScope(groupId, setting, callback);
    }

    public static void updateGroupBasicInfo(String groupId, String groupName, String groupAvatar, final int avatarVersion, IRequestCallback callback) {
        BJniUtil.updateGroupBasicInfo(groupId, groupName, groupAvatar, avatarVersion, callback);
    }

    public static void getCurUserConfig(IRequestCallback callback) {
        // The configuration is read synchronously, and the callback runs on the caller's thread
        // before this method returns, always with errCode 0 and an empty errMsg, whatever the
        // result string holds.
        callback.handleCallback(BJniUtil.getCurUserConfig(), 0, "");
    }

    public static void deleteConversation(String convId, boolean isGroupChat, IRequestCallback callback) {
        BJniUtil.deleteConversation(convId, isGroupChat, callback);
    }

    public static void getAllConversations(int maxCount, IRequestCallback callback) {
        BJniUtil.getRecentConv4mLocal(maxCount, callback);
    }

    public static void markReadedConversation(String convId, boolean isGroupChat, int lastReadIndex, IRequestCallback callback) {
        BJniUtil.markConversationReadStatus(convId, isGroupChat, lastReadIndex, callback);
    }

    public static void markResolved(final String convId, IRequestCallback callback) {
        BJniUtil.markResolved(convId, callback);
    }

    public static void addProcessLater(String convId, boolean value, IRequestCallback callback) {
        BJniUtil.addProcessLater(convId, value, callback);
    }

    public static void fetchProcessLater(int maxCount, boolean mustNetRequest, IRequestCallback callback) {
        BJniUtil.fetchProcessLater(maxCount, mustNetRequest, callback);
    }

    public static void getAtMessagesCount(String convId, int groupId, IRequestCallback callback) {
        BJniUtil.getAtMessagesCount(convId, groupId, callback);
    }

    public static void getAtMessages(String convId, double beginTime, int pageNumber, int pageSize, IRequestCallback callback) {
        // beginTime arrives as a double and is cast to long, which truncates toward zero, so
        // 1700.9 is sent as 1700.
        BJniUtil.getAtMessages(convId, (long) beginTime, pageNumber, pageSize, callback);
    }

    public static void request(double fun, String action, String data, IRequestCallback callback) {
        // fun is narrowed to long in the same way, so 2.6 becomes 2, while action and data pass
        // through unchanged; the JSON-building methods below call this same BTSdkRequest with fun
        // fixed at 0.
        BJniUtil.BTSdkRequest((long) fun, action, data, callback);
    }

    public static void sendMessage(String msgData, IRequestCallback callback){
        BJniUtil.sendMessage(msgData, callback);
    }
    /**
     * 日程
     */

    public static void fetchScheduleById(long id,boolean queryMemberUserInfo,boolean notAsyncNetWork,IRequestCallback cb ) {
        JSONObject parameterJson = new JSONObject();
        // The body is built one field at a time. If a put throws, the exception is only printed
        // and the request is still sent with whatever fields were added before it.
        try {
            parameterJson.put("id", id);
            parameterJson.put("queryMemberUserInfo", queryMemberUserInfo);
            // The parameter notAsyncNetWork is sent under the key notAsyncNetwork.
            parameterJson.put("notAsyncNetwork", notAsyncNetWork);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "fetchScheduleById", parameterJson.toString(), cb);
    }

    public static void calendarScheduleHandle(long id,int operateType,String messageFrom,IRequestCallback cb) {
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("id", id);
            parameterJson.put("operateType", operateType);
            // A null messageFrom removes the key instead of storing a null, because JSONObject.put
            // drops a mapping whose value is null, so the body then holds only id and operateType.
            parameterJson.put("messageFrom", messageFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "calendarScheduleHandle", parameterJson.toString(), cb);
    }
    /**
     * 外部群
     */
    //被邀请人加入群聊
    public static void joinGroupAsLooker(String groupId,IRequestCallback cb){
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "joinGroupAsLooker", parameterJson.toString(), cb);
    }
    //获取群信息
    public static void getGroupInfo(String groupId,int form,IRequestCallback cb){
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("groupId", groupId);
            // form is sent under the key preview, the same key that fetchHistoryMessages uses for
            // its preview argument.
            parameterJson.put("preview",form);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the action name fetchGroupInfo through BTSdkRequest, unlike the fetchGroupInfo
        // method above, which calls BJniUtil.getGroupInfo directly and sends no preview value.
        BJniUtil.BTSdkRequest(0L, "fetchGroupInfo", parameterJson.toString(), cb);
    }

    //获取消息历史
    public static void fetchHistoryMessages(String conversationId,long startTime,int pageSize,boolean isGroup,boolean onlyFromLocal,int direction,int preview,boolean forceFetchRemote,IRequestCallback cb){
        JSONObject parameterJson = new JSONObject();
        try {
            // Key names differ from parameter names: conversationId goes out as convId, startTime
            // as startMsgTime and isGroup as isGroupChat.
            parameterJson.put("convId", conversationId);
            parameterJson.put("startMsgTime", startTime);
            parameterJson.put("pageSize", pageSize);
            parameterJson.put("isGroupChat", isGroup);
            parameterJson.put("direction", direction);
            parameterJson.put("onlyFromLocal", onlyFromLocal);
            parameterJson.put("preview", preview);
            parameterJson.put("forceFetchRemote",forceFetchRemote); //强制从网络取
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "fetchHistoryMessages", parameterJson.toString(), cb);
    }


    /**
     * Unlike fetchHistoryMessages, this sends chatType and direction as strings and uses the keys
     * conversationId, startTime and limit.
     */
    public static void fetchMessageListV1(String chatType, String conversationId, String direction, long startTime, int limit, IRequestCallback cb){
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("chatType", chatType);
            parameterJson.put("conversationId", conversationId);
            parameterJson.put("direction", direction);
            parameterJson.put("startTime", startTime);
            parameterJson.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "fetchMessageListV1", parameterJson.toString(), cb);
    }
    /**
     * 根据conversationId获取conversationInfo
     */

    public static void fetchConversationInfo(String chatType, String conversationId, IRequestCallback cb){
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("chatType", chatType);
            parameterJson.put("conversationId", conversationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "fetchConversationInfo", parameterJson.toString(), cb);
    }

    public static void enterTRTCRoom(String conversationId, String avRoomId, String avRoomRole,
            int chatType, int initialState, IRequestCallback cb) {
        JSONObject parameterJson = new JSONObject();
        // Fields are added through JsonUtil.put here rather than through JSONObject.put inside a
        // try/catch.
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "conversationId", conversationId);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "avRoomId", avRoomId);
        // Payload keys do not follow the parameter names: avRoomRole is stored under gid and
        // initialState under mediaType.
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "gid", avRoomRole);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "chatType", chatType);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "mediaType", initialState);

        BJniUtil.BTSdkRequest(0L, "avRoomBillLoggerEnterTRTCRoom", parameterJson.toString(), cb);
    }

    public static void leaveTRTCRoom(String avRoomId, IRequestCallback cb) {
        JSONObject parameterJson = new JSONObject();
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "avRoomId", avRoomId);
        BJniUtil.BTSdkRequest(0L, "avRoomBillLoggerLeaveTRTCRoom", parameterJson.toString(), cb);
    }

    public static void startSubscribeMediaType(String avRoomId, String userId, String avRoomRole,
            String mediaType, IRequestCallback cb) {
        JSONObject parameterJson = new JSONObject();
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "avRoomId", avRoomId);
        // userId is sent as uid and avRoomRole as gid, as in enterTRTCRoom, but mediaType here is
        // a string, while enterTRTCRoom puts an int under the same key.
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "uid", userId);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "gid", avRoomRole);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "mediaType", mediaType);
        BJniUtil.BTSdkRequest(0L, "avRoomBillLoggerStartMediaType", parameterJson.toString(), cb);
    }

    public static void stopSubscribeMediaType(String avRoomId, String userId, String mediaType, IRequestCallback cb) {
        // Unlike startSubscribeMediaType, this body carries no gid field.
        JSONObject parameterJson = new JSONObject();
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "avRoomId", avRoomId);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "uid", userId);
        com.evsafen.sdk.utils.JsonUtil.put(parameterJson, "mediaType", mediaType);
        BJniUtil.BTSdkRequest(0L, "avRoomBillLoggerStopMediaType", parameterJson.toString(), cb);
    }

    // 满意度调查
    public static void fetchQuestionnaireById(long id, IRequestCallback cb) {
        // Same single-field pattern as joinGroupAsLooker, with the long id stored as a JSON
        // number.
        JSONObject parameterJson = new JSONObject();
        try {
            parameterJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BJniUtil.BTSdkRequest(0L, "fetchQuestionnaireById", parameterJson.toString(), cb);
    }
}
