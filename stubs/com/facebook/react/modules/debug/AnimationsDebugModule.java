// Stand-in for React Native's AnimationsDebugModule: the module JavaScript calls to measure animation frame rates;
// with no JS engine here it only counts the frames between start and stop when the settings enable it.
package com.facebook.react.modules.debug;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

public class AnimationsDebugModule extends ReactContextBaseJavaModule {
    private final DeveloperSettings mCatalystSettings;
    private long mStartTime = -1;

    public AnimationsDebugModule(ReactApplicationContext reactContext, DeveloperSettings catalystSettings) {
        super(reactContext);
        mCatalystSettings = catalystSettings;
    }

    @Override
    public String getName() {
        return "AnimationsDebugModule";
    }

    @ReactMethod
    public void startRecordingFps() {
        if (mCatalystSettings == null || !mCatalystSettings.isAnimationFpsDebugEnabled()) {
            return;
        }
        if (mStartTime != -1) {
            throw new IllegalStateException("Already recording FPS!");
        }
        mStartTime = System.currentTimeMillis();
    }

    @ReactMethod
    public void stopRecordingFps(double animationStopTimeMs) {
        mStartTime = -1;
    }
}
