/*
 * Registers the video player pieces with the React Native host through RNXPackage: one native
 * module and two view managers, plus a matching pair of view managers for the separate rn30
 * UIManager.
 */
package com.obdetro.react.modules.videoplayer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class VideoplayerReactPackage extends RNXPackage {

    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return ArraysAsNativeModules(new SimpleVideoPlayerModule(reactContext));
    }

    @Override
    public List<ViewManager> newBothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        return ArraysAsViewManagers(new SimpleVideoViewManager(reactContext), new VideoPlayerViewManager(reactContext));
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30BothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        // Same two view manager names, but taken from the rn30 package because this list holds the
        // distinct com.facebook.rn30 ViewManager type.
        return ArraysAsRN30ViewManagers(new com.obdetro.react.modules.videoplayer.rn30.SimpleVideoViewManager(reactContext),
                new com.obdetro.react.modules.videoplayer.rn30.VideoPlayerViewManager(reactContext));
    }
}
