/*
 * Records when the user last touched any activity and gives that time to JS. addTouchReceiver
 * hooks activity lifecycle callbacks once. On every activity start it lays a transparent
 * full-screen view over the content, and that view writes the current time to a static field
 * whenever a touch reaches it. getLastUserTouchEvent reads the field.
 */
package com.garronix.im.btalk.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.btalk.R;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BtalkGlobalTouchModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BtalkGlobalTouchModule";

    public BtalkGlobalTouchModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getLastUserTouchEvent(Promise promise) {
        // Converted to double because the bridge has no long type. The value is -1 if
        // addTouchReceiver was never called.
        promise.resolve((double) sLastTouchTime);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Guards against registering the lifecycle callbacks more than once.
     */
    private static boolean registered;

    public static void addTouchReceiver(Application application) {
        // A null application also returns early and logs the same "registered" message.
        if (registered || application == null) {
            Log.d(TAG, "registered");
            return;
        }
        registered = true;
        // Starting from the registration time means JS never reads -1 once tracking is on.
        sLastTouchTime = System.currentTimeMillis();
        application.registerActivityLifecycleCallbacks(new Application
                .ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Runs on every start, and the id check in addLayerIfNeed keeps at most one layer
                // per activity.
                addLayerIfNeed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static void addLayerIfNeed(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView.findViewById(R.id.btalk_global_touch_layer) != null) {
            return;
        }
        TouchLayer view = new TouchLayer(activity);
        view.setId(R.id.btalk_global_touch_layer);
        // Added last, so it is the topmost child of the content view and gets touches before the
        // views beneath it.
        contentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public String getName() {
        return TAG;
    }


    /**
     * volatile because the UI thread writes it and the bridge thread reads it in
     * getLastUserTouchEvent.
     */
    private static volatile long sLastTouchTime = -1;

    private static class TouchLayer extends View {


        public TouchLayer(Context context) {
            super(context);
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false leaves the event unconsumed, so the parent passes it to the views
            // below. Because the layer never claims the down event, the rest of the gesture is not
            // routed to it, and the recorded time is roughly each gesture's start.
            sLastTouchTime = System.currentTimeMillis();
            Log.i(TAG, " --- " + System.currentTimeMillis());
            return false;
        }
    }
}
