package com.garronix.pushcenter;

import android.app.Application;

import com.evsafen.sdk.utils.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where every push channel (each registered under its name) delivers its token and its messages,
 * and where the app's listeners get them.
 */
public class MessageCenter {
    private static final String TAG = "MessageCenter";
    static final int TYPE_RECEIVE = 1;
    static final int TYPE_ARRIVED = 2;
    static final int TYPE_CLICKED = 3;

    private static final MessageCenter INSTANCE = new MessageCenter();

    private final Map<String, Notifier> mChannels = new LinkedHashMap<>();
    /** Channel name to token; a channel without an entry has not answered yet. */
    private final Map<String, String> mTokens = new HashMap<>();
    private final List<PushListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<LogInterceptor> mLogInterceptors = new CopyOnWriteArrayList<>();
    private Application mApplication;

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /** Start-up (an OnApplicationCreate method). */
    public static void init(Application application) {
        INSTANCE.mApplication = application;
    }

    public synchronized Notifier register(String channel) {
        Notifier notifier = mChannels.get(channel);
        if (notifier == null) {
            notifier = new Notifier(channel, this);
            mChannels.put(channel, notifier);
        }
        return notifier;
    }

    public void addPushListener(PushListener listener) {
        mListeners.add(listener);
    }

    public void addLogInterceptor(LogInterceptor interceptor) {
        mLogInterceptors.add(interceptor);
    }

    synchronized void onToken(String channel, String token) {
        mTokens.put(channel, token);
        notifyAll();
    }

    /**
     * The tokens (channel to token) of the channels that have one. Waits up to timeoutMs for every
     * registered channel to answer; channels that have not by then are left out.
     */
    public synchronized Map<String, String> getTokensBlocked(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!mTokens.keySet().containsAll(mChannels.keySet())) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Map<String, String> tokens = new HashMap<>();
        for (Map.Entry<String, String> entry : mTokens.entrySet()) {
            if (entry.getValue() != null) {
                tokens.put(entry.getKey(), entry.getValue());
            }
        }
        return tokens;
    }

    void dispatch(int type, String channel, Message message) {
        boolean logged = false;
        for (LogInterceptor interceptor : mLogInterceptors) {
            logged |= interceptor.interceptor(type, channel, message);
        }
        if (!logged) {
            Log.d(TAG, channel + " " + type + " " + message);
        }
        for (PushListener listener : mListeners) {
            switch (type) {
                case TYPE_RECEIVE:
                    listener.onReceiveMessage(channel, message);
                    break;
                case TYPE_ARRIVED:
                    listener.onNotificationMessageArrived(channel, message);
                    break;
                case TYPE_CLICKED:
                    listener.onNotificationMessageClicked(channel, message);
                    break;
                default:
                    break;
            }
        }
    }

    void dispatchCommand(String channel, PushCommand command) {
        for (PushListener listener : mListeners) {
            listener.onCommandResult(channel, command);
        }
    }
}
