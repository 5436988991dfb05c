/*
 * Starts a ConfigurableFileManager from the file.manager JSON config at application creation and
 * rebuilds it whenever the config center reports a change.
 */
package com.evsafen.sdk.file_manager;

import android.app.Application;

import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import org.json.JSONObject;

public class Initer {
    static final String TAG = "configurable_file_manager";
    private static final String CONFIG_KEY = "file.manager";
    private static ConfigurableFileManager sFileManager;

    @OnApplicationCreate
    public static void init(Application application) {
        start(ConfigCenter.getInstance().getJsonObjectConfig(CONFIG_KEY));
        // The listener rereads the key on each reported change and replaces the manager,
        // discarding pending schedules.
        ConfigCenter.getInstance().registConfigChangeListener(() -> {
            start(ConfigCenter.getInstance().getJsonObjectConfig(CONFIG_KEY));
        });
    }

    private static void start(JSONObject obj) {
        // The old manager is stopped first; a new instance is created each time because a
        // TimerTask cannot be scheduled twice, and a null config leaves none running.
        if (sFileManager != null) {
            sFileManager.stop();
            sFileManager = null;
        }
        if (obj == null) {
            return;
        }
        sFileManager = new ConfigurableFileManager(obj);
        sFileManager.start();
    }
}
