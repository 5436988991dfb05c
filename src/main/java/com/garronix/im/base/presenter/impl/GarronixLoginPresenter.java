/*
 * Drives the IM login lifecycle against the native SDK and app-wide state. loginByWeb stores the
 * web login's user id, session token, name and a password built from the device id, then calls
 * autoLogin. autoLogin sends server settings and a generated resource name to BJniUtil.login and
 * registers with EventBus. The outcome arrives in onEvent, which posts success or failure events,
 * unregisters and reports to the view. logout clears preferences, caches, cookies and
 * notifications and posts logout events. The view must be set before loginByWeb, which reads it.
 */
package com.garronix.im.base.presenter.impl;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.LoginResult;
import com.garronix.im.base.module.SdkServerCofig;
import com.garronix.im.base.presenter.ILoginPresenter;
import com.garronix.im.base.presenter.views.ILoginView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.structs.IMLoginStatus;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.DataUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MemoryCache;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.common.CommonConfig;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.keepalive.KeepAliveModule;
import com.obdetro.react.modules.globalheader.GlobalHeaderManager;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.MD5Util;
import com.evsafen.sdk.utils.SharedPreferenceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GarronixLoginPresenter implements ILoginPresenter {

    private static final String TAG = "GarronixLoginPresenter";
    private static final String KEY_LOCAL_TOKEN_KEY = "keyLocalTokenKey";
    private static final String TOKEN_COOKIE_TAG = "app_system_token_cookie";
    /**
     * Receives login results and supplies the synthetic device id; it is set through setLoginView.
     */
    ILoginView loginView;

    @Override
    public void setLoginView(ILoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void loginByWeb(LoginResult loginResult) {
        // Stored first because autoLogin reads the user id back from CurrentPreference.
        CurrentPreference.getInstance().setUserId(loginResult.uid);

        LogUtil.d(TAG, "loginByWeb()");

        //设置token的格式
        Map<String, String> map = new HashMap<>();
        // MD5(token) + "_" + second half of token
        map.put("token", MD5Util.MD5(loginResult.token) + "_" + loginResult.token.substring(loginResult.token.length() / 2));
        // Example: a 10-character token keeps its last 5 characters after the MD5 hash and
        // underscore, and an 11-character token keeps its last 6, since length / 2 rounds down;
        // the map is logged as JSON under the cookie tag.
        Log.u(TOKEN_COOKIE_TAG, JsonUtils.getGson().toJson(map));
        // Must come before the password is built, since the password reads the session back.
        CurrentPreference.getInstance().setSession(loginResult.token);

        //设置中文名
        CurrentPreference.getInstance().setFullName(loginResult.cnName);
        LogUtil.d(TAG, "loginByWeb() cnName:" + loginResult.cnName);
        String deviceID = this.loginView.getSyntheticDeviceID();

        // The password is the device id, then "@", then the session; autoLogin won't start if this
        // or the user id is empty.
        CurrentPreference.getInstance().setPassword(deviceID + "@" + CurrentPreference.getInstance().getSession());
        autoLogin();
        // Runs after autoLogin has started and removes the push alias for this uid.
        deprecateMiPush(loginResult.uid);
    }

    /**
     * EventBus calls this because of its onEvent name, but only while autoLogin's registration is
     * active.
     */
    public void onEvent(EventBusEvent.LoginComplete loginComplete) {
        // A connecting state is not final, so the presenter stays registered and waits for the
        // next event.
        if (loginComplete.loginStatus == CurrentPreference.CONNCECTION_STATE_CONNECTING) {
            return;
        }

        if (loginComplete.loginStatus == CurrentPreference.CONNECTION_STATE_DISCONNECTED) {
            EventBus.getDefault().post(new EventBusEvent.LoginEvent(IMLoginStatus.STATUS_FAILED));
        }

        if (loginComplete.loginStatus == CurrentPreference.CONNECTION_STATE_CONNECTED) {

            CurrentPreference.getInstance().setRecentLoginTime(System.currentTimeMillis());
            EventBus.getDefault().post(new EventBusEvent.LoginEvent(IMLoginStatus.STATUS_SUCCESS));
            EventBus.getDefault().post(new EventBusEvent.LoginStateChangeEvent(EventBusEvent.LoginStateChangeEvent.LOGIN_SUCCESS));
        }

        // Unregistering after every non-connecting status means each autoLogin must register
        // again; a status other than connected or disconnected also reaches this point without
        // posting a LoginEvent.
        EventBus.getDefault().unregister(this);
        UelogUtil.saveLog("GarronixLoginPresenter/loginByWeb_LoginCompleteResult",
                "status=" + loginComplete.loginStatus);
        Log.u(TAG, "onEvnet LoginComplete : " + loginComplete.loginStatus);
        CurrentPreference.getInstance().loadProfile();
        // The view receives the raw status and error for connected, disconnected and any other
        // non-connecting status.
        loginView.setLoginResult(loginComplete.loginStatus, loginComplete.errCode, loginComplete.errMsg);
    }

    @Override
    public void logout() {

        // Listeners hear of the logout before any local state is cleared.
        EventBus.getDefault().post(new EventBusEvent.LoginEvent(IMLoginStatus.STATUS_LOGOUT));
        // Removes the locally stored token entry from shared preferences.
        SharedPreferenceUtil.removePreferences(KEY_LOCAL_TOKEN_KEY);

        MiPushClient.clearNotification(BtalkIMApp.getContext());
        UelogUtil.saveLog("MiPushMessageReceiver", "GarronixLoginPresenter/unsetAliasStart");

        LogUtil.d(TAG,"MiPushClient done");
        // clear session
        CurrentPreference.getInstance().clear();
        // clear cache
        MemoryCache.emptyCache();
        LogUtil.d(TAG,"clear cache done");

        // clear saved user name
        DataUtils.getInstance(BtalkIMApp.getContext()).putPreferences("username", "");

        LogUtil.d(TAG,"DataUtils done");


        // clear cookies
        CookieSyncManager.createInstance(BtalkIMApp.getContext());
        // The createInstance call above must come before CookieSyncManager.getInstance, which
        // throws if no instance exists; sync then writes the cookie removal to storage.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        LogUtil.d(TAG,"clear db done");


        // Posted only after the session, caches and cookies are gone, together with an event
        // asking the AV chat activity to close.
        EventBus.getDefault().post(new EventBusEvent.LoginStateChangeEvent(EventBusEvent.LoginStateChangeEvent.LOGOUT_SUCCESS));
        EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(false));
        LogUtil.d(TAG, "logout()");

    }

    /**
     * 自动登录
     */
    @Override
    public void autoLogin() {
        LogUtil.d(TAG, "autoLogin()");
        String userId = CurrentPreference.getInstance().getUserId();
        String password = CurrentPreference.getInstance().getPassword();
        String chineseName = CurrentPreference.getInstance().getFullName();

        // Missing credentials end the call here: the view, if one is set, gets status 0 with error
        // -1 and an empty message, and no native login starts.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            if (loginView != null) {
                UelogUtil.saveLog("GarronixLoginPresenter", "autoLogin_userNameOrPassword_isNull");
                loginView.setLoginResult(0, -1, "");
            }
            return;
        }

        UelogUtil.saveLog("GarronixLoginPresenter", "autoLogin_startLogin");
        LogUtil.d(TAG, "start autologin()");
        // The check prevents a second registration, which EventBus rejects with an exception, when
        // autoLogin runs again before a final LoginComplete arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SdkServerCofig sdkServerCofig = new SdkServerCofig();

        sdkServerCofig.setCommonUrl(Constants.Config.HTTP_SERV_URL);
        sdkServerCofig.setCommonUrlNoApi(Constants.Config.HTTP_SERV_URL_NO_API);
        sdkServerCofig.setWjDomain(Constants.Config.HOST_WJ);
        sdkServerCofig.setBtalkOpsUrl(Constants.Config.BTALK_OPS_HOST);
        sdkServerCofig.setXmppHost(Constants.Config.PUB_NET_XMPP_Host);
        sdkServerCofig.setXmppPort(Constants.Config.PUBLIC_XMPP_PORT);
        sdkServerCofig.setFileUrl(Constants.Config.PUB_FILE_SERVER);
        sdkServerCofig.setAvroomUDPHost(Constants.Config.PUBLIC_AVROOM_UDP_HOST);
        sdkServerCofig.setAvroomUDPPort(Constants.Config.PUBLIC_AVROOM_UDP_PORT);

        LogUtil.d(TAG, "httpsConfig:" + JsonUtils.getGson().toJson(sdkServerCofig));
        // The server settings are sent to the native layer as JSON before BJniUtil.login is
        // called.
        BJniUtil.setServerConfigs(JsonUtils.getGson().toJson(sdkServerCofig));

        // Example: manufacturer "Brand A" and model "X 1" give D[Brand_A_X_1], since each run of
        // whitespace becomes one underscore. A new random UUID is made on every call, so each
        // login attempt has a distinct resource.
        String userNameWithResource = BtalkStringUtils.userId2Jid(userId) +
                "/" + "V[" + CommonConfig.versionCode + "]_"
                + com.garronix.im.base.common.CommonConfig.getUserDeviceType() +
                "_D[" + Build.MANUFACTURER.replaceAll("\\s+", "_") + "_" + Build.MODEL.replaceAll("\\s+", "_") + "]_" +
                "ID[" + UUID.randomUUID().toString() + "]_" +
                "GID[" + GidHelper.getInstance(ApplicationUtil.getApplication()).getGid() + "]";

        LogUtil.d(TAG, "userNameWithResource:" + userNameWithResource + ",chineseName:" + chineseName);

        BJniUtil.login(userNameWithResource, password, chineseName);
        // Headers are added after login starts, using the session saved by loginByWeb or by an
        // earlier run.
        GlobalHeaderManager.getInstance().addHeaders("token", CurrentPreference.getInstance().getSession());
        GlobalHeaderManager.getInstance().addHeaders("deviceid", DeviceInfoUtils.getSyntheticDeviceID());
        // Any exception in this chain, such as one raised when no React context exists yet, is
        // logged and does not stop the login.
        try {
            ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId)
                    .getCurrentReactContext()
                    .getNativeModule(KeepAliveModule.class)
                    .updateHeaders();
        } catch (Exception e) {
            LogUtil.e(TAG, "KeepAliveModule Failed: " + e.getMessage());
        }

    }


    private void deprecateMiPush(String username) {
        // Logs the user name to the UE log before its push alias is unset.
        UelogUtil.saveLog("MiPushMessageReceiver", "GarronixLoginPresenter/setAlias/userLoginName=" + username);
        MiPushClient.unsetAlias(BtalkIMApp.getContext(), username, null);
    }
}
