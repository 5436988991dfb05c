package com.obdetro.react.modules.scheme;

import android.net.Uri;

import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Routes scheme urls to the interceptors registered for their prefixes. The longest matching
 * prefix is asked first, then shorter ones, then "*" (the fallback), until one takes the url.
 * A caller's Callback is kept under a callback id until an interceptor answers it through
 * callback().
 */
public class SchemeManager {
    private static final String TAG = "SchemeManager";
    /** Status of a successful answer. */
    public static final int STATUS_SUCCESS = -1;
    /** Status when no interceptor took the url. */
    public static final int STATUS_NOT_HANDLED = 100;
    /** sendScheme mode: every interceptor, "*" included. */
    public static final int MODE_ALL = 0;
    /** sendScheme mode: only interceptors of a prefix; the "*" fallback is left out. */
    public static final int MODE_PREFIX_ONLY = 1;
    private static final String ANY = "*";

    private static final SchemeManager INSTANCE = new SchemeManager();
    private static final List<Entry> sEntries = new ArrayList<>();

    public final Map<String, Callback> callbackMap = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    public interface Callback {
        void onSchemeResult(int status, JSONObject json);
    }

    public abstract static class SchemeInterceptor {
        /** True when the url was taken; false lets the next interceptor try. */
        public abstract boolean intercept(Uri uri, String callbackId);

        /** Answers the caller of the url (see SchemeManager.callback). */
        protected void callback(String callbackId, int status, JSONObject json) {
            SchemeManager.inst().callback(callbackId, status, json);
        }
    }

    private static class Entry {
        final String prefix;
        final SchemeInterceptor interceptor;

        Entry(String prefix, SchemeInterceptor interceptor) {
            this.prefix = prefix;
            this.interceptor = interceptor;
        }
    }

    public static SchemeManager inst() {
        return INSTANCE;
    }

    /** prefixes: one prefix, several joined by commas, or "*". */
    public static void addInterceptor(String prefixes, SchemeInterceptor interceptor) {
        synchronized (sEntries) {
            for (String prefix : prefixes.split(",")) {
                prefix = prefix.trim();
                if (!prefix.isEmpty()) {
                    sEntries.add(new Entry(prefix, interceptor));
                }
            }
        }
    }

    /**
     * Adds the address an outside app calls to answer this url: SCHEME://backData/callback with the
     * callback id, as query parameter "callbackUrl".
     */
    public static Uri addBackInfo(Uri uri, String callbackId, String scheme) {
        String back = scheme + "://backData/callback?callbackId=" + Uri.encode(callbackId);
        return uri.buildUpon().appendQueryParameter("callbackUrl", back).build();
    }

    public boolean sendScheme(String scheme, Callback callback) {
        return sendScheme(scheme, callback, MODE_ALL);
    }

    /**
     * Returns whether an interceptor took the url. When none did, a waiting callback gets
     * STATUS_NOT_HANDLED.
     */
    public boolean sendScheme(String scheme, Callback callback, int mode) {
        String callbackId = null;
        if (callback != null) {
            callbackId = String.valueOf(mNextId.incrementAndGet());
            callbackMap.put(callbackId, callback);
        }
        if (scheme == null) {
            callback(callbackId, STATUS_NOT_HANDLED, errorInfo("empty scheme"));
            return false;
        }
        Uri uri = Uri.parse(scheme);
        for (Entry entry : matching(scheme, mode)) {
            try {
                if (entry.interceptor.intercept(uri, callbackId)) {
                    return true;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "interceptor of " + entry.prefix + " failed for " + scheme, e);
            }
        }
        Log.i(TAG, "no interceptor for " + scheme);
        callback(callbackId, STATUS_NOT_HANDLED, errorInfo("no interceptor for " + scheme));
        return false;
    }

    private static List<Entry> matching(String scheme, int mode) {
        List<Entry> found = new ArrayList<>();
        List<Entry> fallback = new ArrayList<>();
        synchronized (sEntries) {
            for (Entry entry : sEntries) {
                if (ANY.equals(entry.prefix)) {
                    if (mode != MODE_PREFIX_ONLY) {
                        fallback.add(entry);
                    }
                } else if (scheme.startsWith(entry.prefix)) {
                    found.add(entry);
                }
            }
        }
        // Stable sort: among equal prefixes the first registered is asked first.
        Collections.sort(found, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return b.prefix.length() - a.prefix.length();
            }
        });
        found.addAll(fallback);
        return found;
    }

    /** Answers the callback waiting under callbackId, once; unknown or null ids are ignored. */
    public void callback(String callbackId, int status, JSONObject json) {
        if (callbackId == null) {
            return;
        }
        Callback callback = callbackMap.remove(callbackId);
        if (callback != null) {
            callback.onSchemeResult(status, json != null ? json : new JSONObject());
        }
    }

    private static JSONObject errorInfo(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", STATUS_NOT_HANDLED);
            json.put("errorMessage", message);
        } catch (Exception e) {
            // keys are never null
        }
        return json;
    }
}
