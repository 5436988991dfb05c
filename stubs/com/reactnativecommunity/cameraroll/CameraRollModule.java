// Stand-in for com.reactnativecommunity.cameraroll.CameraRollModule (@react-native-community/
// cameraroll): the RNCCameraRoll native module.
package com.reactnativecommunity.cameraroll;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class CameraRollModule extends ReactContextBaseJavaModule {

    public CameraRollModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCCameraRoll";
    }
}
