package com.evsafen.sdk.uelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The gid the stats server gives this device, kept in private storage. Until one is saved,
 * callers of getGid(Callback) hear "" at once and the saved gid later.
 */
public class GidHelper {
    private static final String SP_NAME = "evsafen_gid";
    private static final String KEY_GID = "gid";
    private static volatile GidHelper sInstance;

    /**
     * Callbacks waiting for the first gid; emptied when one is saved.
     */
    public static List<Callback> sCallbackList = new ArrayList<>();

    private final SharedPreferences mPreferences;
    private volatile String mGid;

    public interface Callback {
        void onResult(String gid);
    }

    private GidHelper(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mGid = mPreferences.getString(KEY_GID, "");
    }

    public static GidHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GidHelper.class) {
                if (sInstance == null) {
                    sInstance = new GidHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The stored gid, "" when none (or before the application is known).
     */
    public static String getLocalGid() {
        Context context = ApplicationUtil.getContext();
        return context == null ? "" : getInstance(context).getGid();
    }

    public String getGid() {
        return mGid;
    }

    public void getGid(Callback callback) {
        String gid = mGid;
        if (TextUtils.isEmpty(gid)) {
            synchronized (GidHelper.class) {
                gid = mGid;
                if (TextUtils.isEmpty(gid) && sCallbackList != null) {
                    sCallbackList.add(callback);
                }
            }
        }
        callback.onResult(gid);
    }

    public void saveGid(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        mGid = gid;
        mPreferences.edit().putString(KEY_GID, gid).apply();
        List<Callback> waiting;
        synchronized (GidHelper.class) {
            waiting = new ArrayList<>(sCallbackList);
            sCallbackList.clear();
        }
        for (Callback callback : waiting) {
            callback.onResult(gid);
        }
    }
}
