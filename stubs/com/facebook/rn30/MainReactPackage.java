// Stand-in for the rn30 fork's MainReactPackage: the React Native core modules of that build the
// project reaches (device events, the UI manager and the rn30 one), on the fork's shared host.
package com.facebook.rn30;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<NativeModule>(Arrays.asList(
                new DeviceEventManagerModule(reactContext),
                new UIManagerModule(reactContext),
                new com.facebook.rn30.react.uimanager.UIManagerModule(reactContext)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
