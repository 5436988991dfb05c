/*
 * Shows or hides a floating window on top of the current activity, described by JavaScript
 * options. show first queues a hide, then fills a FloatBean and, on the main thread, displays it
 * on the top activity or, if none is usable, waits for the next activity to resume. The current
 * DefaultFloat, the pending lifecycle callback and its promise are changed only in main-handler
 * runnables or in lifecycle callbacks, which also run on the main thread.
 */
package com.garronix.im.btalk.modules;

import android.app.Activity;

import com.garronix.im.btalk.util.BaseActivityLifecycleCallbacks;
import com.garronix.im.btalk.view.floatview.DefaultFloat;
import com.garronix.im.btalk.view.floatview.FloatBean;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

public class RNXFloatWindow extends ReactContextBaseJavaModule {

    private static final String TAG = "RNXFloatWindowManager";
    public static final String CLASS_NAME = "RNXFloatWindowManager";
    /**
     * Option keys read from the JavaScript map: content and scheme are required, the icon is
     * optional.
     */
    private static final String WINDOW_CONTENT = "floatWindowContent";
    public static final String WINDOW_ICON = "floatWindowIcon";
    public static final String WINDOW_SCHEME = "floatWindowScheme";

    private DefaultFloat mDefaultFloat;
    private BaseActivityLifecycleCallbacks mPendingCallbacks;
    private Promise mPendingPromise;

    public RNXFloatWindow(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(final ReadableMap options, final Promise promise) {
        // hidden posts to the same main handler as the show runnable below, so it runs first and
        // clears any old window or pending wait; its throwaway promise is never read.
        hidden(new PromiseImpl(null, null));
        final FloatBean floatBean = FloatBean.of();
        // Missing content or scheme rejects without posting a show, but the hide above is already
        // queued and still runs.
        if (options.hasKey(WINDOW_CONTENT) && options.hasKey(WINDOW_SCHEME)) {
            floatBean.setText(options.getString(WINDOW_CONTENT));
            floatBean.setScheme(options.getString(WINDOW_SCHEME));
            if (options.hasKey(WINDOW_ICON)) {
                floatBean.setIcon(options.getString(WINDOW_ICON));
            }
        } else {
            promise.reject("参数异常");
            return;
        }
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                // A finishing activity cannot host the window, so that case waits for a resume
                // just like the no-activity case.
                if (activity != null && !activity.isFinishing()) {
                    show(floatBean, activity, promise);
                } else {
                    delayShow(floatBean, promise);
                }
            }
        });
    }

    private void delayShow(final FloatBean floatBean, final Promise promise) {
        mPendingCallbacks = new BaseActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The callback unregisters itself on the first resume so it fires only once, and
                // it clears the pending fields so a later hidden call has nothing to reject.
                ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                mPendingCallbacks = null;
                mPendingPromise = null;
                show(floatBean, activity, promise);
            }
        };
        // The promise is kept so that hidden can reject it with "hidden" if the wait is cancelled.
        mPendingPromise = promise;
        ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(mPendingCallbacks);
    }

    @ReactMethod
    public void hidden(final Promise promise) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPendingCallbacks != null) {
                    ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(mPendingCallbacks);
                    mPendingCallbacks = null;
                    mPendingPromise.reject("hidden");
                    mPendingPromise = null;
                }
                if (mDefaultFloat != null) {
                    Log.u("com.sharp.float.window", "hidden");
                    mDefaultFloat.dismiss();
                    mDefaultFloat = null;
                }
                promise.resolve("succ");
            }
        });
    }

    private void show(FloatBean floatBean, Activity activity, Promise promise) {
        // One DefaultFloat is created and then reused; an existing one is dismissed before it
        // shows the new content.
        if (mDefaultFloat == null) {
            mDefaultFloat = new DefaultFloat(getReactApplicationContext());
        } else {
            mDefaultFloat.dismiss();
        }
        Log.u("com.sharp.float.window", "show");
        mDefaultFloat.show(floatBean, activity);
        promise.resolve("succ");
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

}
