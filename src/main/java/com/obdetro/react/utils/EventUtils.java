package com.obdetro.react.utils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.react.init.ReactHostManager;
import com.evsafen.sdk.utils.Log;

/**
 * Sends device events to the JavaScript of one project.
 */
public class EventUtils {
    private static final String TAG = "EventUtils";

    public static void sendEventByProjectId(ReactContext context, String projectId, String eventName, Object params) {
        sendEventByProjectId(context, projectId, eventName, params, false);
    }

    /**
     * The project's running context is used; without one the given context, unless onlyProject
     * asks to drop the event then.
     */
    public static void sendEventByProjectId(ReactContext context, String projectId, String eventName, Object params, boolean onlyProject) {
        ReactContext target = null;
        ReactInstanceManager manager = projectId == null ? null : ReactHostManager.getInstance().getReactInstanceManager(projectId);
        if (manager != null) {
            target = manager.getCurrentReactContext();
        }
        if (target == null && !onlyProject) {
            target = context;
        }
        if (target == null) {
            Log.e(TAG, "no js context for " + eventName + " of " + projectId);
            return;
        }
        target.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
