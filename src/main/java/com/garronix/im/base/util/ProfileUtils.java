/*
 * Decides how contacts and groups appear in the UI: their avatars, nicknames and short department
 * labels. Each is looked up first in the shared InternDatas stores and otherwise fetched through
 * BJniUtil. Fetched user records pass through putCacheUserInfo, which fills the user-info cache,
 * the name store and the avatar map, so later lookups by the same key are answered locally.
 * View-based loaders tag the view with the key before any async work and check that tag before
 * writing. Callback-based loaders hand back a name on each branch and fall back to the key itself
 * when nothing better is found.
 */
package com.garronix.im.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.jsonbean.UserInfoSetData;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.common.CommonConfig;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonSyntaxException;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.Log;

public final class ProfileUtils {

    protected static final String TAG = ProfileUtils.class.getSimpleName();

    public interface LoadNickNameCallback {

        void finish(String nickname);
    }

    public interface LoadUserInfoCallback {

        void finish(UserInfo userInfo);
    }

    /**
     * Bound to the main looper so that department text fetched in loadShortDepartment's request
     * callback is applied on the UI thread, whatever thread that callback runs on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sets the placeholder first. For a non-empty imageUrl it derives the display URL with
     * getGravatar and records the raw URL in uidToAvatar under jidKey, so displayAvatarByUserId
     * and displayGroupAvatar can reuse it. If that yields no URL, the cached lookup in
     * displayAvatarByUserId takes over.
     */
    public static void displayUserAvatar(String jidKey, String imageUrl, SimpleDraweeView imageView) {
        imageView.getHierarchy().setPlaceholderImage(CommonConfig.DEFAULT_GRAVATAR);
        String gravatar = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            gravatar = BtalkStringUtils.getGravatar(imageUrl, true);
            InternDatas.uidToAvatar.put(jidKey, imageUrl);
        }
        if (TextUtils.isEmpty(gravatar)) {
            displayAvatarByUserId(jidKey, imageView);
        } else {
            // The tag records which key's avatar this view is currently loading.
            imageView.setTag(jidKey);
            FacebookImageUtil.loadWithCache(gravatar, imageView, ImageRequest.CacheChoice.SMALL, true);
        }
    }

    /**
     * Shows the avatar last recorded for uid in uidToAvatar. An empty uid, or a uid with no
     * recorded URL, shows the default avatar resource instead of a network image.
     */
    public static void displayAvatarByUserId(String uid, SimpleDraweeView imageView) {
        imageView.getHierarchy().setPlaceholderImage(CommonConfig.DEFAULT_GRAVATAR);
        imageView.setTag(uid);
        if (!TextUtils.isEmpty(uid)) {
            String url = InternDatas.uidToAvatar.get(uid);
            if (TextUtils.isEmpty(url)) {
                FacebookImageUtil.loadFromResource(CommonConfig.DEFAULT_GRAVATAR, imageView);
            } else {
                FacebookImageUtil.loadWithCache(BtalkStringUtils.getGravatar(url, true), imageView, ImageRequest.CacheChoice.SMALL, true);
            }
        } else {
            FacebookImageUtil.loadFromResource(CommonConfig.DEFAULT_GRAVATAR, imageView);
        }
    }

    /**
     * Unlike the user variant, a fresh imageUrl becomes a display URL through addFilePathDomain,
     * while a URL taken from the uidToAvatar cache still goes through getGravatar.
     * placeholderResId serves both as the loading placeholder and as the final image when neither
     * source has a URL.
     */
    public static void displayGroupAvatar(String jidKey, String imageUrl, int placeholderResId, Context context, SimpleDraweeView imageView) {
        imageView.getHierarchy().setPlaceholderImage(placeholderResId);
        String gravatar = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            gravatar = BtalkStringUtils.addFilePathDomain(imageUrl);
            InternDatas.uidToAvatar.put(jidKey, imageUrl);
        }
        imageView.setTag(jidKey);
        if (TextUtils.isEmpty(gravatar)) {
            String avatarUrl = InternDatas.uidToAvatar.get(jidKey);
            if (!TextUtils.isEmpty(avatarUrl)) {
                FacebookImageUtil.loadWithCache(BtalkStringUtils.getGravatar(avatarUrl, true), imageView, ImageRequest.CacheChoice.SMALL, true);
            } else {
                FacebookImageUtil.loadFromResource(placeholderResId, imageView);
            }
        } else {
            FacebookImageUtil.loadWithCache(gravatar, imageView, ImageRequest.CacheChoice.SMALL, true);
        }
    }

    /**
     * userId is reduced to its local part with parseLocalpart before it is stored; avatar and mood
     * are copied as given.
     */
    public static UserInfoSetData generateUserSetData(String userId, String avatar, String mood) {
        UserInfoSetData userData = new UserInfoSetData();
        userData.userId = BtalkStringUtils.parseLocalpart(userId);
        userData.avatar = avatar;
        userData.mood = mood;
        return userData;
    }

    /**
     * Returns only what the name store holds right now, which may be empty. On a miss it starts a
     * user-info request. The caller never sees that result, but putCacheUserInfo caches it, so a
     * later call with the same key can find the name.
     */
    public static String getNickByKey(final String key) {
        String namekey = InternDatas.getName(key);
        if (TextUtils.isEmpty(namekey)) {
            BJniUtil.getUserInfo(key, new IRequestCallback() {
                public void handleCallback(String result, int status, String errorMsg) {
                    // An empty result, a non-zero status and unparseable JSON all end the request
                    // silently and leave the caches untouched.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    if (status != 0) {
                        return;
                    }
                    UserInfo info = null;
                    try {
                        info = JsonUtils.getGson().fromJson(result, UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        WmonitorUtils.error("btalksdk", "getUserInfo", e.getMessage(), e);
                        e.printStackTrace();
                    }
                    if (info == null) {
                        return;
                    }
                    putCacheUserInfo(key, info);
                }

            });
        }
        return namekey;
    }

    /**
     * Shows the cached short department as "-" plus its value; a cached "Sales" is shown as
     * "-Sales". On a miss the view keeps key as its tag and a user-info request starts, and the
     * text changes only if that request succeeds.
     */
    public static void loadShortDepartment(final String key, final TextView textView) {
        if (textView == null) {
            return;
        }
        // Tagging before the lookup lets the async branch detect whether the view has since been
        // rebound to another key.
        textView.setTag(key);
        String department = InternDatas.getShortDepartment(key);
        if (!TextUtils.isEmpty(department)) {
            textView.setTag(null);
            textView.setText("-" + department);
        } else {
            BJniUtil.getUserInfo(key, new IRequestCallback() {
                public void handleCallback(String result, int status, String errorMsg) {
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    if (status != 0) {
                        return;
                    }
                    UserInfo parsedInfo = null;
                    try {
                        parsedInfo = JsonUtils.getGson().fromJson(result, UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        WmonitorUtils.error("btalksdk", "getUserInfo", e.getMessage(), e);
                        e.printStackTrace();
                    }
                    if (parsedInfo == null) {
                        return;
                    }
                    putCacheUserInfo(key, parsedInfo);
                    final UserInfo info = parsedInfo;
                    // The UI write is posted to the main-thread handler, not done on the request
                    // callback's thread.
                    handler.post(new Runnable() {
                        public void run() {
                            // The result is dropped if the view was rebound to another key (tag
                            // changed) or already filled (tag cleared), so it cannot overwrite
                            // another row's text.
                            if (textView.getTag() == null || !textView.getTag().equals(key)) {
                                return;
                            }
                            // The department is stored first and then read back through
                            // getShortDepartment, so the view shows the stored form rather than
                            // info.department directly.
                            InternDatas.saveShortDepartment(key, info.department);
                            textView.setTag(null);
                            String department = InternDatas.getShortDepartment(key);
                            if (!TextUtils.isEmpty(department)) {
                                textView.setText("-" + department);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Works synchronously and makes no request: it shows the cached name, or the raw key when none
     * is cached. The tag stays set to key only when the name was missing.
     */
    public static void loadNickName(final String key, final TextView view, boolean needCheckNetwork) {
        if (view == null) {
            return;
        }
        view.setTag(key);
        String name = InternDatas.getName(key);
        if (!TextUtils.isEmpty(name)) {
            view.setTag(null);
            view.setText(name);
        } else {
            view.setText(key);
        }
    }

    /**
     * Checks run in order and the first match answers. A key passing checkChiness is returned as
     * is, and an empty key yields parseResource(key). Otherwise a cached name is returned, or the
     * key's local part when needCheckNetwork is false. Failing all that, a user-info request
     * decides, falling back to the full key when it fails or carries no name.
     */
    public static void loadNickName(final String key, boolean needCheckNetwork, final LoadNickNameCallback callback) {
        if (BusinessUtils.checkChiness(key)) {
            callback.finish(key);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.finish(BtalkStringUtils.parseResource(key));
            return;
        }
        String namekey = InternDatas.getName(key);
        if (!TextUtils.isEmpty(namekey)) {
            callback.finish(namekey);
            return;
        }
        if (!needCheckNetwork) {
            callback.finish(BtalkStringUtils.parseLocalpart(key));
            return;
        }
        loadUserInfo(key, new LoadUserInfoCallback() {
            public void finish(UserInfo userInfo) {
                if (userInfo == null || TextUtils.isEmpty(userInfo.name)) {
                    callback.finish(key);
                } else {
                    callback.finish(userInfo.name);
                }
            }
        });
    }

    /**
     * Each shown outcome of the request calls callback.finish once. It passes null for empty data,
     * a non-zero status or JSON that fails to parse, and otherwise the parsed UserInfo after it
     * has been cached.
     */
    public static void loadUserInfo(final String key, final LoadUserInfoCallback callback) {
        BJniUtil.getUserInfo(key, new IRequestCallback() {
            public void handleCallback(String data, int status, String message) {
                if (TextUtils.isEmpty(data)) {
                    callback.finish(null);
                    return;
                }
                if (status != 0) {
                    callback.finish(null);
                    return;
                }
                UserInfo info = null;
                try {
                    info = JsonUtils.getGson().fromJson(data, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    WmonitorUtils.error("btalksdk", "getUserInfo", e.getMessage(), e);
                    e.printStackTrace();
                }
                if (info == null) {
                    callback.finish(null);
                    return;
                }
                // Because caching happens before the callback, the callback can already read the
                // name and avatar from InternDatas.
                putCacheUserInfo(key, info);
                callback.finish(info);
            }
        });
    }

    /**
     * Makes the same early checks as loadNickName, but the network path reads the
     * recent-conversation record instead of user info. Here status is tested before data, and any
     * exception while parsing, not just a JSON syntax error, falls back to the key.
     */
    public static void loadGroupNickName(final String key, boolean needCheckNetwork, final LoadNickNameCallback callback) {
        if (BusinessUtils.checkChiness(key)) {
            callback.finish(key);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.finish(BtalkStringUtils.parseResource(key));
            return;
        }
        String namekey = InternDatas.getName(key);
        if (!TextUtils.isEmpty(namekey)) {
            callback.finish(namekey);
            return;
        }
        if (!needCheckNetwork) {
            callback.finish(BtalkStringUtils.parseLocalpart(key));
            return;
        }
        BJniUtil.getRecentConvById(key, new IRequestCallback() {

            public void handleCallback(String data, int status, String errorMsg) {
                if (status != 0) {
                    callback.finish(key);
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    callback.finish(key);
                    return;
                }
                RecentConversation recentConversation = null;
                try {
                    recentConversation = JsonUtils.getGson().fromJson(data, RecentConversation.class);
                } catch (Exception e) {
                    Log.u("com.error.profile.conv", e.toString());
                }
                if (recentConversation == null) {
                    callback.finish(key);
                    return;
                }
                String name = recentConversation.getFullname();
                if (name != null) {
                    // The name is stored under the conversation's own id. The name-store lookup
                    // above finds it on later calls only when that id equals key.
                    InternDatas.saveName(recentConversation.getId(), name);
                }
                callback.finish(name == null ? key : name);
            }
        });
    }

    /**
     * Never returns null: a miss, or a cached value of another type, yields a new empty UserInfo.
     * Entries are keyed by uid plus the "userinfo" suffix, so "u1" becomes "u1userinfo".
     */
    public static UserInfo getCacheUserInfo(String uid) {
        Object obj = InternDatas.cache.get(uid + "userinfo");
        UserInfo info = new UserInfo();
        if (obj instanceof UserInfo) {
            info = (UserInfo) obj;
        }
        return info;
    }

    /**
     * Null info is ignored. The whole record replaces the cache entry, but name and avatar
     * overwrite the name store and avatar map only when non-empty, so a record with a blank name
     * keeps an earlier known name.
     */
    public static void putCacheUserInfo(String uid, UserInfo info) {
        if (info == null) {
            return;
        }
        InternDatas.cache.put(uid + "userinfo", info);
        if (!TextUtils.isEmpty(info.name)) {
            InternDatas.saveName(uid, info.name);
        }
        if (!TextUtils.isEmpty(info.avatar)) {
            InternDatas.uidToAvatar.put(uid, info.avatar);
        }
    }

}
