// Stand-in for React Native's ReactPackage (maker's fork): gives the host its native modules and
// view managers; a package may also give view managers of the fork's rn30 build.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);

    /** View managers of the rn30 build (com.facebook.rn30.react.uimanager.ViewManager); none by default. */
    default List<com.facebook.rn30.react.uimanager.ViewManager> createRN30ViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
