/*
 * Exposes the IM SDK to React Native JavaScript as a native module. Each @ReactMethod checks its
 * arguments, calls into BJniUtil or the bridge manager, and settles the Promise it was given from
 * the SDK callback, usually after posting to the main handler. SDK events for login state, sync
 * state and offline search results reach this object through EventBus and are re-emitted to
 * JavaScript as device events; registration starts in initialize and ends in
 * onCatalystInstanceDestroy. Offline search calls and the result handler share mSequenceList under
 * a static lock. Group creation and forwarding run as a chain: a bridge request opens a picker,
 * checkAndGetData unwraps the reply, the SDK sends, and closeActivityByVCTag asks for the picker
 * to be closed by its tag.
 */
package com.garronix.im.btalk.modules;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.SearchBean;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.ThreadPoolManager;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.activity.SearchActivity;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.CopyUtil;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.util.IMFileDownload;
import com.garronix.im.btalk.util.IMMessageUtil;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.permission.PermissionUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.AsyncActivityOperator;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript looks the module up by NAME, which getName also returns, so the annotation and
 * getName have to keep using the same constant.
 */
@ReactModule(name = BTalkSDKModule.NAME)
public class BTalkSDKModule extends ReactContextBaseJavaModule {
    public static final String NAME = "BTalkSDKModule";
    private static final String TAG = "BTalkSDKModule";
    /**
     * Request code for the contact picker that sendCardMessage starts. It is static, so it is
     * taken once from the permission dispatcher's getRequestCode when the class loads, and every
     * module instance shares it.
     */
    private static final int BTALK_RESULT = PermissionDispatcher.getRequestCode();
    /**
     * A zero-length array used only as a monitor. It guards mSequenceList between the
     * offline-search methods, which add sequences on the bridge thread, and the search-result
     * event handler, which reads and trims the list on the main thread.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Sequence numbers of offline searches started through this module. The result handler emits a
     * result only if its sequence is in this list, so results for sequences never registered here
     * are dropped.
     */
    private LinkedList<Long> mSequenceList = new LinkedList<>();
    /**
     * Request code passed to requestPermissions in createAVChatWithUserId, for both audio and
     * video calls. The permission listener uses it to recognise its own result and ignores results
     * that carry any other code.
     */
    private final int VCHAT_VIDEO = PermissionDispatcher.getRequestCode();
    private final int VCHAT_VOICE = PermissionDispatcher.getRequestCode();

    public BTalkSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Subscribes this module to the default EventBus, so the onEventMainThread handlers below
     * begin receiving SDK events. The registration lasts until onCatalystInstanceDestroy removes
     * it.
     */
    @Override
    public void initialize() {
        EventBus.getDefault().register(this);
    }

