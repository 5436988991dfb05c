/*
 * Keeps a process-wide string map of environment values, plus read-only accessors for the build
 * identity that GlobalEnvInitHelper fills in at startup. Writes go through setEnvironment or
 * overrideEnvironment. They differ only in that the first logs a warning when it replaces an
 * existing key, and both then notify listeners. There are two kinds of listener: global ones hear
 * every change, and keyed ones hear only changes to their own key. The listener lists are guarded
 * by sLock, and callbacks run while that lock is held, so another thread adding or removing
 * listeners waits until notification ends.
 */
package com.evsafen;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GlobalEnv {
    /**
     * Environment codes stored in GlobalEnvInitHelper.sEnvironment; init picks one from the
     * variant name's debug, beta or release suffix.
     */
    static final int PRODUCT = 0;
    static final int BETA = 1;
    static final int DEV = 2;

    /**
     * Default flavor id, meaning no flavor prefix was found in the variant name.
     */
    public static final String DEFAULT_DISABLED_FLAVOR = "DEFAULT_DISABLED_FLAVOR";

    /**
     * Backing store; reads and writes of this map do not take sLock, only the listener lists do.
     */
    static final Map<String, String> sEnvironmentMap = new HashMap<>();
    private static final Object sLock = new Object();
    private static List<EnvironmentListener> sEnvironmentListeners = new ArrayList<>();
    /**
     * Pairs of key and listener; the same pair may be added more than once, and it is then called
     * once per entry.
     */
    private static List<Pair<String, EnvironmentListener>> sKeyEnvironmentListeners = new ArrayList<>();

    public static String getPid() {
        return GlobalEnvInitHelper.sPid;
    }

    public static String getVid() {
        return GlobalEnvInitHelper.sVid;
    }

    public static boolean isDev(){
        return GlobalEnvInitHelper.sEnvironment == DEV;
    }

    public static boolean isBeta(){
        return GlobalEnvInitHelper.sEnvironment == BETA;
    }

    public static boolean isProduct(){
        return GlobalEnvInitHelper.sEnvironment == PRODUCT;
    }

    public static String flavorId() {
        return GlobalEnvInitHelper.flavorId;
    }

    public static boolean isFlavorEnabled() {
        // True only when init parsed a flavor prefix from the variant name, e.g. variant
        // "demoBeta" gives flavor "demo".
        return !DEFAULT_DISABLED_FLAVOR.equals(flavorId());
    }

    public static void setEnvironment(String key, String value) {
        if (sEnvironmentMap.containsKey(key)) {
            Log.w("GlobalEnv", "Override an exist environment " + key + " : " + sEnvironmentMap.get(key) + " with value " + value);
        }
        sEnvironmentMap.put(key, value);
        // Listeners run on the caller's thread after the value is stored, so they can read it back
        // with getEnvironment.
        notifyMapChanged(key, value);
    }

    public static void overrideEnvironment(String key, String value) {
        sEnvironmentMap.put(key, value);
        notifyMapChanged(key, value);
    }

    public static String getEnvironment(String key) {
        return sEnvironmentMap.get(key);
    }

    public static String getEnvironment(String key, String defaultValue) {
        // Uses containsKey rather than a null check, so a key stored with a null value returns
        // null, not the default.
        if (sEnvironmentMap.containsKey(key)) {
            return sEnvironmentMap.get(key);
        } else {
            return defaultValue;
        }
    }

    public static Map<String, String> getEnvironments() {
        // A read-only view of the live map, so later writes show through it.
        return Collections.unmodifiableMap(sEnvironmentMap);
    }

    public static void addEnvironmentListener(EnvironmentListener environmentListener) {
        synchronized (sLock) {
            // Duplicate adds are ignored here by equals, unlike the keyed list, which accepts
            // repeats.
            if (!sEnvironmentListeners.contains(environmentListener)) {
                sEnvironmentListeners.add(environmentListener);
            }
        }
    }

    public static void removeEnvironmentListener(EnvironmentListener environmentListener) {
        if (environmentListener == null) {
            return;
        }
        synchronized (sLock) {
            // The global list is matched by equals, while keyed entries are matched by identity,
            // and every pair holding this listener is dropped.
            sEnvironmentListeners.remove(environmentListener);
            for (Iterator<Pair<String, EnvironmentListener>> iterator = sKeyEnvironmentListeners.iterator(); iterator.hasNext(); ) {
                Pair<String, EnvironmentListener> environmentPair = iterator.next();
                if (environmentListener == environmentPair.second) {
                    iterator.remove();
                }
            }
        }
    }

    private static void notifyMapChanged(String key, String value) {
        synchronized (sLock) {
            // Global listeners run first, then the keyed ones whose key equals the changed key.
            for (EnvironmentListener environmentListener : sEnvironmentListeners) {
                environmentListener.notifyMapChanged(key, value);
            }
            for (Pair<String, EnvironmentListener> environmentPair : sKeyEnvironmentListeners) {
                if (environmentPair.first.equals(key)) {
                    environmentPair.second.notifyMapChanged(key, value);
                }
            }
        }
    }

    public static void addEnvironmentListener(String key, EnvironmentListener keyEnvironmentListener,
                                              boolean notifyCurrent) {
        // TextUtils.isEmpty also rejects an empty key, though the message says null.
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key is null");
        }
        if (keyEnvironmentListener == null) {
            throw new RuntimeException("listener is null");
        }
        synchronized (sLock) {
            sKeyEnvironmentListeners.add(new Pair<>(key, keyEnvironmentListener));
            // With notifyCurrent the listener is called at once with the current value, but only
            // if the key already exists.
            if (notifyCurrent && sEnvironmentMap.containsKey(key)) {
                keyEnvironmentListener.notifyMapChanged(key, getEnvironment(key));
            }
        }
    }

    public interface EnvironmentListener {
        void notifyMapChanged(String key, String value);
    }

}
