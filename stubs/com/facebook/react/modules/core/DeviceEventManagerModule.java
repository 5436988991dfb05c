// Stand-in for React Native's DeviceEventManagerModule: holds RCTDeviceEventEmitter, the JavaScript
// module events are emitted through (the host keeps each emit as a JSCall), and runs the activity's
// default back handling when JavaScript hands a back press back.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    public DeviceEventManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /** JavaScript did not take the back press: the current activity's own back handling runs. */
    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        final android.app.Activity activity = getCurrentActivity();
        if (activity instanceof DefaultHardwareBackBtnHandler) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((DefaultHardwareBackBtnHandler) activity).invokeDefaultOnBackPressed();
                }
            });
        }
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }
}
