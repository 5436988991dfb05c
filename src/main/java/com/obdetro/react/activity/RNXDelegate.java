package com.obdetro.react.activity;

import android.view.MenuItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the React screens' context menu selections to the native views that opened the menus.
 */
public class RNXDelegate {
    private static final List<ContextItemSelectedListener> sListeners = new CopyOnWriteArrayList<>();

    public interface ContextItemSelectedListener {
        boolean onContextItemSelected(MenuItem item);
    }

    public static void addContextItemSelectedListener(ContextItemSelectedListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeContextItemSelectedListener(ContextItemSelectedListener listener) {
        sListeners.remove(listener);
    }

    /** True once a listener has handled the item; later listeners are not asked. */
    static boolean dispatchContextItemSelected(MenuItem item) {
        for (ContextItemSelectedListener listener : sListeners) {
            if (listener.onContextItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
