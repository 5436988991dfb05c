// Stand-in for org.reactnative.camera.CameraModule (react-native-camera): the RNCameraModule
// native module.
package org.reactnative.camera;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class CameraModule extends ReactContextBaseJavaModule {

    public CameraModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCameraModule";
    }
}
