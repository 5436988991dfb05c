/*
 * Native module "RNXBTalkActionManager" gives JS logout, a toggle for the new-message sound, an
 * app-data clear and an app launch-time constant. initialize registers an EventBus subscriber for
 * relogin events and wires the login presenter to a view that reads credentials from
 * CurrentPreference. onCatalystInstanceDestroy unregisters that subscriber, so the two calls must
 * stay paired. A relogin event that reports a conflict is sent to JS as a "userState" event with
 * state "kicked". Logout runs the native logout on a new thread and settles the promise back on
 * the native modules queue.
 */
package com.garronix.im.btalk.modules;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.presenter.impl.GarronixLoginPresenter;
import com.garronix.im.base.presenter.views.ILoginView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.MediaUtils;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.R;
import com.garronix.im.common.CommonConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.errors.UncaughtExceptionManager;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class BTalkAction extends ReactContextBaseJavaModule {
    public static final String TAG = "BTalkAction";

    /**
     * Subscriber object whose onEventMainThread receives relogin events once initialize has
     * registered it.
     */
    protected HandleReloginEvent handleReloginEvent = new HandleReloginEvent();
    /**
     * Its view is supplied in initialize, and logout below relies on it after a successful native
     * logout.
     */
    protected GarronixLoginPresenter loginPresenter = new GarronixLoginPresenter();

    public BTalkAction(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        EventBus.getDefault().register(handleReloginEvent);
        // The view takes its credentials from the current profile and only logs the login result,
        // without reporting it to JS.
        loginPresenter.setLoginView(new ILoginView() {
            @Override
            public String getUserName() {
                return CurrentPreference.getInstance().getUserId();
            }

            @Override
            public String getPassword() {
                return CurrentPreference.getInstance().getPassword();
            }

            @Override
            public void setLoginResult(int success, int errcode, String msg) {
                UelogUtil.saveLog("BTalkAction/autologin_result", "success=" + success + ",errcode=" + errcode);
            }

            @Override
            public String getPrenum() {
                return CurrentPreference.getInstance().getPrenum();
            }

            @Override
            public String getSyntheticDeviceID() {
                return DeviceInfoUtils.getSyntheticDeviceID();
            }
        });
        // The profile is loaded first so the sound flag read next comes from stored settings.
        CurrentPreference.getInstance().loadProfile();
        if (CurrentPreference.getInstance().isTurnOnMsgSound()) {
            MediaUtils.loadNewMsgSound(BtalkIMApp.getContext(),
                    CommonConfig.DEFAULT_NEW_MSG);
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        EventBus.getDefault().unregister(handleReloginEvent);
    }

    @ReactMethod
    public void clearImageCache(Promise promise) {
        String errMsg = "Android not support the method clearImageCache";
        // Always rejects with code NOT_SUPPORT, so JS must treat this call as failing on Android.
        promise.reject("NOT_SUPPORT", errMsg);
    }


    @ReactMethod
    public void logout(final Promise promise) {
        Log.d(TAG, "logout");
        // Native logout runs off the calling thread, and its callback hops to the native modules
        // queue before it touches the promise or the presenter.
        HandlerProvider.newThreadRun(() ->
                BJniUtil.logout((result, errCode, errMsg) -> {
                            Log.d(TAG, "logout result:" + result + ",errcode:" + errCode + ",errMsg:" + errMsg);
                            getReactApplicationContext().runOnNativeModulesQueueThread(() -> {
                                Log.d(TAG, "logout resolve");
                                // A nonzero code rejects with the code as a string, for example
                                // errCode 5 rejects with "5". The presenter's logout is then
                                // skipped.
                                if (errCode != 0) {
                                    promise.reject("" + errCode, errMsg);
                                    return;
                                }
                                loginPresenter.logout();
                                promise.resolve("succ");
                            });

                        }
                )
        );
    }

    @ReactMethod
    public void setNewMsgNotifySoundEnable(boolean enable) {
        CurrentPreference.getInstance().setTurnOnMsgSound(enable);
        // Saving the profile persists the flag, so loadProfile in initialize sees it on the next
        // start.
        CurrentPreference.getInstance().saveProfile();
        if (enable) {
            MediaUtils.loadNewMsgSound(BtalkIMApp.getContext(),
                    R.raw.atom_ui_new_msg);
        } else {
            MediaUtils.unLoadNewMsgSound();
        }
    }

    @ReactMethod
    public void getNewMsgNotifySoundEnableStatus(Promise promise) {
        promise.resolve(CurrentPreference.getInstance().isTurnOnMsgSound());
    }

    @ReactMethod
    public void clearAppData() {
        try {
            // On API 19 and later the system call is used and the method returns. Below that, or
            // when the service is null, it runs "pm clear" on the package through
            // UncaughtExceptionManager.exec. Exceptions are only logged, and JS gets no result
            // either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ActivityManager am =
                        (ActivityManager) getReactApplicationContext().getSystemService(
                                Context.ACTIVITY_SERVICE);
                if (am != null) {
                    am.clearApplicationUserData(); // note: it has a return value!
                    return;
                }
            }
            String pkc = getReactApplicationContext().getPackageName();
            String cmd = "pm clear " + pkc; // package name of your app
            android.util.Log.i(TAG, UncaughtExceptionManager.exec(cmd, 500L, 10000));
        } catch (Exception e) {
            android.util.Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
    }

    /**
     * Emits the payload {state, info: {msg}} to JS as the "userState" device event.
     */
    private void sendUserState(String state, String desc) {
        WritableMap map = Arguments.createMap();
        map.putString("state", state);
        WritableMap imap = Arguments.createMap();
        imap.putString("msg", desc);
        map.putMap("info", imap);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule
                .RCTDeviceEventEmitter.class)
                .emit("userState", map);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Exposed to JS as a constant, read when the bridge asks for constants.
        constants.put("APPLaunchTime", BtalkApplication.sAppLaunchTime);
        return constants;
    }

    @Override
    public String getName() {
        return "RNXBTalkActionManager";
    }

    public class HandleReloginEvent {

        /**
         * greenrobot EventBus delivers methods named onEventMainThread on the main thread. Only
         * events with conflict set reach JS, though every event is logged.
         */
        public void onEventMainThread(EventBusEvent.ReloginEvent event) {
            UelogUtil.saveLog("BTalkAction/relogin", "loginInvalid=" + event.conflict);
            if (event.conflict) {
                sendUserState("kicked", "用户登录失效");
            }
        }
    }

}
