/*
 * Service named in the first daemon configuration. It logs its creation, start and destruction,
 * keeps the base class's start result, and refuses binding by returning null from onBind.
 */
package com.obdetro.react.modules.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ServiceOne extends Service {
    private static final String TAG = "ServiceOne";

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
    }
}
