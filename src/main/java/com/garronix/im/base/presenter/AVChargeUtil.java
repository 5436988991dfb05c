/*
 * Static helpers that forward audio/video room requests (enter a room, leave it, start or stop
 * receiving a media type from a user) to BJniWrapper and log each one twice. The first log is
 * written before the request with its inputs. The second is written inside the request's callback
 * with the same inputs plus result, errCode and errMsg. Nothing is returned to the caller, and the
 * callbacks do nothing but log. Logging goes through a two-step path: the AVRoomInfo overload
 * flattens the room's fields into key/value pairs, and the varargs overload turns those pairs into
 * JSON handed to Log.u.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.JsonUtil;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 音视频相关逻辑
 */
public class AVChargeUtil {

    /**
     * Media type names callers can pass as mediaType; the methods here forward the string exactly
     * as given and do not compare it with these constants.
     */
    public static final String MT_AUDIO = "AUDIO";
    public static final String MT_VIDEO_SD = "VIDEO_SD";
    public static final String MT_VIDEO_HD = "VIDEO_HD";
    public static final String MT_VIDEO_FHD = "VIDEO_FHD";

    /**
     * 进入AVRoom
     */
    public static void enterTRTCRoom(final AVRoomInfo avRoomInfo) {
        // The same entry key is used for the request log and the callback log, so the two lines
        // can be matched by key.
        final String entry = "btalk.avChatStore.enterTRTCRoom";
        log(entry, avRoomInfo);

        // Sends the local gid as the third argument; the method returns right after issuing the
        // call, without waiting for the callback.
        BJniWrapper.enterTRTCRoom(avRoomInfo.getConversationToId(), avRoomInfo.getAvRoomId(), GidHelper.getLocalGid(),
                avRoomInfo.getAvRoomChatType(), avRoomInfo.getAvRoomMediaType(), new IRequestCallback() {
                    @Override
                    public void handleCallback(String result, int errCode, String errMsg) {
                        // Repeats the four room fields and then appends the callback's result and
                        // error values.
                        log(entry, avRoomInfo, "result", result, "errCode", errCode, "errMsg", errMsg);
                    }
                });
    }

    /**
     * 离开AVRoom
     */
    public static void leaveTRTCRoom(final String avRoomId) {
        final String entry = "btalk.avChatStore.leaveTRTCRoom";
        log(entry, "avRoomId", avRoomId);

        // Leave needs only the room id; no gid is passed here.
        BJniWrapper.leaveTRTCRoom(avRoomId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                log(entry, "avRoomId", avRoomId, "result", result, "errCode", errCode, "errMsg", errMsg);
            }
        });
    }

    /**
     * startSubscribeMediaType
     */
    public static void startSubscribeMediaType(final String avRoomId, final String uid, final String mediaType) {
        final String entry = "btalk.avChatStore.startSubscribeMediaType";
        log(entry, "avRoomId", avRoomId, "uid", uid, "mediaType", mediaType);

        // Starting a subscription includes the local gid, while stopping one below does not.
        BJniWrapper.startSubscribeMediaType(avRoomId, uid, GidHelper.getLocalGid(), mediaType, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                log(entry, "avRoomId", avRoomId, "uid", uid, "mediaType", mediaType,
                        "result", result, "errCode", errCode, "errMsg", errMsg);
            }
        });
    }

    /**
     * stopSubscribeMediaType
     */
    public static void stopSubscribeMediaType(final String avRoomId, final String uid, final String mediaType) {
        final String entry = "btalk.avChatStore.stopSubscribeMediaType";
        log(entry, "avRoomId", avRoomId, "uid", uid, "mediaType", mediaType);

        // Same argument order as start, minus the gid.
        BJniWrapper.stopSubscribeMediaType(avRoomId, uid, mediaType, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                log(entry, "avRoomId", avRoomId, "uid", uid, "mediaType", mediaType,
                        "result", result, "errCode", errCode, "errMsg", errMsg);
            }
        });
    }

    /**
     * Builds the four room fields first and then appends any extras, so the keys come out as
     * conversationId, avRoomId, chatType, mediaType, then for example result, errCode, errMsg;
     * avRoomInfo must be non-null because its getters are called at once.
     */
    private static void log(String entryKey, AVRoomInfo avRoomInfo, Object... entryDetail) {
        ArrayList<Object> logDetail = new ArrayList<>(Arrays.asList(
                "conversationId", avRoomInfo.getConversationToId(), "avRoomId", avRoomInfo.getAvRoomId(),
                "chatType", avRoomInfo.getAvRoomChatType(), "mediaType", avRoomInfo.getAvRoomMediaType()));
        // When called with no extras, entryDetail is an empty array, and this guard skips the
        // append.
        if (entryDetail != null && entryDetail.length > 0) {
            logDetail.addAll(Arrays.asList(entryDetail));
        }

        // toArray returns an Object[], which cannot match the AVRoomInfo parameter, so this
        // resolves to the varargs overload below rather than recursing.
        log(entryKey, logDetail.toArray());
    }

    /**
     * Callers lay out the arguments as a key followed by its value, and this overload puts them
     * into one JSONObject.
     */
    private static void log(final String entryKey, Object... entryDetail) {
        JSONObject details = new JSONObject();
        JsonUtil.putKVsIgnoreNull(details, entryDetail);

        // Wraps the details under entry_detail next to entry_key; this wrapper is what Log.u
        // receives.
        JSONObject un = new JSONObject();
        JsonUtil.putKVsIgnoreNull(un, "entry_key", entryKey, "entry_detail", details);

        Log.u(un);
    }
}
