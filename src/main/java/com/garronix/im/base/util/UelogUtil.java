/*
 * Writes usage-log entries through UELogHelper. One saveLog overload prefixes the current user id
 * to a raw string, and the other wraps a JSON detail under an entry key. saveCardMsgLog builds a
 * card-click record and sends it through the JSON overload, reporting failures through the string
 * one.
 */
package com.garronix.im.base.util;

import android.util.Log;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ApplicationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UelogUtil {
    private static final String TAG = "UelogUtil";

    /**
     * Bit flags where each level includes the lower ones: release 1, beta 17 (0x11), debug 273
     * (0x111).
     */
    public static final int LEVEL_RELEASE = 1;
    public static final int LEVEL_BETA = 1 << 4 | 1;
    public static final int LEVEL_DEBUG = 1 << 8 | 1 << 4 | 1;

    /**
     * Example: user "u1" and value {"a":1} are stored as uid=u1,{"a":1}.
     */
    public static void saveLog(final String key, final String jsonValue) {
    	 UELogHelper.getInstance(ApplicationUtil.getApplication()).saveLog(key,
                 "uid=" + CurrentPreference.getInstance().getUserId() + "," + jsonValue);
    }

    public static void saveLog(final String key, final JSONObject jsonObject) {
        try {
            JSONObject logJsonObject = new JSONObject();
            logJsonObject.put("entry_key", key);
            logJsonObject.put("entry_detail", jsonObject);
            // The combined entry goes to logcat only outside production; a JSONException from put
            // drops the entry silently.
            if (!GlobalEnv.isProduct()) {
                Log.d(TAG, logJsonObject.toString());
            }

           UELogHelper.getInstance().saveLog(logJsonObject);
        } catch (JSONException e) {
        }
    }
    
    public static void saveCardMsgLog(IMMessage message, boolean isMergeMsg) {
    	try {
    		JSONObject extJsonObject = new JSONObject(message.getExt());
    		JSONObject jsonObject =  new JSONObject();
            jsonObject.put("fromID", message.getFromID());
			// For a one-to-one chat message sent by someone else, with ids compared
			// case-insensitively, the current user is recorded as recipient. For example, a
			// message from "Alice" while the user is "bob" gives toID "bob".
			if ("chat".equals(message.getChatType())
					&& !message.getFromID().toLowerCase()
							.equals(CurrentPreference.getInstance().getUserId().toLowerCase())) {
				jsonObject.put("toID", CurrentPreference.getInstance().getUserId());
			} else {
				jsonObject.put("toID", message.getToID());
			}
            
            jsonObject.put("clickUserID", CurrentPreference.getInstance().getUserId());
            jsonObject.put("messageID", message.getId());
            jsonObject.put("msgType", message.getMsgType());
            jsonObject.put("activeTime", System.currentTimeMillis() / 1000);
            jsonObject.put("taskID", extJsonObject.optString("taskId",""));
            jsonObject.put("isForward", extJsonObject.optBoolean("isForward", false));
            jsonObject.put("isMergeMsg", isMergeMsg);
            saveLog("com.sharp.message.cardmsg.clickinfo", jsonObject);
        } catch (JSONException e) {
            // Reached when ext is not valid JSON or a put fails; the stack trace is logged through
            // the string overload.
            saveLog("com.error.saveLog", ErrorStackUtil.getCrashStack(e));
        }
    }
}
