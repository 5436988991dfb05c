/*
 * Holds the signed-in user's state in one eagerly created instance, spread over four holders.
 * config carries the user id, and profile carries client settings such as push, sound, vibrate,
 * font size and auto login. preference carries account data such as name, session, password and
 * contact details, and extConfig holds a few extra values. Only profile is persisted here:
 * loadProfile reads it as JSON from BJniUtil, and saveProfile writes it back once a user id is
 * set. clear swaps in fresh holders, and isHasLoginInfo asks the native layer whether a current
 * user config with a uid exists.
 */
package com.garronix.im.base.common;

import android.text.TextUtils;

import com.garronix.im.base.module.BaseModel;
import com.garronix.im.base.module.Config;
import com.garronix.im.base.module.CurUserConfig;
import com.garronix.im.base.module.ExtConfig;
import com.garronix.im.base.module.Preference;
import com.garronix.im.base.module.Profile;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import java.io.Serializable;

/**
 * Save current user basic information
 * 保存当前登录用户信息
 */
public class CurrentPreference extends BaseModel implements Serializable {

    public static final String TAG = "CurrentPreference";

    /**
     * 断开连接
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    /**
     * 连接中
     */
    public static final int CONNCECTION_STATE_CONNECTING = 1;
    /**
     * 已连接
     */
    public static final int CONNECTION_STATE_CONNECTED = 2;
    /**
     * 接收中
     */
    public static final int CONNECTION_STATE_RECEIVING = 3;

    private Config config;
    private Profile profile;

    private Preference preference;
    public ExtConfig extConfig;
    /**
     * Created when the class loads; the constructor fills all four holders so getters on a fresh
     * instance do not hit null.
     */
    private static final CurrentPreference instance = new CurrentPreference();

    private boolean lockFlag = false;

    private CurrentPreference() {
        this.config = new Config();
        this.profile = new Profile();
        this.preference = new Preference();
        this.extConfig = new ExtConfig();

    }

    public static CurrentPreference getInstance() {
        return instance;
    }

    /**
     * Replaces all four holder objects rather than resetting their fields, so a reference taken
     * earlier, such as to the public extConfig, keeps pointing at the old values.
     */
    public void clear() {
        lockFlag = false;
        this.config = new Config();
        this.profile = new Profile();
        this.preference = new Preference();
        this.extConfig = new ExtConfig();
    }

    public void setRecentLoginTime(long recentLoginTime) {
        this.preference.recentLoginTime = recentLoginTime;
    }

    public void merchants(boolean merchants) {
        this.preference.isMerchants = merchants;
    }

    public boolean merchants() {
        return this.preference.isMerchants;
    }

    public long getLatestUpdateDeptTime() {
        return this.preference.latestUpdateDeptTime;
    }

    /**
     * Kept in extConfig, so clear resets it along with the rest.
     */
    public int getSkipVersion() {
        return this.extConfig.skipVersion;
    }

    public void setSkipVersion(int skipVersion) {
        this.extConfig.skipVersion = skipVersion;
    }

    public void setLatestUpdateDeptTime(long latestUpdateDeptTime) {
        this.preference.latestUpdateDeptTime = latestUpdateDeptTime;
    }

    public boolean isTurnOnPsuh() {
        return this.profile.isTurnOnPush;
    }

    public void setTurnOnPsuh(boolean turnOnPsuh) {
        this.profile.isTurnOnPush = turnOnPsuh;
    }

    public void setFontSizeMode(int mode) {
        this.profile.fontSizeMode = mode;
    }

    public int getFontSizeMode() {
        return this.profile.fontSizeMode;
    }

    /**
     * 获取当前用户userId
     */
    public String getUserId() {
        // Reads the id from config, which setUserId keeps in step with preference.userId.
        return this.config.getId();
    }

    public void lockWrite() {
        this.lockFlag = true;
    }


    public void unlockWrite() {
        this.lockFlag = false;
    }


    /**
     * Writes the id to three places: config, preference and the static currentUserId in
     * com.garronix.im.common.CommonConfig. They stay in step only when ids are set through this
     * method.
     */
    public void setUserId(String userId) {
        this.config.setId(userId);
        if (this.preference != null) {
            this.preference.userId = userId;
        }
        com.garronix.im.common.CommonConfig.currentUserId = userId;
    }


    public String getFullName() {
        // Returns an empty string only when preference is null; a null fullName is returned as
        // null.
        if (this.preference == null) {
            return "";
        }
        return this.preference.fullName;
    }

