/*
 * Keeps a short in-memory history of page enter and leave events and writes each one to the log as
 * a page-state entry. Events come from callers of pageStateChange, from activity start and stop
 * callbacks, and from an app foreground/background listener that records a synthetic page. On a
 * stop, the earlier start with the same object token is looked up in the history to work out how
 * long the page was shown. Storing, logging and reading the history all happen under this object's
 * monitor.
 */
package com.evsafen.sdk.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRecorder {
    private static final String TAG = "PageRecorder";

    /**
     * Created eagerly; all callers share one history.
     */
    private static final PageRecorder INSTANCE = new PageRecorder();

    public static PageRecorder inst() {
        return INSTANCE;
    }

    /**
     * Cap on stored events; the oldest are dropped first.
     */
    private static final int MAX_NUM = 20;

    private LinkedList<JSONObject> pageHistory = new LinkedList<>();

    /**
     * 页面状态发生改变，主动调用来告知PageRecorder
     * */
    public synchronized void pageStateChange(JSONObject pageStateChangeInfo) {
        if(pageStateChangeInfo == null) {
            return;
        }
        // The caller's object itself is stored, so later changes to it show up in the history.
        pageHistory.add(pageStateChangeInfo);
        if(pageHistory.size() > MAX_NUM) {
            // Each call adds one element, so removing one keeps the size at MAX_NUM at most: the
            // 21st event evicts the first.
            pageHistory.removeFirst();
        }

        try{
            // The log entry gets its own object holding the same top-level keys, separate from the
            // one kept in the history.
            JSONObject temp = new JSONObject();
            Iterator<String> iKeys = pageStateChangeInfo.keys();
            while (iKeys.hasNext()) {
                String key = iKeys.next();
                temp.put(key,  pageStateChangeInfo.get(key));
            }
            JSONObject eLog = new JSONObject();
            eLog.put("entry_key", "fe_mobile.page_state_change_info");
            eLog.put("entry_detail", temp);
            Log.u(eLog);
        }catch (Exception ex) {
            // A failure here only loses the log line; the event is already in the history.
            Log.e(TAG, ErrorStackUtil.getCrashStack(ex));
        }
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = null;

    /**
     * Returns early once a callback exists, so the activity callbacks and the foreground listener
     * are added on the first call only.
     */
    public void registerActivityRecorder(Application application) {
        if(mActivityLifecycleCallback != null) {
            // 监听Activity已经被注册过了
            return;
        }
        mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                onActivityStateChange(activity, true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onActivityStateChange(activity, false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);

        // 虚拟前后台Activity，做为Activity监听的补充
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            // Start of the current foreground span; set when the listener is created and reset on
            // each onForeground.
            private long fTime = System.currentTimeMillis();
            // A new token is made on every foreground, so a foreground and the following
            // background share one token.
            private String objectToken = genObjectToken();

            @Override
            public boolean onBackground() {
                long time = System.currentTimeMillis();
                JSONObject temp = new JSONObject();
                putIfNonNull(temp, "time", time);
                putIfNonNull(temp, "objectToken", objectToken);
                putIfNonNull(temp, "state", "deactived");
                putIfNonNull(temp, "pageName", "AppStateMock");
                putIfNonNull(temp, "pageDesc", "虚拟前后台");
                // Time since the last foreground, or since registration if none has been seen yet.
                putIfNonNull(temp, "duration", time - fTime);

                pageStateChange(temp);
                return false;
            }

            @Override
            public boolean onForeground() {
                long time = fTime = System.currentTimeMillis();
                objectToken = genObjectToken();
                JSONObject temp = new JSONObject();
                putIfNonNull(temp, "time", time);
                putIfNonNull(temp, "objectToken", objectToken);
                putIfNonNull(temp, "state", "actived");
                putIfNonNull(temp, "pageName", "AppStateMock");
                putIfNonNull(temp, "pageDesc", "虚拟前后台");

                pageStateChange(temp);
                return false;
            }
        });
    }

    private void onActivityStateChange(Activity activity, boolean resume) {
        JSONObject temp = new JSONObject();
        long time = System.currentTimeMillis();
        putIfNonNull(temp, "time", time);

        // Identifies this activity instance, so a stop can be paired with the start of the same
        // instance.
        String objectToken = Integer.toHexString(activity.hashCode());
        putIfNonNull(temp, "objectToken", objectToken);

        String vcName = activity.getClass().getSimpleName();
        putIfNonNull(temp, "vcName", vcName);
        putIfNonNull(temp, "state", resume ? "actived" : "deactived");
        try {
            if (activity instanceof PageStateChangeConfiger) {
                // enter is true on a start and false on a stop. A false return drops the event, so
                // it is neither stored nor logged.
                if (!((PageStateChangeConfiger) activity).configPageStateChangeInfo(temp, resume)) {
                    return;
                }
            }
            if(!resume) {
                // Default when no matching start is found, which makes the duration -1.
                long fTime = time  + 1;
                synchronized (this) {
                    // 如果 resume 为 false, 则需要找找和它对应的 resume 事件
                    for (JSONObject pageState : pageHistory) {
                        // getString throws if an entry lacks the key, for example one passed to
                        // pageStateChange without objectToken; the catch then skips the duration
                        // but the event is still recorded.
                        if(!objectToken.equals(pageState.getString("objectToken"))) {
                            continue;
                        }
                        if(!"actived".equals(pageState.getString("state"))) {
                            continue;
                        }
                        fTime = pageState.getLong("time");
                    }
                }
                putIfNonNull(temp, "duration", time - fTime);
            }
        }catch (Exception ex) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(ex));
        }

        // Also reached after an exception from the configurer or the lookup, so such events are
        // kept without those parts.
        pageStateChange(temp);
    }

    /**
     * 获取页面历史变更信息
     * */
    public synchronized List<JSONObject> getPageHistory() {
        // The list is copied under the lock; the event objects inside are the same ones held in
        // the history.
        return new LinkedList<>(this.pageHistory);
    }

    public static interface PageStateChangeConfiger {
        /**
         * 补充页面跳转信息的回调
         * @param pageStateChangeInfo 收集到的页面跳转信息
         * @param enter true,获得页面状态变化为进入的时候回调
         * @return false, 当前事件不会发送到服务端
         * */
        boolean configPageStateChangeInfo(JSONObject pageStateChangeInfo, boolean enter) throws JSONException;
    }

    /**
     * Null keys or values are skipped and put failures only logged; the same object is returned so
     * calls can be chained.
     */
    public static<V> JSONObject putIfNonNull(JSONObject jObj, String key, V value) {
        if(key == null || value == null) {
            return jObj;
        }
        try{
            jObj.put(key, value);
        }catch (Exception ex) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(ex));
        }
        return jObj;
    }

    public static String genObjectToken() {
        // Hex of the lower 64 bits of a random UUID, at most 16 characters.
        return Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
    }

}
