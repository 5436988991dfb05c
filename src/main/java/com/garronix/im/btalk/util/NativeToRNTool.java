/*
 * Sends fire-and-forget requests from native code to the React Native side over the Rnx bridge,
 * each asking it to open a screen for a user or group. Every method builds the same shape of
 * payload, a JSON object holding a "type" string and a "param" object with a single id entry, and
 * sends it on the shared CALL_EVENT to RnxInitHelper.mainProjectId. Replies are ignored; failures
 * are only logged, and only by the group-info, chat-info and join-group calls.
 */
package com.garronix.im.btalk.util;

import com.facebook.react.common.MapBuilder;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生调用RN通用事件
 */

public class NativeToRNTool {
    private static final String TAG = "NativeToRNTool";
    /**
     * Single event name shared by every call here; the React Native side tells the calls apart by
     * the payload's "type" field.
     */
    private static final String CALL_EVENT = "RNXSharpBridgeCommonEvent";

    public static void callRNPersonalInfo(String userId){
        Log.u(TAG,String.format("callNPersonalInfo:%s",userId));
        // Example payload: {"type":"callPersonalInfo","param":{"userId":"u1"}}; org.json wraps the
        // nested map as a JSON object.
        Map<String, String> writableMap = MapBuilder.of("userId", userId);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type","callPersonalInfo");
        paramMap.put("param",writableMap);
        JSONObject jsonObject = new JSONObject(paramMap);
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, CALL_EVENT,
                jsonObject, new RnxBridgeManager.RequestCallback(){
            @Override
            public void onSuccess(JSONObject data) throws JSONException {

            }
            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    public static void callRNConversationGroupInfo(String groupId){
        // Logged before the request is built, so it is recorded even if sending fails.
        Log.u("com.garronix.sharp.chatview.group.setting","{}");
        Log.u(TAG,String.format("callRNConversationGroupInfo:%s",groupId));
        Map<String, String> writableMap = MapBuilder.of("groupId", groupId);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type","callConversationGroupInfo");
        paramMap.put("param",writableMap);
        JSONObject jsonObject = new JSONObject(paramMap);
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, CALL_EVENT,
                jsonObject, new RnxBridgeManager.RequestCallback(){
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {

                    }
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // The error code is converted to a string so both values fill %s
                        // placeholders.
                        Log.u(TAG,String.format("code:%s,msg:%s",Integer.toString(errorCode),errorMessage));
                    }
                });
    }

    public static void callRNConversationChatInfo(String userId){
        Log.u("com.garronix.sharp.chatview.single.setting","{}");
        Log.u(TAG,String.format("callRNConversationChatInfo:%s",userId));
        Map<String, String> writableMap = MapBuilder.of("userId", userId);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type","callConversationChatInfo");
        paramMap.put("param",writableMap);
        JSONObject jsonObject = new JSONObject(paramMap);
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, CALL_EVENT,
                jsonObject, new RnxBridgeManager.RequestCallback(){
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {

                    }
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        Log.u(TAG,String.format("code:%s,msg:%s",Integer.toString(errorCode),errorMessage));
                    }
                });
    }

    /*
     * @param groupId 加入群聊id
     * */
    public static void callJoinGroup(String groupId){
        Log.u(TAG,String.format("callRNConversationChatInfo:%s",groupId));
        Map<String, String> writableMap = MapBuilder.of("groupId", groupId);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type","scanGroupQRCode");
        paramMap.put("param",writableMap);
        JSONObject jsonObject = new JSONObject(paramMap);
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, CALL_EVENT,
                jsonObject, new RnxBridgeManager.RequestCallback(){
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {

                    }
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        Log.u(TAG,String.format("code:%s,msg:%s",Integer.toString(errorCode),errorMessage));
                    }
                });
    }
}
