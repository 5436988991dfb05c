// Stand-in for React Native's ReactRootView: the view a JavaScript app runs in. It keeps the app it
// starts (module name, properties, host) and, once the host's context is ready, asks JavaScript to
// run it (AppRegistry.runApplication, kept by the host as a JSCall). No JavaScript runs here: the
// app's top view, which every app renders first, is added in its place.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;
import com.facebook.react.uimanager.ReactRoot;

public class ReactRootView extends FrameLayout implements ReactRoot {
    private static int sNextRootViewTag = 1;

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;
    private final int mRootViewTag;
    private boolean mAppRunning;

    public ReactRootView(Context context) {
        this(context, null);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootViewTag = sNextRootViewTag;
        sNextRootViewTag += 10;
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        startReactApplication(reactInstanceManager, moduleName, null);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        UiThreadUtil.assertOnUiThread();
        if (mReactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    @Override
    public void onAttachedToReactInstance(ReactContext reactContext) {
        if (mAppRunning) {
            return;
        }
        mAppRunning = true;
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", mRootViewTag);
        if (mAppProperties != null) {
            appParams.putMap("initialProps", Arguments.fromBundle(mAppProperties));
        }
        reactContext.getJSModule(AppRegistry.class).runApplication(mJSModuleName, appParams);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAppRunning && getChildCount() == 0) {
                    FrameLayout appView = new FrameLayout(getContext());
                    appView.setContentDescription(mJSModuleName);
                    addView(appView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
        mAppRunning = false;
        removeAllViews();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    public boolean isAppRunning() {
        return mAppRunning;
    }

    @Override
    public String getJSModuleName() {
        return mJSModuleName;
    }

    @Override
    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public void setAppProperties(Bundle appProperties) {
        mAppProperties = appProperties;
    }
}
