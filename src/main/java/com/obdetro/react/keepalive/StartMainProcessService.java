/*
 * Service that cannot be bound: each start logs the KEY_UUID extra and, when the intent carries
 * the unbind-all action, asks KeepAliveHelper to unbind all services; any other action is only
 * logged.
 */
package com.obdetro.react.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garronix.keep.alive.KeepAliveHelper;
import com.evsafen.sdk.utils.Log;

/**
 * 用于拉起主进程的服务
 */
public class StartMainProcessService extends Service {


    public StartMainProcessService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.u("StartMainProcessService", "onStartCommand: 进入拉起主进程的服务 , uuid: " + (intent != null ? intent.getStringExtra("KEY_UUID") : "null"));
        // The system may deliver a null intent when it restarts a service, so this case goes
        // straight to default handling and skips the action check.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String action = intent.getAction();
        if ("com.garronix.keep.alive.unbind.all.services".equals(action)) {
            Log.u("StartMainProcessService", "com.garronix.keep.alive.unbind.all.services");
            KeepAliveHelper.unbindAllServicesIfNeed();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
