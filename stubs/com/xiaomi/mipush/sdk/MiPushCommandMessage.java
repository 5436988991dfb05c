// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushCommandMessage (push SDK, not available): the
// result of a command (register, unset-alias, ...) as MiPushClient broadcasts it.
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments = new ArrayList<>();

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra("command");
        resultCode = intent.getIntExtra("resultCode", -1);
        reason = intent.getStringExtra("reason");
        if (intent.getStringExtra("param") != null) {
            commandArguments.add(intent.getStringExtra("param"));
        }
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
