package com.garronix.shop.survival;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdetro.kit.EventConst;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;

/**
 * Started by the memory checker when the main app has been gone too long: starting it brings the
 * main process back, and the main project's engine is started again without a screen.
 */
public class SurvivalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RxBus.inst().send(new RxEvent(EventConst.START_INIT_IN_APPLICATION));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
