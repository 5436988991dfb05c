// Stand-in for org.reactnative.camera.CameraViewManager (react-native-camera): the RNCamera
// component, a plain view group.
package org.reactnative.camera;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class CameraViewManager extends ViewGroupManager<FrameLayout> {

    @Override
    public String getName() {
        return "RNCamera";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
