/*
 * Replaces the inherited login module under the same name, since canOverrideExistingModule returns
 * true, and adds two JS entry points. notifyBtalkLogined turns a JS map into a LoginResult and
 * passes it to the presenter; the presenter's view callback then resolves the JS promise.
 * loginWithAlertInfo registers a one-shot activity lifecycle listener and then starts the
 * inherited login flow. When a LoginActivity is created, the listener builds a choice dialog from
 * the alert data and resolves the promise with the index of the tapped button. getString reads
 * only string-typed keys and returns null for anything else.
 */
package com.garronix.im.btalk.modules;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.LoginResult;
import com.garronix.im.base.presenter.ILoginPresenter;
import com.garronix.im.base.presenter.impl.GarronixLoginPresenter;
import com.garronix.im.base.presenter.views.ILoginView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.obdetro.adapter.ArgumentsExt;
import com.evsafen.lib.login.LoginActivity;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.update.BaseDialog;
import com.evsafen.sdk.update.ChooseDialog;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginModule extends com.garronix.sharp.android.modules.UserLoginModule {
    public static final String TAG = "BtalkUserLoginModule";
    /**
     * One presenter serves this module instance, and each notifyBtalkLogined call installs a new
     * login view on it before logging in.
     */
    private ILoginPresenter loginPresenter = new GarronixLoginPresenter();

    public UserLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @ReactMethod
    public void notifyBtalkLogined(ReadableMap loginResult, Promise promise) {
        // The view supplies the credentials from CurrentPreference and the synthetic device id,
        // and receives the outcome through setLoginResult.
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
            public void setLoginResult(final int success, final int errcode, String s) {
                // The promise is resolved on the native-modules queue thread with "succ" whatever
                // success and errcode hold; those two values are only written to the log.
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.u("BtalkUserLoginModule/autologin_result", "success=" + success + ",errcode=" + errcode);
                        promise.resolve("succ");
                    }
                });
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

        // Keys that are absent, null or not strings become null fields; for example, a numeric
        // "uid" gives result.uid == null.
        LoginResult result = new LoginResult();
        result.uid = getString(loginResult, "uid");
        result.cnName = getString(loginResult, "cnName");
        result.token = getString(loginResult, "token");
        result.mobilePhone = getString(loginResult, "mobilePhone");
        result.employeeId = getString(loginResult, "employeeId");
        // Runs after setLoginView so the presenter already has the view that will resolve this
        // call's promise.
        loginPresenter.loginByWeb(result);
    }

    @Override
    @ReactMethod
    public void login(ReadableMap options) {
        super.login(options);
    }

    @ReactMethod
    public void loginWithAlertInfo(ReadableMap options, ReadableMap alertInfo, final Promise promise) {
        // The alert map is converted once, before the listener is registered, so the closure holds
        // a JSONObject instead of the ReadableMap.
        final JSONObject alertData = ArgumentsExt.toJsonObject(alertInfo);
        // The listener is registered before super.login so that it is already in place if that
        // call creates a LoginActivity.
        ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof LoginActivity)) {
                    return;
                }
                // The listener removes itself at the first LoginActivity, so the dialog is built
                // at most once per call; other activities return early and leave it registered.
                ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                try {
                    // getJSONArray throws if "buttons" is missing, which rejects the promise in
                    // the catch. An empty array shows no dialog and settles nothing here.
                    JSONArray jsonArray = alertData.getJSONArray("buttons");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final ChooseDialog.Builder builder = new ChooseDialog.Builder(activity);
                        builder.setTitle(alertData.getString("title"));
                        builder.setContent(alertData.getString("msg"));
                        // With exactly one button, that button becomes the single cancel button
                        // whatever its style. With more buttons, "normal" sets the positive
                        // button, "cancel" sets the negative one, and other styles add nothing.
                        // Each listener resolves with its array index; for example, [cancel,
                        // normal] resolves 0 for negative and 1 for positive.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject buttonInfo = jsonArray.getJSONObject(i);
                            String style = buttonInfo.getString("style");
                            if ("normal".equals(style) && jsonArray.length() != 1) {
                                final int finalI = i;
                                builder.setPositiveBtn(buttonInfo.getString("title"), new BaseDialog.BaseDialogClickListener.OnBottomListener() {
                                    @Override
                                    public void onClick() {
                                        promise.resolve(finalI);
                                    }
                                });
                            }
                            if (jsonArray.length() == 1) {
                                final int finalI = i;
                                builder.setOneCancelBtn(buttonInfo.getString("title"), new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                                    @Override
                                    public void onClick() {
                                        promise.resolve(finalI);
                                    }
                                });
                            }
                            if ("cancel".equals(style) && jsonArray.length() != 1) {
                                final int finalI = i;
                                builder.setNegativeBtn(buttonInfo.getString("title"), new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                                    @Override
                                    public void onClick() {
                                        promise.resolve(finalI);
                                    }
                                });
                            }
                        }
                        // Showing is posted to the main handler, so it runs after
                        // onActivityCreated has returned and the builder is fully configured.
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                builder.build().show();

                            }
                        });
                    }
                } catch (Throwable e) {
                    // Failures are logged, and the promise is rejected.
                    Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                    promise.reject(TAG, e);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        super.login(options);
    }

    /**
     * Returns a value only when the key exists with String type. Missing keys, explicit nulls and
     * numbers all give null.
     */
    public String getString(ReadableMap map, String key) {
        if (map.hasKey(key) && map.getType(key) == ReadableType.String) {
            return map.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Returning true lets this subclass register under the same module name as its parent and
     * replace it.
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
