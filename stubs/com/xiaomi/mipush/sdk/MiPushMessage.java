// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushMessage (push SDK, not available): a message
// the push server sent, read from the SDK's broadcast (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_ARRIVED = 2;
    public static final int TYPE_CLICKED = 3;

    private final String messageId;
    private final String title;
    private final String description;
    private final String content;
    private final Map<String, String> extra = new HashMap<>();

    @SuppressWarnings("unchecked")
    MiPushMessage(Intent intent) {
        messageId = intent.getStringExtra("messageId");
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        content = intent.getStringExtra("content");
        Serializable values = intent.getSerializableExtra("extra");
        if (values instanceof Map) {
            extra.putAll((Map<String, String>) values);
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
