/*
 * Detects when the whole app moves between foreground and background by counting activities that
 * are started but not yet stopped, and notifies registered AppState listeners on each transition.
 * init has to register the callbacks and also seed the initial state from the process importance,
 * because the callbacks only report later changes. A listener that returns true from a callback is
 * removed. The ProcessLifecycleOwner observer added at the end only logs the same transitions.
 */
package com.evsafen.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStateUtil {

    /**
     * Every access is guarded by synchronizing on this list. Listeners run while the lock is held
     * and while the list is being iterated, so a callback must not add or remove listeners itself.
     */
    private static final List<AppState> aList = new ArrayList<>(1);
    /**
     * Example: A starts (0 to 1, foreground dispatched), B starts (2), A stops (1), B stops (0,
     * background dispatched).
     */
    private static int activityCount;

    private static boolean isForeground;
    private static boolean isFistStartApp;   // 第一次启动APP

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            public void onActivityStarted(Activity activity) {
                if (activityCount == 0) {
                    // Listeners are dispatched before isForeground flips, so during onForeground
                    // isOnForeground still returns false.
                    dispatchOnAppForeground();
                    isForeground = true;
                }
                activityCount++;
            }
            public void onActivityResumed(Activity activity) {
            }
            public void onActivityPaused(Activity activity) {
            }
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    dispatchOnAppBackground();
                    isForeground = false;
                }
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            public void onActivityDestroyed(Activity activity) {
            }
        });

        ActivityManager activityMgr = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        isForeground = false;

        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityMgr.getRunningAppProcesses();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo rpi : processInfoList) {
                // The app counts as foreground only if its own process reports
                // IMPORTANCE_FOREGROUND. A null process list leaves it in the background.
                if (rpi.pid == android.os.Process.myPid() && rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppStateObserver());
    }

    private static void dispatchOnAppForeground() {
        synchronized (aList) {
            for (Iterator<AppState> i = aList.iterator(); i.hasNext(); ) {
                // Removal goes through the iterator so the loop keeps going without a
                // ConcurrentModificationException.
                if (i.next().onForeground()) {
                    i.remove();
                }
            }
        }
    }


    private static void dispatchOnAppBackground() {
        synchronized (aList) {
            for (Iterator<AppState> i = aList.iterator(); i.hasNext(); ) {
                if (i.next().onBackground()) {
                    i.remove();
                }
            }
        }
    }

    /**
     * @param a AppState to listen
     */
    public static void addAppStateListener(AppState a) {
        addAppStateListener(a, false);
    }

    public static boolean removeAppStateListener(AppState a) {
        synchronized (aList) {
            return aList.remove(a);
        }
    }

    /**
     * With eagerCallback set, the callback for the current state runs at once. A true result means
     * the listener is never added.
     */
    public static void addAppStateListener(AppState a, boolean eagerCallback) {
        if (a == null) {
            return;
        }
        boolean add = true;
        if (eagerCallback) {
            add = isForeground ? !a.onForeground() : !a.onBackground();
        }
        if (add) {
            synchronized (aList) {
                aList.add(a);
            }
        }
    }


    /**
     * 判断app是否在前台
     */
    public static boolean isOnForeground() {
        return isForeground;
    }

    public static boolean isOnBackground() {
        return !isForeground;
    }

    /**
     * app前后台状态接口
     */
    public interface AppState {
        /**
         * @return true if need to remove
         */
        boolean onForeground();

        /**
         * @return true if need to remove
         */
        boolean onBackground();
    }

    /**
     * Reacts to the process-wide start and stop events only by logging them.
     */
    public static class AppStateObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            Log.u("AppState", "foreground");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            Log.u("AppState", "background");
        }
    }
}
