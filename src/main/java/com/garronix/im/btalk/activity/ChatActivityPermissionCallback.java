/*
 * Runs a click that was held back for a permission request: once RnxBridgeManager answers, the
 * stored listener is called with the stored view. A successful answer runs the click unless its
 * JSON sets "ret" to false, in which case only the refused key is logged. A failed request still
 * runs the click and logs the code and message.
 */
package com.garronix.im.btalk.activity;

import android.view.View;

import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

class ChatActivityPermissionCallback implements RnxBridgeManager.RequestCallback {
    final ChatActivity chatActivity;
    final View.OnClickListener listener;
    final View view;
    final String key;

    ChatActivityPermissionCallback(ChatActivity chatActivity, View.OnClickListener listener, View view, String key) {
        this.chatActivity = chatActivity;
        this.listener = listener;
        this.view = view;
        this.key = key;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) throws JSONException {
        // optBoolean defaults to true, so a reply without "ret" counts as granted.
        if (jsonObject.optBoolean("ret", true)) {
            listener.onClick(view);
        } else {
            Log.u("sharp.im.check.permission", "NO_PERMISSION_TO_ACCESS:" + key);
        }
    }

    @Override
    public void onFail(int code, String message) {
        listener.onClick(view);
        Log.u("sharp.im.check.permission", code + " : " + message);
    }
}
