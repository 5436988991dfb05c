// Stand-in for com.marswin89.marsdaemon.DaemonClient (process daemon library). The native watcher
// that restarts a killed process is not here; attaching tells the listener which of the two
// configured processes is starting, by the name of the current process.
package com.marswin89.marsdaemon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class DaemonClient {

    private final DaemonConfigurations mConfigurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.mConfigurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        if (mConfigurations == null || mConfigurations.LISTENER == null) {
            return;
        }
        String processName = currentProcessName(base);
        if (processName == null) {
            return;
        }
        if (mConfigurations.PERSISTENT_CONFIG != null
                && processName.equals(mConfigurations.PERSISTENT_CONFIG.PROCESS_NAME)) {
            mConfigurations.LISTENER.onPersistentStart(base);
        } else if (mConfigurations.DAEMON_ASSISTANT_CONFIG != null
                && processName.equals(mConfigurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME)) {
            mConfigurations.LISTENER.onDaemonAssistantStart(base);
        }
    }

    private static String currentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
