package com.obdetro.react.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Key-value settings shared by native code and the React projects, kept in preferences. Watchers of
 * a key are told of each change with the old and the new value.
 */
public class Settings {
    private static final String PREFERENCES = "rnx_settings";
    private static Settings sInstance;

    private final SharedPreferences mPreferences;
    private final Map<Integer, WatchEntry> mWatchers = new ConcurrentHashMap<>();
    private final AtomicInteger mNextWatchKey = new AtomicInteger();

    public interface Watcher {
        void onChange(String oldValue, String newValue);
    }

    private static class WatchEntry {
        final String key;
        final Watcher watcher;

        WatchEntry(String key, Watcher watcher) {
            this.key = key;
            this.watcher = watcher;
        }
    }

    private Settings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized Settings getInstance() {
        if (sInstance == null) {
            sInstance = new Settings(ApplicationUtil.getContext());
        }
        return sInstance;
    }

    /** The stored value, or null. */
    public String get(String key) {
        return mPreferences.getString(key, null);
    }

    /** Stores the value (null removes it) and tells the key's watchers when it changed. */
    public void set(String key, String value) {
        String old;
        synchronized (this) {
            old = get(key);
            if (value == null) {
                mPreferences.edit().remove(key).apply();
            } else {
                mPreferences.edit().putString(key, value).apply();
            }
        }
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        for (WatchEntry entry : mWatchers.values()) {
            if (entry.key.equals(key)) {
                entry.watcher.onChange(old, value);
            }
        }
    }

    /** Returns the id to pass to clearWatch. */
    public int watchKey(String key, Watcher watcher) {
        int id = mNextWatchKey.incrementAndGet();
        mWatchers.put(id, new WatchEntry(key, watcher));
        return id;
    }

    public void clearWatch(int watchKey) {
        mWatchers.remove(watchKey);
    }
}