    /**
     * FriendRequestTime
     */
    public long getFriendRequestTime() {
        return this.extConfig.FriendRequestTime;
    }


    public void setFriendRequestTime(long time) {
        this.extConfig.FriendRequestTime = time;
    }


    public void setFullName(String fullName) {
        this.preference.fullName = fullName;
    }

    public boolean isAutoLogin() {
        return this.profile.isAutoLogin;
    }


    public void setAutoLogin(boolean autoLogin) {
        this.profile.isAutoLogin = autoLogin;
    }

    public boolean isRememberMe() {
        return this.preference.isRememberMe;
    }


    public void setRememberMe(boolean rememberMe) {
        this.preference.isRememberMe = rememberMe;
    }


    public boolean isTurnOnMsgSound() {
        return this.profile.turnOnMsgSound;
    }


    public void setTurnOnMsgSound(boolean turnOnMsgSound) {
        this.profile.turnOnMsgSound = turnOnMsgSound;
    }

    public boolean isTurnOnMsgShock() {
        return this.profile.turnOnMsgShock;
    }


    public void setTurnOnMsgShock(boolean turnOnMsgVibrator) {
        this.profile.turnOnMsgShock = turnOnMsgVibrator;
    }


    public String getSession() {
        return this.preference.session;
    }


    public void setSession(String session) {
        this.preference.session = session;
    }


    public String getPassword() {
        return this.preference.password;
    }


    public void setPassword(String password) {
        this.preference.password = password;
    }


    public String getCapability() {
        return this.extConfig.capability;
    }


    public void setCapability(String capability) {
        this.extConfig.capability = capability;
    }


    /**
     * An empty or null native string leaves the current profile untouched. A parsed profile
     * replaces the whole object, so fields missing from the JSON take Gson's defaults rather than
     * keeping old values. Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public void loadProfile() {
        String profileStr = BJniUtil.getUserLocalProfile();
        LogUtil.d(TAG, "loadProfile() :" + profileStr);
        if (!TextUtils.isEmpty(profileStr)) {
            Profile profileTmp = JsonUtils.getGson().fromJson(profileStr, Profile.class);
            LogUtil.d(TAG, "profileTmp:" + profileTmp);
            if (profileTmp != null) {
                this.profile = profileTmp;
                LogUtil.d(TAG, "profileHashCode:" + this.profile.hashCode());
                // The vibrate setting is forced off after every load, whatever was stored, so it
                // does not survive a reload.
                this.profile.turnOnMsgShock = false;
            }
        }

    }

    public void saveProfile() {
        LogUtil.d(TAG, "saveProfile() userId:" + this.config.getId() + ", profileHashCode:" + this.profile.hashCode() + ", profile:" + this.profile);
        // Without a user id nothing is written, so profile changes made before setUserId are not
        // stored unless saved again later.
        if (TextUtils.isEmpty(this.config.getId())) {

            return;
        }
        String profileStr = JsonUtils.getGson().toJson(this.profile);

        if (!TextUtils.isEmpty(profileStr)) {
            BJniUtil.setUserLocalProfile(profileStr);
        }
    }

    public void setMobile(String mobile) {
        this.preference.mobile = mobile;
    }

    public void setEmail(String email) {
        this.preference.email = email;
    }

    public void setPrenum(String prenum) {
        this.preference.prenum = prenum;
    }

    public String getMobile() {
        return this.preference.mobile;
    }

    public String getEmail() {
        return this.preference.email;
    }

    public String getPrenum() {
        return this.preference.prenum;
    }

    public void setQvt(String qvt) {
        this.preference.qvt = qvt;
    }

    public String getQvt() {
        return this.preference.qvt;
    }

    public boolean isHasLoginInfo() {
        // Connection state is only logged; the result depends solely on whether the native
        // current-user config parses to an object with a non-empty uid.
        LogUtil.d(TAG, "isLogin:" + BJniUtil.getConnectState());

        String curUserConfig = BJniUtil.getCurUserConfig();
        boolean isLogin = false;
        if (!TextUtils.isEmpty(curUserConfig)) {
            CurUserConfig curUserConfigBean = JsonUtils.getGson().fromJson(curUserConfig, CurUserConfig.class);
            if (curUserConfigBean != null && !TextUtils.isEmpty(curUserConfigBean.getUid())) {
                isLogin = true;
            }
        }
        return isLogin;
    }
}
