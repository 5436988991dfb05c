/*
 * Registers the face module with the app's React Native package, giving a fresh module instance
 * both to the current bridge and to the RN30 bridge.
 */
package com.obdetro.react.modules.facepp;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class FaceppReactPackage extends RNXPackage {

    @Override
    public List<ViewManager> newBothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        // Each call builds a new module, so no instance is shared between contexts.
        return ArraysAsViewManagers(new FacePPModule());
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30BothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        return ArraysAsRN30ViewManagers(new com.obdetro.rn30.modules.facepp.FacePPModule());
    }
}