    /**
     * Handles an offline search result from the SDK. Greenrobot EventBus calls methods named
     * onEventMainThread on the main thread. The result is forwarded to JavaScript as the
     * RNXBTalkSDKOfflineSearchCallBack event only when its sequence was registered by
     * offlineSearch or offlineSearchInConversation.
     */
    public void onEventMainThread(final EventBusEvent.JSOfflineSearchEvent event) {
        Log.d(TAG, String.format("JSOfflineSearch: === requence:%d category:%d === result:%s", event.sequence, event.category, event.resultJsonStrList));
        synchronized (lock) {
            // The membership check and the trim happen under the same lock that the search methods
            // hold while they add, so a sequence cannot be added halfway through this check.
            if (mSequenceList.contains(event.sequence)) {
                // Bounds the list's size. Sequences are never removed once their results arrive,
                // so once the list grows past 2000 entries the oldest ones are dropped from the
                // front. Later results for a dropped sequence are then filtered out.
                if (mSequenceList.size() > 2000) {
                    for (int i = 0; i < mSequenceList.size() - 1000; i++) {
                        mSequenceList.removeFirst();
                    }
                }
                try {
                    // The emitted map holds the parsed result array, the sequence as a double
                    // (JavaScript numbers are doubles), and the category. If resultJsonStrList is
                    // not a valid JSON array, the JSONException is swallowed and nothing is
                    // emitted for this result.
                    WritableMap result = Arguments.createMap();
                    result.putArray("result", ArgumentsExt.fromJsonArray(new JSONArray(event.resultJsonStrList)));
                    result.putDouble("sequence", event.sequence);
                    result.putInt("category", event.category);
                    this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RNXBTalkSDKOfflineSearchCallBack", result);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Forwards each login status change to JavaScript as RNXBTalkIMConnectStateChanged, with the
     * status under the "state" key.
     */
    public void onEventMainThread(final EventBusEvent.LoginComplete loginComplete) {
        Log.d(TAG, "SDK Status:" + loginComplete.loginStatus);
        WritableMap result = ArgumentsExt.fromMap(MapBuilder.of("state", loginComplete.loginStatus));
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RNXBTalkIMConnectStateChanged", result);
    }

    /**
     * Pushes a sync state change to JavaScript as RNXBTalkOnSyncStateEvent. If stateValueList does
     * not parse as a JSON array, the error is logged and the event is still emitted, carrying only
     * businessKey.
     */
    public void onEventMainThread(final EventBusEvent.onSyncStateEvent syncStateEvent) {
        WritableMap result = ArgumentsExt.fromMap(MapBuilder.of("businessKey", syncStateEvent.businessKey));
        try {
            result.putArray("stateValueList", ArgumentsExt.fromJsonArray(new JSONArray(syncStateEvent.stateValueList)));
        } catch (JSONException e) {
            Log.u("com.error.getSyncedState", ErrorStackUtil.getCrashStack(e));
        }
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RNXBTalkOnSyncStateEvent", result);
    }

    /**
     * Called when the React instance is torn down. It undoes the registration made in initialize,
     * so the EventBus no longer holds this module or sends it events.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts a download for each message map in order and resolves "succ" once every startDownload
     * call has returned. The promise does not wait for the downloads to finish. If any item
     * throws, the promise is rejected, but downloads already started for earlier items are left
     * running.
     */
    @ReactMethod
    public void downloadIMFile(ReadableArray imMsgList, Promise promise) {
        try {
            for (int i = 0; i < imMsgList.size(); i++) {
                ReadableMap imMsgItem = imMsgList.getMap(i);
                IMFileDownload.getInstance().startDownload(imMsgItem, this.getReactApplicationContext());
            }
            promise.resolve("succ");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Collects one status per message map, in the same order as the input, and resolves them as a
     * JavaScript array. For example, three maps give a three-element array whose index i belongs
     * to imMsgList[i]. Any exception rejects the whole call.
     */
    @ReactMethod
    public void getDownloadedStatus(ReadableArray imMsgList, Promise promise) {
        try {
            List statusList = new ArrayList<>();
            for (int i = 0; i < imMsgList.size(); i++) {
                ReadableMap imMsgItem = imMsgList.getMap(i);
                statusList.add(IMFileDownload.getInstance().getDownloadStatus(imMsgItem));
            }
            WritableArray results = Arguments.fromList(statusList);
            promise.resolve(results);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 设置 UDID
     */
    @ReactMethod
    public void setUdid(String udid, Promise promise) {
        // A null or empty udid is rejected with code 10001. Otherwise the value is passed straight
        // to the SDK and the call resolves "succ" without waiting for any confirmation.
        if (TextUtils.isEmpty(udid)) {
            promise.reject("10001", "parameters error");
            return;
        }
        BJniUtil.setUdid(udid);
        promise.resolve("succ");
    }


    /**
     * 根据同步业务key 获取业务同步状态
     *
     * @param businessKey 同步业务key
     */

    @ReactMethod
    public void getSyncedState(String businessKey, Promise promise) {
        // All the work, including the argument check, runs on the shadow handler rather than the
        // calling thread. The promise is therefore settled from that handler. An empty key is
        // rejected there with code 10001.
        HandlerProvider.getShadowHandler().post(() -> {
            if (TextUtils.isEmpty(businessKey)) {
                promise.reject("10001", "parameters error");
                return;
            }
            String syncedState = BJniUtil.getSyncedState(businessKey);
            // The resolved map always has businessKey. stateValueList is added only if the SDK's
            // string parses as a JSON array; otherwise the parse error is logged and the map
            // resolves without that key.
            WritableMap result = ArgumentsExt.fromMap(MapBuilder.of("businessKey", businessKey));
            try {
                result.putArray("stateValueList", ArgumentsExt.fromJsonArray(new JSONArray(syncedState)));
            } catch (JSONException e) {
                Log.u("com.error.getSyncedState", ErrorStackUtil.getCrashStack(e));
            }
            promise.resolve(result);
        });
    }

    /**
     * @description 根据同步业务key 批量获取业务同步状态
     */
    @ReactMethod
    public void getSyncedStatePDA(ReadableArray businessKeysArr, Promise promise) {

        // Batch form of getSyncedState, also run on the shadow handler. A null or empty key array
        // is rejected with code 10001 before the SDK is called.
        HandlerProvider.getShadowHandler().post(() -> {
            if (businessKeysArr == null || businessKeysArr.size() == 0) {
                promise.reject("10001", "parameters error");
                return;
            }
            // The keys reach the SDK as one JSON text; for example, the JavaScript array ["a","b"]
            // is sent as the string ["a","b"].
            final JSONArray businessKeys = ArgumentsExt.toJsonObject(businessKeysArr);
            String syncedState = BJniUtil.getSyncedStatePDA(businessKeys.toString());
            WritableMap result = Arguments.createMap();
            // The requested keys are echoed back next to the states so JavaScript can pair them
            // up. As in getSyncedState, a state string that fails to parse leaves stateValueList
            // out rather than rejecting.
            result.putArray("businessKeys", ArgumentsExt.fromReadableArray(businessKeysArr));
            try {
                result.putArray("stateValueList", ArgumentsExt.fromJsonArray(new JSONArray(syncedState)));
            } catch (JSONException e) {
                Log.u("com.error.getSyncedState", ErrorStackUtil.getCrashStack(e));
            }
            promise.resolve(result);
        });
    }

    /**
     * 切换账号
     */
    @ReactMethod
    public void switchAccount(String accessToken, Promise promise) {
        // errCode 0 from the SDK callback resolves with null. Any other code rejects with that
        // code as a string and the message, with a null message replaced by an empty one. The
        // promise is settled on whatever thread the SDK callback runs on.
        BJniUtil.switchAccount(accessToken, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if (errCode == 0) {
                    promise.resolve(null);
                } else {
                    promise.reject(String.valueOf(errCode), StringUtils.nullToEmpty(errMsg));
                }
            }
        });
    }

    /**
     * Lets the user pick a chat with the search screen, then sends the card to it as a message.
     * The promise resolves with a status map: "error" when there is no activity or the picker
     * result lacks its extras, "cancel" when the result is not OK or has another request code, and
     * "success" after the SDK reports errCode 0. An SDK failure rejects instead.
     */
    @ReactMethod
    public void sendCardMessage(String text, ReadableMap cardDic, boolean shouldJumpToChatActivity, Promise promise) {
        final Activity mActivity = getCurrentActivity();
        if (mActivity == null) {
            promise.resolve(ArgumentsExt.fromMap(MapBuilder.of("status", "error")));
            return;
        }
        // These extras set up the search screen as a picker that returns a selection instead of
        // opening a chat. The scope value is passed through unchanged.
        Intent it = new Intent(ApplicationUtil.getContext(), SearchActivity.class);
        it.putExtra("sel_trans_user", true);
        it.putExtra("sel_trans_result", true);
        it.putExtra("search_scope", 6);
        // The listener has to be added before startActivityForResult so that it is in place when
        // the picker returns.
        this.getReactApplicationContext().addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // The listener removes itself on the first result it sees, whatever the request
                // code, so one sendCardMessage call settles its promise exactly once.
                BTalkSDKModule.this.getReactApplicationContext().removeActivityEventListener(this);
                if (resultCode == Activity.RESULT_OK && requestCode == BTALK_RESULT) {
                    // The picker reports the chosen conversation through jid and is_muc. is_muc
                    // picks a group or a one-to-one message built from the current user's id.
                    if (data != null && data.hasExtra("jid") && data.hasExtra("is_muc")) {
                        final String jid = data.getStringExtra("jid");
                        final boolean isMuc = data.getBooleanExtra("is_muc", false);
                        String currentID = CurrentPreference.getInstance().getUserId();
                        IMMessage message;
                        if (isMuc) {
                            message = MessageUtils.generateMucIMMessage(currentID, jid);
                        } else {
                            message = MessageUtils.generateSingleIMMessage(currentID, jid, "");
                        }
                        // The card map is stored in the ext field as JSON text, and the text
                        // argument becomes the body. A null text becomes an empty string.
                        message.setExt(StringUtils.nullToEmpty(ArgumentsExt.toJsonObject(cardDic).toString()));
                        message.setBody(StringUtils.nullToEmpty(text));
                        message.setFromName(CurrentPreference.getInstance().getFullName());
                        message.setMsgType(9999);
                        BJniUtil.sendMessageBySdk(message, new IRequestCallback() {
                            @Override
                            public void handleCallback(final String result, final int errCode, final String errMsg) {
                                Log.d(BTalkSDKModule.NAME, "send msg callback result:" + result + ", errCode:" + errCode + ", errMsg:" + errMsg);
                                // The SDK callback may arrive on any thread, so the promise is
                                // settled from the main handler.
                                HandlerProvider.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (errCode == 0) {
                                            // The promise resolves right away, but the jump to the
                                            // chat is posted 100 ms later on the main handler.
                                            // JavaScript may therefore see success before the chat
                                            // screen opens, or with no jump at all when
                                            // shouldJumpToChatActivity is false.
                                            HandlerProvider.getMainHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    jumpToChatActivity(shouldJumpToChatActivity, jid, isMuc);
                                                }
                                            }, 100);
                                            promise.resolve(ArgumentsExt.fromMap(MapBuilder.of("status", "success")));
                                        } else {
                                            promise.reject(String.valueOf(errCode), errMsg);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        promise.resolve(ArgumentsExt.fromMap(MapBuilder.of("status", "error")));
                    }
                } else {
                    promise.resolve(ArgumentsExt.fromMap(MapBuilder.of("status", "cancel")));
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
        // The picker is started from the current activity with BTALK_RESULT, the same code the
        // listener above checks.
        mActivity.startActivityForResult(it, BTALK_RESULT);
    }

    /**
     * Does nothing when the caller did not ask to jump. Otherwise it opens ChatActivity for the
     * jid and marks it as a group chat when isMuc is true.
     */
    private void jumpToChatActivity(boolean shouldJumpToChatActivity, final String jid, final boolean isMuc) {
        if (!shouldJumpToChatActivity) {
            return;
        }
        Intent intent = new Intent(ApplicationUtil.getContext(), ChatActivity.class);
        // NEW_TASK is needed because the intent is started from the application, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jid", jid);
        intent.putExtra("isFromChatRoom", isMuc);
        ApplicationUtil.getApplication().startActivity(intent);
    }

    /**
     * Runs a keyword search over people, groups and message history at once. Only the categories
     * whose flags are true have their results handed to the SearchBean, which holds the promise;
     * the three callbacks never settle the promise themselves.
     */
    @ReactMethod
    public void search(boolean searchGroup, boolean searchPerson, boolean searchMsg, String keyword, Promise promise) {
        // An empty keyword, or all three flags false, is rejected with code 10001 before the SDK
        // is called.
        if (StringUtil.isEmpty(keyword) || (!searchGroup && !searchPerson && !searchMsg)) {
            promise.reject("10001", "parameters error");
            return;
        }
        // The bean gets the promise together with the negated flags, one for each category that
        // was not requested, so for searchPerson=true and the other two false it receives false,
        // true, true in its constructor order (group, person, msg).
        final SearchBean searchBean = new SearchBean(promise, !searchGroup, !searchPerson, !searchMsg);
        BJniUtil.searchByKeyword(keyword, new IRequestCallback() {
                    @Override
                    public void handleCallback(final String result, final int errCode, final String errMsg) {
                        Log.d(TAG, "searchByKeyword-person-errCode:" + errCode + ", errMsg:" + errMsg);
                        Log.d(TAG, "searchByKeyword-person-result:" + result);
                        // Each callback posts to the main handler before building its map, so the
                        // bean's setters are always called on the main thread.
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (searchPerson) {
                                    // Each category map holds either an "error" map with code and
                                    // msg, or a "data" array. If the result JSON fails to parse,
                                    // the error is logged and the map is delivered empty.
                                    WritableMap resultMap = Arguments.createMap();
                                    if (errCode != 0) {
                                        WritableMap errorMap = Arguments.createMap();
                                        errorMap.putInt("code", errCode);
                                        errorMap.putString("msg", errMsg);
                                        resultMap.putMap("error", errorMap);
                                    } else {
                                        try {
                                            // The SDK's user fields are renamed for JavaScript:
                                            // {"uid":"u1","dept":"R&D"} becomes
                                            // {"userId":"u1","department":"R&D"}. Entries without
                                            // these keys pass through unchanged.
                                            JSONArray users = new JSONObject(result).getJSONArray("users");
                                            for (int i = 0; i < users.length(); i++) {
                                                JSONObject jsonObject = (JSONObject) (users.get(i));
                                                if (jsonObject.has("uid")) {
                                                    Object uid = jsonObject.get("uid");
                                                    jsonObject.remove("uid");
                                                    jsonObject.put("userId", uid);
                                                }
                                                if (jsonObject.has("dept")) {
                                                    Object dept = jsonObject.get("dept");
                                                    jsonObject.remove("dept");
                                                    jsonObject.put("department", dept);
                                                }
                                            }
                                            resultMap.putArray("data", ArgumentsExt.fromJsonArray(users));
                                        } catch (Exception e) {
                                            Log.u(TAG, e.toString());
                                        }
                                    }
                                    searchBean.setUser(resultMap);
                                }
                            }
                        });
                    }
                }, new IRequestCallback() {
                    @Override
                    public void handleCallback(final String result, final int errCode, final String errMsg) {
                        Log.d(TAG, "searchByKeyword-group-errCode:" + errCode + ", errMsg:" + errMsg);
                        Log.d(TAG, "searchByKeyword-group-result:" + result);
                        // The group callback follows the same pattern, reading the "groups" array
                        // from the SDK result.
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (searchGroup) {
                                    WritableMap resultMap = Arguments.createMap();
                                    if (errCode != 0) {
                                        WritableMap errorMap = Arguments.createMap();
                                        errorMap.putInt("code", errCode);
                                        errorMap.putString("msg", errMsg);
                                        resultMap.putMap("error", errorMap);
                                    } else {
                                        try {
                                            resultMap.putArray("data", ArgumentsExt.fromJsonArray(new JSONObject(result).getJSONArray("groups")));
                                        } catch (Exception e) {
                                            Log.u(TAG, e.toString());
                                        }
                                    }
                                    searchBean.setGroup(resultMap);
                                }
                            }
                        });
                    }
                }, new IRequestCallback() {
                    @Override
                    public void handleCallback(final String result, final int errCode, final String errMsg) {
                        Log.d(TAG, "searchByKeyword-msg-errCode:" + errCode + ", errMsg:" + errMsg);
                        Log.d(TAG, "searchByKeyword-msg-result:" + result);
                        // The message callback follows the same pattern, reading the "historyMsgs"
                        // array.
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (searchMsg) {
                                    WritableMap resultMap = Arguments.createMap();
                                    if (errCode != 0) {
                                        WritableMap errorMap = Arguments.createMap();
                                        errorMap.putInt("code", errCode);
                                        errorMap.putString("msg", errMsg);
                                        resultMap.putMap("error", errorMap);
                                    } else {
                                        try {
                                            resultMap.putArray("data", ArgumentsExt.fromJsonArray(new JSONObject(result).getJSONArray("historyMsgs")));
                                        } catch (Exception e) {
                                            Log.u(TAG, e.toString());
                                        }
                                    }
                                    searchBean.setMsg(resultMap);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Fetches group details. sendResult settles the promise on the main thread, resolving {data:
     * parsed object} or rejecting with the SDK error code. Only a null groupId is refused up
     * front; an empty string is passed through to the SDK.
     */
    @ReactMethod
    public void getGroupInfo(String groupId, final Promise promise) {
        if (groupId == null) {
            promise.reject("10001", "parameters error");
            return;
        }
        BJniUtil.getGroupInfo(groupId, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getGroupInfo-msg-errCode:" + errCode + ", errMsg:" + errMsg);
                Log.d(TAG, "getGroupInfo-msg-result:" + result);
                sendResult(false, result, errCode, errMsg, promise);
            }
        });
    }

    /**
     * Another way of getting group details. The SDK reply is never parsed or rejected: it always
     * resolves with the raw result string, the error code as a string, and errMsg. JavaScript has
     * to check code itself.
     */
    @ReactMethod
    public void groupInfo(String groupId, final Promise promise) {
        if (groupId == null) {
            promise.reject("10001", "parameters error");
            return;
        }
        Log.d(TAG, "getGroupInfo:" + groupId);
        BJniUtil.getGroupInfo(groupId, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getGroupInfo-msg-errCode:" + errCode + ", errMsg:" + errMsg);
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getGroupInfo->js:");
                        final Map<String, String> map = MapBuilder.of("result", result, "code", String.valueOf(errCode), "errMsg", errMsg);
                        promise.resolve(ArgumentsExt.fromMap(map));
                    }
                });
            }
        });
    }

