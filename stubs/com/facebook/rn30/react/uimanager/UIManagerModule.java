// Stand-in for the rn30 fork's UIManagerModule: holds the shadow nodes of the rn30 views the host's
// UIManager (com.facebook.react.uimanager.UIManagerModule) makes.
package com.facebook.rn30.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final UIImplementation mUIImplementation = new UIImplementation();

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RN30UIManager";
    }

    public UIImplementation getUIImplementation() {
        return mUIImplementation;
    }
}
