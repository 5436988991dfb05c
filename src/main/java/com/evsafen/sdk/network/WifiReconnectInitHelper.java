/*
 * Hooks application creation to start the Wi-Fi reconnect watcher with the application object. The
 * init call is deferred through two nested QUtil scheduling calls tagged "WifiReconnectOrder" and
 * "WifiReconnect", and it runs only when the inner task runs.
 */
package com.evsafen.sdk.network;

import android.app.Application;

import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

public class WifiReconnectInitHelper {

    @OnApplicationCreate
    public static void onCreate(final Application application) {

        QUtil.mainIdle(new Runnable() {
            @Override
            public void run() {
                QUtil.shadowIdle(new Runnable() {
                    @Override
                    public void run() {
                        WiFiReconnectWatcher.getInstance().init(application);
                    }
                }, "WifiReconnect");
            }
        }, "WifiReconnectOrder");

    }

}
