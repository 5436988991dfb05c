/*
 * Exposes logging calls to JavaScript under the name "RNXLogMonitorModule". Most calls wrap the JS
 * payload as JSON text in an RNLogTaskInfo stamped with the current time and hand it to LogDog's
 * special-task queue. sendLocalLog only writes to the local log, and sendLogImmediately asks
 * UELogHelper to save at once.
 */
package com.obdetro.react.modules.uelog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.adapter.ArgumentsExt;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.Log;

public class UELogModule extends ReactContextBaseJavaModule {
    private static final String TAG = "UELogModule";

    public UELogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        ReactApplicationContext context = getReactApplicationContext();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @ReactMethod
    public void sendLog(ReadableMap readableMap){
        String s = ArgumentsExt.toJsonObject(readableMap).toString();
        RNLogTaskInfo mRNLogTaskInfo = new RNLogTaskInfo(System.currentTimeMillis(), "s", TAG, "sendLog: ",s,getReactApplicationContext());
        LogDog.putSpecialTaskInto(mRNLogTaskInfo);
    }
    @ReactMethod
    public void sendLogString(String s){
        RNLogTaskInfo mRNLogTaskInfo = new RNLogTaskInfo(System.currentTimeMillis(), "s", TAG, "sendLog: ",s,getReactApplicationContext());
        LogDog.putSpecialTaskInto(mRNLogTaskInfo);
    }

    @ReactMethod
    public void sendLocalLog(ReadableMap readableMap){
        Log.d(TAG, ArgumentsExt.toJsonObject(readableMap).toString());
    }
    @ReactMethod
    public void sendLogImmediately(){
        UELogHelper.getInstance(getReactApplicationContext()).saveForce();
    }
    @ReactMethod
    public void sendCoreLog(ReadableMap readableMap){
        String s = ArgumentsExt.toJsonObject(readableMap).toString();
        // Same as sendLog, but uses the constructor that also passes a network condition.
        RNLogTaskInfo mRNLogTaskInfo = new RNLogTaskInfo(System.currentTimeMillis(), "s", TAG, "sendLog: ",s,getReactApplicationContext(),RNLogTaskInfo.MOBLIE_TYPE);
        LogDog.putSpecialTaskInto(mRNLogTaskInfo);
    }
    @Override
    public String getName() {
        return "RNXLogMonitorModule";
    }


}
