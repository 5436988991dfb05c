/*
 * Handles a tap on an OPPO push notification. It brings up the app's launch activity when this
 * activity is alone in its task, then finishes itself. It converts the intent extras into a
 * Message and reports the click through the notifier that OppoPushIniter.init assigns, so that
 * init must have run in this process.
 */
package com.evsafen.sdk.push.oppopush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garronix.pushcenter.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OppoPushInternalActivity extends Activity {

    private static final String TAG = "OppoPushInternal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is the root of its task, no app screen sits beneath it, so the
        // package's launch intent is started first. The tap then leaves the user inside the app
        // rather than on an empty task.
        if (isTaskRoot()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        }
        //强制finish
        finish();
        // finish() only marks the activity to close, so the extras are still read and reported
        // after it. Intents without extras produce no click notification.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            //点击通知
            OppoPushIniter.notifier.notifyMessageClicked(toMessage(bundle));
        }
    }

    /**
     * Copies every extra into a string map and logs the bundle as "{key:value,...}". The
     * "messageId" extra becomes the message id, or null when absent.
     */
    public Message toMessage(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        StringBuilder logBuilder = new StringBuilder("{");
        Map<String, String> messageExtra = new HashMap<String, String>();
        for (String key : keys) {
            // Before the first pair the builder holds only the single "{", so the comma is added
            // only between pairs.
            if (logBuilder.length() > 2) {
                logBuilder.append(",");
            }
            // Bundle.getString yields null for extras that are not strings, so such values reach
            // the map as null and appear as "null" in the log.
            String value = bundle.getString(key);
            logBuilder.append(key).append(":").append(value);
            messageExtra.put(key, value);
        }
        logBuilder.append("}");
        Log.i(TAG, logBuilder.toString());
        Message message = new Message();
        message.setExtra(messageExtra);
        message.setMessageId(messageExtra.get("messageId"));
        return message;
    }

}