    /**
     * Starts an asynchronous offline search. The promise only confirms that the search started;
     * the results come later as RNXBTalkSDKOfflineSearchCallBack events carrying this sequence. An
     * empty keyword or a null category list is rejected with code 10001.
     */
    @ReactMethod
    public void offlineSearch(double sequence, String keyword, ReadableArray categoryList, Promise promise) {
        if (TextUtils.isEmpty(keyword) || categoryList == null) {
            promise.reject("10001", "parameters error");
            return;
        }
        synchronized (lock) {
            try {
                // The sequence is registered before the SDK call, under the same lock the event
                // handler takes, so a result cannot arrive before its sequence is in the list. The
                // double from JavaScript is cut to a long, so 42.0 becomes 42.
                this.mSequenceList.add((long) sequence);
                BJniUtil.offlineSearch((long) sequence, this.getCategoryJson(categoryList), keyword);
                promise.resolve("succ");
            } catch (Exception e) {
                promise.reject(e);
            }
        }
    }

    /**
     * Turns the category list into a JSON array for the SDK. An empty list stands for all three
     * categories, so [] becomes [1,2,3].
     */
    private String getCategoryJson(ReadableArray categoryList) {
        ArrayList<Serializable> list = ArgumentsExt.toArrayList(categoryList);
        if (list.size() == 0) {
            list.add(1);
            list.add(2);
            list.add(3);
        }
        return JsonUtils.getGson().toJson(list);
    }


