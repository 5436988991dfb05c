package com.obdetro.react.modules.rnxbridgemodule;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.react.init.ReactHostManager;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named requests between native code and a project's JavaScript. A native request goes to JS as the
 * event "RNXBridgeRequest" {requestId, name, params} and waits (REQUEST_TIMEOUT ms) for its
 * response; requests from JS are answered by the handler registered under their name; broadcasts
 * from JS go to every broadcast listener.
 */
public class RnxBridgeManager {
    private static final String TAG = "RnxBridgeManager";
    public static final String EVENT_REQUEST = "RNXBridgeRequest";
    public static final int REQUEST_TIMEOUT = 30000;
    public static final int ERROR_NO_CONTEXT = 1;
    public static final int ERROR_TIMEOUT = 2;
    public static final int ERROR_NO_HANDLER = 3;
    public static final int ERROR_HANDLER = 4;

    private static final RnxBridgeManager INSTANCE = new RnxBridgeManager();

    private final Map<String, RequestHandler> mHandlers = new ConcurrentHashMap<>();
    private final Map<String, RequestCallback> mPending = new ConcurrentHashMap<>();
    private final List<BroadcastListener> mBroadcastListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    public interface RequestCallback {
        void onSuccess(JSONObject jsonObject) throws JSONException;

        void onFail(int code, String message);
    }

    public interface RequestHandler {
        void onRequest(String name, JSONObject params, Responser responser) throws JSONException;
    }

    public interface Responser {
        void response(JSONObject result);
    }

    public interface BroadcastListener {
        void onReceive(JSONObject message);
    }

    public static RnxBridgeManager getInstance() {
        return INSTANCE;
    }

    public void registerHandler(String name, RequestHandler handler) {
        mHandlers.put(name, handler);
    }

    public void addBroadcastListener(BroadcastListener listener) {
        mBroadcastListeners.add(listener);
    }

    public void request(String projectId, String name, JSONObject params, final RequestCallback callback) {
        ReactInstanceManager manager = ReactHostManager.getInstance().getReactInstanceManager(projectId);
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        if (context == null) {
            fail(callback, ERROR_NO_CONTEXT, "no js context of " + projectId);
            return;
        }
        final String requestId = String.valueOf(mNextId.incrementAndGet());
        if (callback != null) {
            mPending.put(requestId, callback);
            HandlerProvider.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestCallback waiting = mPending.remove(requestId);
                    if (waiting != null) {
                        fail(waiting, ERROR_TIMEOUT, "timeout");
                    }
                }
            }, REQUEST_TIMEOUT);
        }
        WritableMap event = com.facebook.react.bridge.Arguments.createMap();
        event.putString("requestId", requestId);
        event.putString("name", name);
        event.putMap("params", ArgumentsExt.fromJsonObject(params != null ? params : new JSONObject()));
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_REQUEST, event);
    }

    /** JavaScript's answer to a native request. */
    public void onResponse(String requestId, JSONObject result) {
        RequestCallback callback = mPending.remove(requestId);
        if (callback == null) {
            return;
        }
        try {
            callback.onSuccess(result != null ? result : new JSONObject());
        } catch (JSONException e) {
            Log.e(TAG, "response of " + requestId, e);
        }
    }

    /** A request from JavaScript, answered through the responser. */
    public void onRequest(String name, JSONObject params, Responser responser) {
        RequestHandler handler = mHandlers.get(name);
        if (handler == null) {
            responser.response(error(ERROR_NO_HANDLER, "no handler for " + name));
            return;
        }
        try {
            handler.onRequest(name, params != null ? params : new JSONObject(), responser);
        } catch (JSONException e) {
            responser.response(error(ERROR_HANDLER, String.valueOf(e.getMessage())));
        }
    }

    /** A broadcast from JavaScript. */
    public void onBroadcast(JSONObject message) {
        for (BroadcastListener listener : mBroadcastListeners) {
            listener.onReceive(message);
        }
    }

    private static void fail(RequestCallback callback, int code, String message) {
        if (callback != null) {
            callback.onFail(code, message);
        }
    }

    private static JSONObject error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", code);
            json.put("errorMessage", message);
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }
}
