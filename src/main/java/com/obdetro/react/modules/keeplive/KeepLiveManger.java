/*
 * Sets up two-process mutual wake-up through the marsdaemon DaemonClient, held by one eagerly
 * created instance. attachBaseContext builds two process configurations, each a suffixed process
 * of the app package paired with its own service and receiver. It wraps the caller's listener so
 * that a null listener is allowed, and passes the result to a new DaemonClient. This happens only
 * below Android 6.0; on later releases no client is created.
 */
package com.obdetro.react.modules.keeplive;

import android.content.Context;
import android.os.Build;

import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;

public class KeepLiveManger {
    private static final String TAG = "KeepLiveManger";
    /**
     * Stays null unless attachBaseContext ran on a device below Android 6.0.
     */
    private DaemonClient mDaemonClient;

    public static KeepLiveManger getInstance() {
        return ourInstance;
    }

    private static final KeepLiveManger ourInstance = new KeepLiveManger();

    private KeepLiveManger() {
    }


    /**
     * Each configuration pairs a process name such as packageName + ":process_one" with the
     * canonical class names of the service and receiver for that process. The returned listener
     * forwards each event to the caller's listener only when that listener is non-null.
     */
    private DaemonConfigurations createConfigurations(Context context, final DaemonConfigurations.DaemonListener listener) {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                context.getPackageName() + ":process_one",
                ServiceOne.class.getCanonicalName(),
                ReceiverOne.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                context.getPackageName() + ":process_two",
                ServiceTwo.class.getCanonicalName(),
                ReceiverTwo.class.getCanonicalName());

        //双进程相互唤醒方案
        return new DaemonConfigurations(configuration1, configuration2, new DaemonConfigurations.DaemonListener() {
            @Override
            public void onPersistentStart(Context context) {
                if (null != listener) {
                    listener.onPersistentStart(context);
                }
            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                if (null != listener) {
                    listener.onDaemonAssistantStart(context);
                }
            }

            @Override
            public void onWatchDaemonDaed() {
                if (null != listener) {
                    listener.onWatchDaemonDaed();
                }
            }
        });
    }

    public void attachBaseContext(Context context, DaemonConfigurations.DaemonListener listener) {
        //仅在 Android 6.0 以下启用
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            mDaemonClient = new DaemonClient(createConfigurations(context, listener));
            mDaemonClient.onAttachBaseContext(context);
        }
    }

}