    /**
     * Same flow as offlineSearch, but limited to one conversation. Results arrive through the same
     * event and are filtered by the same sequence list. An empty conversationId or keyword is
     * rejected with code 10001.
     */
    @ReactMethod
    public void offlineSearchInConversation(double sequence, String keyword, String conversationId, Promise promise) {

        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(keyword)) {
            promise.reject("10001", "parameters error");
            return;
        }

        synchronized (lock) {
            try {
                this.mSequenceList.add((long) sequence);
                BJniUtil.offlineSearchInConversation((long) sequence, conversationId, keyword);
                promise.resolve("succ");
            } catch (Exception e) {
                promise.reject(e);
            }
        }
    }

    /**
     * Passes a click on an offline search result to the SDK and resolves "succ" right away. Only
     * an empty jid is rejected.
     */
    @ReactMethod
    public void offlineSearchClick(int type, String jid, Promise promise) {
        if (TextUtils.isEmpty(jid)) {
            promise.reject("10001", "parameters error");
            return;
        }
        BJniUtil.offlineSearchClick(type, jid);
        promise.resolve("succ");
    }

    /**
     * Looks up the user's mobile number and opens the dialer with it. ACTION_DIAL only fills in
     * the number, so the user still has to place the call. On failure a toast shows the SDK
     * message, or a generic failure text, and the promise is rejected.
     */
    @ReactMethod
    public void callPhoneWithUserId(String userId, final Promise promise) {
        if (TextUtils.isEmpty(userId)) {
            promise.reject("10001", "paramters error");
            return;
        }
        // Only the id returned by BtalkStringUtils.parseLocalpart is sent to the SDK, not the full
        // userId string.
        BJniUtil.getUserMobile(BtalkStringUtils.parseLocalpart(userId), new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getUserMobile result:" + result + "errCode:" + errCode + "," + "errMsg:" + errMsg);
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both errCode 0 and a non-empty number. An empty result
                        // with code 0 is rejected with code "0".
                        if (!TextUtils.isEmpty(result) && errCode == 0) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + result));
                            // NEW_TASK is required because the intent is started from the React
                            // application context rather than an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getReactApplicationContext().startActivity(intent);
                            promise.resolve("succ");
                        } else {
                            if (!TextUtils.isEmpty(errMsg)) {
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), errMsg, Toast.LENGTH_SHORT));
                            } else {
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), R.string.atom_ui_request_fail, Toast.LENGTH_SHORT));
                            }
                            promise.reject(String.valueOf(errCode), StringUtils.nullToEmpty(errMsg));
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a one-to-one audio or video call once the four media and storage permissions are
     * granted. If they are missing, it asks for them through the current PermissionAwareActivity
     * and starts the call only if every one is granted. Any refusal shows a toast and rejects with
     * code 10002.
     */
    @ReactMethod
    public void createAVChatWithUserId(String userId, String mediaType, final Promise promise) {
        Log.u("BJniUtil_AVRoom", "createAVRoomSingle: userId:" + userId + " mediaType:" + mediaType);
        // If the forbid manager blocks calls, the call is rejected with code 10001 before any
        // other check.
        if (ForbidManager.getInstance().checkForbid()) {
            promise.reject("10001", "不允许");
            return;
        }

        // Only "audio" and "video" map to a media type. Any other value leaves -1 and is rejected,
        // as is an empty userId.
        int type = -1;
        if ("audio".equals(mediaType)) {
            type = AVMediaType.AVMediaType_Audio.getType();
        }
        if ("video".equals(mediaType)) {
            type = AVMediaType.AVMediaType_Video.getType();
        }
        if (type == -1 || TextUtils.isEmpty(userId)) {
            promise.reject("10001", " paramters error");
            return;
        }
        final int finalMediaType = type;
        // The activity lookup and the permission work run from the main handler;
        // getCurrentActivityAsync then hands over the activity to work on.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getReactApplicationContext().getCurrentActivityAsync(new AsyncActivityOperator() {
                    @Override
                    public void operate(Activity activity) {
                        String[] permissions = {
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        boolean check = PermissionUtils.checkPermissionAllGranted(permissions);
                        if (!check) {
                            PermissionAwareActivity mActivity = getPermissionAwareActivity();
                            // Without a PermissionAwareActivity, permissions cannot be requested,
                            // so the call fails at once with the same toast and code 10002.
                            if (mActivity == null) {
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
                                promise.reject("10002", "没有权限");
                                return;
                            }
                            mActivity.requestPermissions(permissions, VCHAT_VIDEO, new PermissionListener() {
                                @Override
                                public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                                    if (requestCode != VCHAT_VIDEO) {
                                        return false;
                                    }
                                    // One denied permission is enough to reject. Returning true
                                    // tells the caller that this listener handled its own request
                                    // code.
                                    for (int result : grantResults) {
                                        if (result != PackageManager.PERMISSION_GRANTED) {
                                            ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
                                            promise.reject("10002", "没有权限");
                                            return true;
                                        }
                                    }
                                    JumpVChatActivityImpl.getInstance().createSingleAVRoom(finalMediaType, userId, ApplicationUtil.getContext());
                                    promise.resolve("succ");
                                    return true;
                                }
                            });
                        } else {
                            JumpVChatActivityImpl.getInstance().createSingleAVRoom(finalMediaType, userId, ApplicationUtil.getContext());
                            promise.resolve("succ");
                        }

                    }
                });
            }
        });
    }

    /**
     * Resolves {data: [...]} with the locally stored recent conversations, or rejects with the SDK
     * error code. The list is parsed as a JSON array by sendResult.
     */
    @ReactMethod
    public void getAllConversations(final Promise promise) {
        BJniUtil.getRecentConv4mLocal((-1), new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getAllConversations-msg-errCode:" + errCode + ", errMsg:" + errMsg);
                Log.d(TAG, "getAllConversations-msg-result:" + result);
                sendResult(true, result, errCode, errMsg, promise);
            }
        });
    }

    /**
     * Fetches conversations filtered by categoryId, with an empty second filter argument, and
     * resolves them as a data array through sendResult.
     */
    @ReactMethod
    public void getConversationList(ReadableArray jids, int categoryId, final Promise promise) {
        BJniUtil.getAllConvByFilter(categoryId, "", new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                sendResult(true, result, errCode, errMsg, promise);
            }
        });
    }

    /**
     * A null or empty user list, or an empty groupId, is rejected with code 10001. Otherwise the
     * list is converted to a Java list and the private overload does the work.
     */
    @ReactMethod
    public void addUserToGroup(ReadableArray userIdList, String groupId, Promise promise) {
        if (userIdList == null || userIdList.size() <= 0 || TextUtils.isEmpty(groupId)) {
            promise.reject("10001", "paramters error");
            return;
        }
        ArrayList list = ArgumentsExt.toArrayList(userIdList);
        addUserToGroup(list, groupId, promise);
    }

    /**
     * Sends the member ids to the SDK as one JSON array and settles the promise on the main
     * thread: "succ" on errCode 0, otherwise a rejection with the code and the message, using an
     * empty string for a null message.
     */
    private void addUserToGroup(List userIdList, final String groupId, final Promise promise) {
        List userList = userIdList;
        BJniUtil.addMembers(JsonUtils.getGson().toJson(userList), groupId, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0) {
                            promise.resolve("succ");
                        } else {
                            promise.reject(String.valueOf(errCode), StringUtils.nullToEmpty(errMsg));
                        }
                    }
                });
            }
        });
    }


    /**
     * Creates a group directly from JavaScript. An empty or null user list is rejected.
     * Integer.MIN_VALUE is passed as the tag, so closeActivityByVCTag does nothing for groups made
     * this way.
     */
    @ReactMethod
    public void createGroup(ReadableArray userIdList, String groupName, String description, boolean shouldJump, Promise promise) {
        if (userIdList == null || userIdList.size() == 0) {
            promise.reject("10001", "paramters error");
            return;
        }
        ArrayList list = ArgumentsExt.toArrayList(userIdList);
        createGroup(list, groupName, description, shouldJump, Integer.MIN_VALUE, promise);
    }

    /**
     * Asks the main RN project, through the bridge manager, to show a multi-select picker for
     * adding members, then adds the people it returns. Runs on the thread pool because the bridge
     * request is made from there.
     */
    public void addGroupMembers(List<String> groupMemberList, String groupId, Promise promise) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                Map params = new HashMap();
                params.put("eventName", "RNXSharpWillAddUserToGroupRequest");
                params.put("groupId", groupId);
                params.put("groupMemberList", groupMemberList);

                Map extInfo = new HashMap();
                extInfo.put("checkType", "multi");
                extInfo.put("defaultCheckType", "multi");
                extInfo.put("title", "添加群成员");
                List<Integer> category = Lists.newArrayList(1);
                extInfo.put("category", category);
                extInfo.put("rnNeedAutoCloseVC", true);

                params.put("extInfo", extInfo);
                // The picker's reply is unwrapped by checkAndGetData, which has already rejected
                // the promise if the reply is null, cancelled or failed.
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpWillAddOrCreateGroupRequest", new JSONObject(params), new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) throws JSONException {
                        JSONObject data = checkAndGetData(obj, promise);
                        if (data == null) {
                            return;
                        }
                        // The reply carries groupMemberList as a JSON string, not an array, so it
                        // is read as text and parsed with Gson; for example the string ["u1","u2"]
                        // gives a two-element list. An empty or missing list is rejected.
                        List list = JsonUtils.getGson().fromJson(data.getString("groupMemberList"), List.class);
                        if (list == null || list.size() == 0) {
                            promise.reject("10001", "paramters error");
                            return;
                        }
                        // The groupId from the reply, not the method argument, decides which group
                        // receives the members.
                        String groupId = data.optString("groupId", "");
                        if (TextUtils.isEmpty(groupId)) {
                            promise.reject("10001", "paramters error");
                            return;
                        }
                        addUserToGroup(list, groupId, promise);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.d(TAG, String.format("code:%d msg:%s", code, msg));
                        promise.reject(String.valueOf(code), msg);
                    }
                });
            }
        });
    }

    /**
     * Asks the main RN project to show a member picker for a new group, then creates the group
     * from the initial members together with the ones picked.
     */
    public void createGroup(List<String> groupMemberList, Promise promise) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                Map params = new HashMap();
                params.put("groupMemberList", groupMemberList);
                params.put("eventName", "RNXSharpWillCreateGroupRequest");
                Map extInfo = new HashMap();
                extInfo.put("title", "添加群成员");
                extInfo.put("checkType", "multi");
                extInfo.put("defaultCheckType", "multi");
                List<Integer> category = Lists.newArrayList(1);
                extInfo.put("category", category);
                extInfo.put("rnNeedAutoCloseVC", false);
                params.put("extInfo", extInfo);
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpWillAddOrCreateGroupRequest", new JSONObject(params), new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) throws JSONException {

                        JSONObject data = checkAndGetData(obj, promise);
                        if (data == null) {
                            return;
                        }
                        // Integer.MIN_VALUE stands for no tag, and closeActivityByVCTag treats it
                        // as nothing to close.
                        int vcTag = data.optInt("rnNeedCloseVCTag", Integer.MIN_VALUE);
                        // Initial and picked ids are merged through a set, so duplicates collapse:
                        // [a,b] plus a picked [b,c] gives {a,b,c}, in no fixed order.
                        Set<String> userIdList = new HashSet<>(groupMemberList);
                        JSONArray list;
                        if (!data.has("groupMemberList")) {
                            list = new JSONArray();
                        } else {
                            list = data.getJSONArray("groupMemberList");
                        }
                        for (int i = 0; i < list.length(); i++) {
                            userIdList.add(list.getString(i));
                        }
                        String groupName = data.optString("groupName", "");
                        String description = data.optString("description", "");
                        // Name and description default to empty strings, and shouldJump defaults
                        // to true when the reply leaves these keys out.
                        boolean shouldJump = data.optBoolean("shouldJump", true);
                        createGroup(new ArrayList(userIdList), groupName, description, shouldJump, vcTag, promise);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.d(TAG, String.format("code:%d msg:%s", code, msg));
                        promise.reject(String.valueOf(code), msg);
                    }
                });
            }
        });
    }


    /**
     * Converts the JavaScript message maps into IMMessage objects with Gson and starts the forward
     * flow, either as one merged message (type 2) or message by message (type 3). Any parsing
     * error rejects with code 10001 and the exception text.
     */
    @ReactMethod
    public void forwardMessage(ReadableArray messageList, boolean isMerge, String MPAsabstract, final Promise promise) {
        try {
            JSONArray js = ArgumentsExt.toJsonObject(messageList);
            ArrayList<IMMessage> list = JsonUtils.getGson().fromJson(js.toString(), new TypeToken<ArrayList<IMMessage>>() {
            }.getType());
            if (isMerge) {
                //合并转发
                IMMessage imMessage = IMMessageUtil.getInstance().getMergeMessage(list, MPAsabstract);
                this.forwardMessage(Lists.newArrayList(imMessage), 2, false, promise);
            } else {
                //逐条转发
                this.forwardMessage(list, 3, false, promise);
            }
        } catch (Exception e) {
            promise.reject("10001", e.toString());
        }
    }

    /**
     * Builds the picker request: the messages as JSON, an intro line and the jump flag. It then
     * asks the main RN project to pick receivers, and sends through the merge or one-by-one path
     * depending on forwardType.
     */
    public void forwardMessage(List<IMMessage> forwardMessages, int forwardType, boolean shouldJump, final Promise promise) throws JSONException {
        // The intro depends on forwardType: 3 gives a count line (with five messages the number
        // shown is 5), 2 uses the merged message's body, and 1 uses a preview built from the first
        // message's body and type. Types 1 and 2 read element 0, so they need a non-empty list.
        String intro = forwardType == 3 ? String.format("[逐条转发]共%s条消息", Integer.toString(forwardMessages.size())) : "";
        if (forwardType == 2) {
            intro = String.format("[合并转发]%s", forwardMessages.get(0).getBody());
        }
        if (forwardType == 1) {
            IMMessage item = forwardMessages.get(0);
            intro = ChatTextHelper.showContennTypeFromForward(item.getBody(), item.getMsgType());
        }
        final Map data = new HashMap();
        data.put("messageList", JsonUtils.getGson().toJson(forwardMessages));
        data.put("intro", intro);
        data.put("shouldJump", shouldJump);
        Map extInfo = new HashMap();
        extInfo.put("checkType", "multi");
        // The picker is set to multi-select and offered categories 1 and 2.
        extInfo.put("category", Lists.newArrayList(1, 2));
        extInfo.put("rnNeedAutoCloseVC", false);
        data.put("extInfo", extInfo);

        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpWillForwardMessageRequest", new JSONObject(data), new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) throws JSONException {
                        JSONObject data = checkAndGetData(obj, promise);
                        if (data == null) {
                            return;
                        }
                        // The reply returns the messages and the receivers as JSON strings. If
                        // either is missing, the promise is rejected and the picker is closed at
                        // once.
                        int vcTag = data.optInt("rnNeedCloseVCTag", Integer.MIN_VALUE);
                        String forwardMsgList = data.optString("messageList", "");
                        String receiverList = data.optString("sendTo", "");
                        if (TextUtils.isEmpty(forwardMsgList) ||
                                TextUtils.isEmpty(receiverList)) {
                            promise.reject("10001", "paramters error");
                            closeActivityByVCTag(vcTag, false);
                            return;
                        }

                        // Only forwardType 2 takes the merge path; every other type is sent one
                        // message at a time.
                        if (forwardType == 2) {
                            forwardMessagesMerge(forwardMsgList,
                                    data.optString("attachment", ""),
                                    receiverList,
                                    data.optBoolean("shouldJump", false),
                                    vcTag,
                                    promise);
                        } else {
                            forwardMessagesOneByOne(forwardMsgList,
                                    data.optString("attachment", ""),
                                    receiverList,
                                    data.optBoolean("shouldJump", false),
                                    vcTag,
                                    promise);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.d(TAG, String.format("code:%d msg:%s", code, msg));
                        promise.reject(String.valueOf(code), msg);
                    }
                });
            }
        });
    }


    /**
     * Creates the group through the SDK and handles the reply on the main thread. On success it
     * caches the group name, optionally opens the group chat, and resolves "succ". Any failure
     * shows a retry dialog instead of rejecting, so the promise stays pending until a retry
     * succeeds or the user cancels.
     */
    private void createGroup(List userIdList, String groupName, String description, boolean shouldJump, int vcTag, Promise promise) {
        Gson gson = JsonUtils.getGson();
        List list = userIdList;
        BJniUtil.createGroup(StringUtils.nullToEmpty(groupName), StringUtils.nullToEmpty(description), gson.toJson(list), "", new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "createChatroom chatroom=" + result + "," + "errcode=" + errCode + ",errMsg=" + errMsg);
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result) && errCode == 0) {
                            // The result is parsed into a ChatRoom. A null parse is handled like
                            // an SDK error, with code -1.
                            ChatRoom room = JsonUtils.getGson().fromJson(result, ChatRoom.class);
                            if (room != null) {
                                Log.d(TAG, "createChatroom chatroom=" + result);
                                String roomId = room.getJid();
                                // The name is stored under the room jid before it is read back, so
                                // the chat screen opened below can show it.
                                InternDatas.saveName(roomId, room.getName());
                                String roomName = InternDatas.getName(roomId);
                                Log.d(TAG, "roomName =" + roomName + "," + "roomId=" + roomId);
                                // When jumping, the picker is closed only after the next activity
                                // resumes, so the chat screen is on top before the close request
                                // goes out.
                                if (shouldJump) {
                                    closeActivityByVCTag(vcTag, true);
                                    gotoChatActivity("groupchat", roomId);
                                } else {
                                    closeActivityByVCTag(vcTag, false);
                                }
                                promise.resolve("succ");
                            } else {
                                createGroupErrorTry(new Pair("-1", "数据错误"), userIdList, groupName, description, shouldJump, vcTag, promise);
                            }
                        } else {
                            createGroupErrorTry(new Pair(String.valueOf(errCode), errMsg), userIdList, groupName, description, shouldJump, vcTag, promise);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a modal dialog on the top activity with the error code and message. Retry calls
     * createGroup again with the same arguments and promise. Cancel rejects with -1 and closes the
     * picker at once. Because the dialog cannot be dismissed, one of the two buttons always
     * settles the flow.
     */
    private void createGroupErrorTry(Pair<String, String> error, List userIdList, String groupName, String description,
                                     boolean shouldJump, int vcTag, Promise promise) {
        new AlertDialog.Builder(ActivityStackUtil.getCurrentTopActivity()).setTitle("操作失败").setMessage(String.format("[%s]%s", error.first, error.second)).setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                createGroup(userIdList, groupName, description, shouldJump, vcTag, promise);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                promise.reject("-1", "取消");
                closeActivityByVCTag(vcTag, false);
            }
        }).setCancelable(false).show();
    }

    /**
     * Sends each message separately to every receiver, on the thread pool. Each receiver gets its
     * own cloned copy with a new id, target and timestamp, plus an optional attachment text
     * message at the end. Validation failures reject and close the picker, but sends already
     * handed to the SDK for earlier receivers stay sent.
     */
    private void forwardMessagesOneByOne(String forwardMsgList, String forwardInfoAttachment, String receiverList, boolean shouldJump, int vcTag, final Promise promise) {
        if (TextUtils.isEmpty(forwardMsgList) || TextUtils.isEmpty(receiverList)) {
            promise.reject("10001", "paramters error");
            closeActivityByVCTag(vcTag, false);
            return;
        }
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // Both JSON strings are parsed with Gson. A null result for either one rejects
                // with code 10001.
                ArrayList<IMMessage> msgList = JsonUtils.getGson().fromJson(forwardMsgList, new TypeToken<ArrayList<IMMessage>>() {
                }.getType());
                if (msgList == null) {
                    promise.reject("10001", "paramters error");
                    closeActivityByVCTag(vcTag, false);
                    return;
                }
                ArrayList<Map> receiverMapList = JsonUtils.getGson().fromJson(receiverList, new TypeToken<ArrayList<Map>>() {
                }.getType());
                if (receiverMapList == null) {
                    promise.reject("10001", "paramters error");
                    closeActivityByVCTag(vcTag, false);
                    return;
                }
                boolean goToChat = shouldJump;
                //forbid go to chat Activity, when forward more then one receiver
                if (receiverMapList.size() >= 2) {
                    goToChat = false;
                }
                // Each receiver entry must be a map with "type" and "conversationID". A missing
                // key rejects the whole call at that point.
                for (int ii = 0; ii < receiverMapList.size(); ii++) {
                    Map chatMap = receiverMapList.get(ii); // ["type", "conversationID"]
                    // The messages are cloned for each receiver because the loop below overwrites
                    // ids, targets and times.
                    List<IMMessage> sendIMMessageList = CopyUtil.clone(msgList);
                    if (sendIMMessageList == null) {
                        promise.reject("10001", "paramters error");
                        closeActivityByVCTag(vcTag, false);
                        return;
                    }
                    if (!chatMap.containsKey("type") || !chatMap.containsKey("conversationID")) {
                        promise.reject("10001", "paramters error");
                        closeActivityByVCTag(vcTag, false);
                        return;
                    }
                    // The type is lower-cased before it is checked, so "GroupChat" is accepted as
                    // "groupchat". Only "chat" and "groupchat" with a non-empty conversationID
                    // pass.
                    String type = ((String) chatMap.get("type")).toLowerCase();
                    String conversationID = (String) chatMap.get("conversationID");
                    int i;
                    for (i = 0; i < sendIMMessageList.size(); i++) {
                        IMMessage msg = sendIMMessageList.get(i);
                        IMMessageUtil.getInstance().forwaordChangeMessage(msg);
                        //check
                        if (conversationID.length() <= 0 || !(type.equals("groupchat") || type
                                .equals("chat"))) {
                            promise.reject("10001", "paramters error");
                            closeActivityByVCTag(vcTag, false);
                            return;
                        }
                        // A fresh SDK id keeps each copy separate from the original message and
                        // from the copies sent to other receivers.
                        msg.setId(BJniUtil.generateMsgID());
                        msg.setChatType(type);
                        msg.setConversationID(conversationID);
                        msg.setToID(conversationID);
                        // Each message gets a time offset of its message index in milliseconds,
                        // so the messages keep their order. For example, the fourth message
                        // (i = 3) gets +3 ms.
                        msg.setTime(new Date(System.currentTimeMillis() + i));
                        // The raw field is cleared so that the message is not sent with the
                        // original's raw text.
                        msg.setMessageRaw("");
                    }
                    //append MSPAbstract to send msg
                    if (!TextUtils.isEmpty(forwardInfoAttachment)) {
                        // A non-empty attachment becomes an extra text message (type 1) from the
                        // current user, one-to-one or group depending on the receiver type.
                        IMMessage attachmsg;
                        if (type.equals("chat")) {
                            attachmsg = MessageUtils.generateSingleIMMessage(CurrentPreference.getInstance()
                                    .getUserId(), conversationID, "");
                        } else {
                            attachmsg = MessageUtils.generateMucIMMessage(CurrentPreference.getInstance()
                                    .getUserId(), conversationID);
                        }
                        attachmsg.setBody(forwardInfoAttachment);
                        attachmsg.setMsgType(1);
                        // Here i equals the number of forwarded messages, so the attachment comes
                        // after them. With 3 messages that is +3 ms.
                        attachmsg.setTime(new Date(System.currentTimeMillis() + i));
                        sendIMMessageList.add(attachmsg);
                    }
                    // Sending is asynchronous. The promise below resolves once all receivers have
                    // been queued, not after the SDK confirms delivery.
                    sendMessagesAndRefresh(sendIMMessageList, type, conversationID, goToChat);
                }
                promise.resolve("succ");
                // When goToChat is true, the picker is closed only after the chat screen has
                // resumed; otherwise it is closed at once.
                closeActivityByVCTag(vcTag, goToChat);
            }
        });
    }

    /**
     * Sends a single merged message to every receiver, on the thread pool. The parsed list must
     * hold exactly one message; anything else is rejected. Each receiver gets a clone with a fresh
     * id and target, sent through sendMessageAndAttachmentMessage.
     */
    private void forwardMessagesMerge(String forwardMsgList, String forwardInfoAttachment, String receiverList, boolean shouldJump, int vcTag, Promise promise) {
        if (TextUtils.isEmpty(forwardMsgList) || TextUtils.isEmpty(receiverList)) {
            promise.reject("10001", "paramters error");
            closeActivityByVCTag(vcTag, false);
            return;
        }
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<IMMessage> msgList = JsonUtils.getGson().fromJson(forwardMsgList, new TypeToken<ArrayList<IMMessage>>() {
                }.getType());
                if (msgList == null || msgList.size() != 1) {
                    promise.reject("10001", "paramters error");
                    closeActivityByVCTag(vcTag, false);
                    return;
                }
                ArrayList<Map> receiverMapList = JsonUtils.getGson().fromJson(receiverList, new TypeToken<ArrayList<Map>>() {
                }.getType());
                if (receiverMapList == null) {
                    promise.reject("10001", "paramters error");
                    closeActivityByVCTag(vcTag, false);
                    return;
                }
                boolean goToChat = shouldJump;
                //forbid go to chat Activity, when forward more then one receiver
                if (receiverMapList.size() >= 2) {
                    goToChat = false;
                }
                for (int i = 0; i < receiverMapList.size(); i++) {
                    Map chatMap = receiverMapList.get(i); // ["type", "conversationID"]
                    // Clone element 0 again for every receiver so that the per-receiver changes
                    // below do not carry over between receivers.
                    IMMessage sendMessage = CopyUtil.clone(msgList.get(0));
                    IMMessageUtil.getInstance().forwaordChangeMessage(sendMessage);
                    if (sendMessage != null && chatMap.containsKey("type") && chatMap.containsKey("conversationID")) {
                        String type = ((String) chatMap.get("type")).toLowerCase();
                        String conversationID = (String) chatMap.get("conversationID");
                        //check
                        if (conversationID.length() <= 0 || !(type.equals("groupchat") || type
                                .equals("chat"))) {
                            promise.reject("10001", "paramters error");
                            closeActivityByVCTag(vcTag, false);
                            return;
                        }
                        sendMessage.setId(BJniUtil.generateMsgID());
                        sendMessage.setChatType(type);
                        sendMessage.setConversationID(conversationID);
                        sendMessage.setToID(conversationID);
                        // Here the offset is the receiver index, not a message index: the third
                        // receiver (i = 2) gets now + 2 ms.
                        sendMessage.setTime(new Date(System.currentTimeMillis() + i));
                        sendMessageAndAttachmentMessage(sendMessage, forwardInfoAttachment, type, conversationID, goToChat);
                    } else {
                        promise.reject("10001", "paramters error");
                        closeActivityByVCTag(vcTag, false);
                        return;
                    }
                }
                promise.resolve("succ");
                closeActivityByVCTag(vcTag, goToChat);
            }
        });
    }

    /**
     * Sends the list in one SDK call. Whatever the outcome, which is only logged, the callback
     * then refreshes the conversation or opens the chat.
     */
    private void sendMessagesAndRefresh(List<IMMessage> msgList, final String type, final String conversationID, boolean shouldJump) {
        final boolean goToChat = shouldJump;
        BJniUtil.sendMessagesBySdk(msgList, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "sendMessagesBySdk errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                refreshOrGoToChat(conversationID, type, goToChat);
            }
        });
    }

    /**
     * Merged messages (type 9998) go through the SDK's merge send, and all others through the
     * normal send. In both cases the callback then sends the attachment, if there is one, and
     * refreshes or jumps.
     */
    private void sendMessageAndAttachmentMessage(final IMMessage message, final String forwardInfoAttachment, final String type, final String conversationID, final boolean shouldJump) {
        final boolean goToChat = shouldJump;
        if (message.getMsgType() == 9998) {
            BJniUtil.sendMergeMessageBySdk(message, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.d(TAG, "sendMessageBySdk:" + errCode);
                    sendAttachmentMessageAndJump(message, forwardInfoAttachment, type, conversationID, goToChat);
                }
            });
        } else {
            BJniUtil.sendMessageBySdk(message, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.d(TAG, "sendMessageBySdk:" + errCode);
                    sendAttachmentMessageAndJump(message, forwardInfoAttachment, type, conversationID, goToChat);
                }
            });
        }
    }

    /**
     * Sends the attachment text, if any, to the same conversation as the forwarded message, with
     * its sender and target copied. The jump or refresh happens after the attachment is sent, or
     * right away when there is no attachment.
     */
    private void sendAttachmentMessageAndJump(IMMessage forwardMessage, String forwardInfoAttachment, final String type, final String conversationID, boolean shouldJump) {
        final boolean goToChat = shouldJump;
        if (!TextUtils.isEmpty(forwardInfoAttachment)) {
            IMMessage attachmsg;
            if ("chat".equals(forwardMessage.getChatType())) {
                attachmsg = MessageUtils.generateSingleIMMessage(forwardMessage.getFromID(), forwardMessage.getToID(), "");
            } else {
                attachmsg = MessageUtils.generateMucIMMessage(forwardMessage.getFromID(), forwardMessage.getToID());
            }
            attachmsg.setBody(forwardInfoAttachment);
            attachmsg.setMsgType(1);
            // One millisecond after the forwarded message, so the attachment sorts right after it;
            // a message at time t gets its attachment at t + 1.
            attachmsg.setTime(new Date(forwardMessage.getTime().getTime() + 1));
            BJniUtil.sendMessageBySdk(attachmsg, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.d(TAG, "sendAttachmentMessageBySdk:" + errCode);
                    refreshOrGoToChat(conversationID, type, goToChat);
                }
            });
        } else {
            refreshOrGoToChat(conversationID, type, goToChat);
        }
    }

    /**
     * Waits 500 ms on the shadow handler, then either opens the chat or posts ReceivedHistory so
     * an open conversation view reloads its history.
     */
    private void refreshOrGoToChat(final String conversationID, final String type, boolean shouldJump) {
        final boolean goToChat = shouldJump;
        HandlerProvider.getShadowHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (goToChat) {
                    gotoChatActivity(type, conversationID);
                } else {
                    EventBus.getDefault().post(new EventBusEvent.ReceivedHistory(0, conversationID));
                }
            }
        }, 500);
    }

    /**
     * Does nothing if type or conversationID is empty. Otherwise it posts to the main handler,
     * broadcasts CloseChatRoomEvent first so that an open chat screen can close, and then starts
     * ChatActivity from the top activity. "groupchat" marks it as a group chat.
     */
    private void gotoChatActivity(final String type, final String conversationID) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(conversationID)) {
            return;
        }
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventBusEvent.CloseChatRoomEvent("", true));
                Activity current = ActivityStackUtil.getCurrentTopActivity();
                // If there is no top activity, nothing is started and the caller is not told.
                if (current != null) {
                    Intent intent = new Intent(ActivityStackUtil.getCurrentTopActivity(), ChatActivity.class);
                    intent.putExtra("jid", conversationID);
                    intent.putExtra("isFromChatRoom", type.equals("groupchat"));
                    ActivityStackUtil.getCurrentTopActivity().startActivity(intent);
                }
            }
        });
    }


    /**
     * Unwraps a bridge reply such as {"code":1,"data":{...}} and returns the inner data object. A
     * missing reply or code rejects with -1, code 0 rejects as a cancel, and a negative code
     * rejects as aborted. A positive code with no data object rejects and returns null. Callers
     * must return when they get null, because the promise has already been settled.
     */
    private JSONObject checkAndGetData(JSONObject data, final Promise promise) {
        if (data == null || !data.has("code")) {
            promise.reject("-1", "data is null");
            return null;
        }
        int code = data.optInt("code", -1);
        if (code == 0) {
            promise.reject("0", "取消");
            return null;
        } else if (code < 0) {
            promise.reject("-1", "异常终止");
            return null;
        }
        JSONObject body = data.optJSONObject("data");
        if (body == null) {
            promise.reject("-1", "数据异常");
        }
        return body;
    }

    /**
     * Settles a promise from the main handler. A non-zero errCode rejects with that code.
     * Otherwise the result is parsed as an array or an object under "data". A parse failure is
     * logged, and the promise still resolves, with an empty map.
     */
    private void sendResult(boolean toArray, final String result, final int errCode, final String errMsg, final Promise promise) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final WritableMap finalResult = Arguments.createMap();
                if (errCode != 0) {
                    promise.reject(String.valueOf(errCode), errMsg);
                } else {
                    try {
                        if (toArray) {
                            final JSONArray jsonArray = new JSONArray(result);
                            finalResult.putArray("data", ArgumentsExt.fromJsonArray(jsonArray));
                        } else {
                            final JSONObject jsonObject = new JSONObject(result);
                            finalResult.putMap("data", ArgumentsExt.fromJsonObject(jsonObject));
                        }
                    } catch (Exception e) {
                        Log.u(TAG, e.toString());
                    }
                    promise.resolve(finalResult);
                }
            }
        });
    }

    /**
     * Negative tags, including the Integer.MIN_VALUE default, mean there is nothing to close. With
     * waitForOpen, the close request goes out when the next activity resumes; otherwise it is sent
     * at once.
     */
    private void closeActivityByVCTag(int vcTag, boolean waitForOpen) {
        if (vcTag < 0) {
            Log.d(BTalkSDKModule.TAG, "tag不存在");
            return;
        }
        if (waitForOpen) {
            // The callback fires on the first onActivityResumed of any activity in the app, sends
            // the close, and unregisters itself, so it runs only once.
            ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    sendVCTagCloseActivity(vcTag);
                    ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        } else {
            this.sendVCTagCloseActivity(vcTag);
        }
    }

    /**
     * Asks the main RN project to close the view with this tag. The request runs on the thread
     * pool, and its outcome is only logged.
     */
    private void sendVCTagCloseActivity(int vcTag) {
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXSharpShouldCloseVC", new JSONObject(MapBuilder.of("vcTag", vcTag)), new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) throws JSONException {
                        Log.d(TAG, "RNXSharpShouldCloseVC:succ");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.d(TAG, "RNXSharpShouldCloseVC:fail");
                    }
                });
            }
        });
    }

    /**
     * Returns null when there is no activity, or when the activity cannot request permissions.
     */
    private PermissionAwareActivity getPermissionAwareActivity() {
        // Used only by createAVChatWithUserId, so that the runtime permission request goes through
        // React's activity listener.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        } else if (!(activity instanceof PermissionAwareActivity)) {
            return null;
        }
        return (PermissionAwareActivity) activity;
    }

    /**
     * Exported to JavaScript as a constant at startup; canOpenConvByUniversal is always true.
     */
    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.of("canOpenConvByUniversal", true);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
