package com.obdetro.react.views.splashview;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.obdetro.react.init.RNXMonitor;

/**
 * Lets a project's JavaScript take away the splash laid over its root view once its first screen
 * is ready.
 */
public class SplashViewManager extends ReactContextBaseJavaModule {
    private View mSplashView;

    public SplashViewManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXSplashView";
    }

    public void setSplashView(View splashView) {
        mSplashView = splashView;
        if (splashView != null) {
            RNXMonitor.JS.splashAttached(getReactApplicationContext().getProjectId());
        }
    }

    @ReactMethod
    public void hide() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View splash = mSplashView;
                mSplashView = null;
                if (splash != null && splash.getParent() instanceof ViewGroup) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                    RNXMonitor.JS.splashDetached(getReactApplicationContext().getProjectId());
                }
            }
        });
    }
}
