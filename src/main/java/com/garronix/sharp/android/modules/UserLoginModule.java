/*
 * Opens a login activity with a URL and parameters from JavaScript and waits for its result under
 * request code 10. The module registers itself as an activity event listener so that it receives
 * that result. A successful result is parsed and emitted to JavaScript as a "loginsuccess" event
 * carrying user fields. The url and params fields keep the last request, so every failed or
 * cancelled result launches the same login screen again through the private no-argument login().
 */
package com.garronix.sharp.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.AsyncActivityOperator;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evsafen.lib.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class UserLoginModule extends ReactContextBaseJavaModule implements ReactInstanceManager.ReactInstanceEventListener, ActivityEventListener {
    private static final int WEB_LOGIN_REQUEST = 10;
    private ReactContext mContext;
    private String url;
    /**
     * Raw map sent to the login activity as the loginParam extra. It is cleared at the start of
     * every login call and reused for relaunches.
     */
    private HashMap params;
    public UserLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mContext.addActivityEventListener(this);
        params = new HashMap();
    }

    @ReactMethod
    public void notifyBtalkLogined(final ReadableMap str, final Promise promise) {
        promise.resolve("succ");
    }

    @ReactMethod
    public void login(final ReadableMap options) {
        // Clearing first keeps keys from an earlier call out of this request.
        params.clear();
        String deviceId = options.getString("deviceId");
        String sysCode = options.getString("sysCode");
        String terminal = options.getString("terminal");
        url = options.getString("url");
        Intent intent = new Intent(mContext, LoginActivity.class);
        params.put("deviceId",deviceId);
        params.put("sysCode",sysCode);
        params.put("theme","green");
        params.put("os","android");
        // A missing or empty terminal defaults to "MOBILE".
        params.put("terminal",TextUtils.isEmpty(terminal) ? "MOBILE" : terminal);//MOBILE  PAD
        intent.putExtra("loginUrl",url);
        intent.putExtra("loginParam", params);
        // The launch is handed to the async operator, which supplies the activity to start from.
        getReactApplicationContext().getCurrentActivityAsync(new AsyncActivityOperator() {
            @Override
            public void operate(Activity activity) {
                activity.startActivityForResult(intent,WEB_LOGIN_REQUEST, null);
            }
        });
    }

    /**
     * Relaunches with the saved url and params. It does nothing if no login request has filled
     * them or the url is empty. Without a current activity it falls back to the application
     * context.
     */
    private void login() {
        if (params.size() > 0 && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("loginUrl",url);
            intent.putExtra("loginParam", params);
            if (getCurrentActivity() != null){
                getCurrentActivity().startActivityForResult(intent,WEB_LOGIN_REQUEST, null);
            } else {
                getReactApplicationContext().startActivityForResult(intent, WEB_LOGIN_REQUEST, null);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        switch (requestCode){
            case WEB_LOGIN_REQUEST:
                // Any exception while reading or parsing loginResult, for example a missing extra,
                // falls into the catch and restarts login.
                if (resultCode == Activity.RESULT_OK){
                    String json = null;
                    try {
                        json = intent.getStringExtra("loginResult");
                        ObjectMapper mapper = new ObjectMapper();
                        Map map = mapper.readValue(json, Map.class);
                        WritableMap mp = Arguments.createMap();
                        String cnName = getValue(map,"cnName");
                        String employeeId = getValue(map,"employeeId");
                        String mobilePhone = getValue(map,"mobilePhone");
                        String token = getValue(map,"token");
                        String uid = getValue(map,"uid");
                        String loginType = getValue(map,"loginType");
                        // Only non-empty values are put, so JavaScript may receive a map lacking
                        // any of these keys. A numeric value such as {"uid":123} arrives as the
                        // string "123" because getValue uses toString.
                        if (!TextUtils.isEmpty(cnName)){
                            mp.putString("cnName",cnName);
                        }
                        if (!TextUtils.isEmpty(employeeId)){
                            mp.putString("employeeId",employeeId);
                        }
                        if (!TextUtils.isEmpty(token)){
                            mp.putString("token",token);
                        }
                        if (!TextUtils.isEmpty(uid)){
                            mp.putString("uid",uid);
                        }
                        if (!TextUtils.isEmpty(loginType)){
                            mp.putString("loginType",loginType);
                        }
                        if (!TextUtils.isEmpty(mobilePhone)){
                            mp.putString("mobilePhone", mobilePhone);
                        }
                        sendEvent("loginsuccess", mp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        login();
                    }
                } else {
                    // A cancel or any result other than OK launches the login screen again.
                    login();
                }
                break;
        }
    }

    private void sendEvent(String eventName, @Nullable Object params) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Returns the value's text, or null when the key is absent or maps to null.
     */
    private String getValue(Map map, String key) {
        if (map.containsKey(key) && map.get(key) != null) {
            return map.get(key).toString();
        }
        return null;
    }
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onReactContextInitialized(ReactContext context) {

    }

    @Override
    public boolean canOverrideExistingModule() {
        // True allows this module to replace an already registered module with the same name.
        return true;
    }

    @Override
    public String getName() {
        return "UserLoginModule";
    }
}
