package com.evsafen.sdk.errors.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receiver of test broadcasts: the "action" extra names the registered TestReceiver that handles
 * the broadcast; an unknown name is ignored.
 */
public class TestBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_ACTION = "action";
    public static final Map<String, TestReceiver> sReceiverMap = new ConcurrentHashMap<>();

    public interface TestReceiver {
        void onReceive(Context context, String action, Intent intent, BroadcastReceiver broadcastReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
        TestReceiver receiver = action == null ? null : sReceiverMap.get(action);
        if (receiver != null) {
            receiver.onReceive(context, action, intent, this);
        }
    }
}
