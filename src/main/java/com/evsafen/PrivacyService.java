/*
 * Records the user's agreement to the privacy policy and runs work that must wait for it. agree
 * stores the agreement in SharedPreferences and publishes it to GlobalEnv, then runs and clears
 * every Runnable that callOnAgreed queued. Whether agreement is needed at all is read from
 * GlobalEnv: with no PRIVACY_IS_ENABLE entry, every check passes. GlobalEnvInitHelper reads the
 * stored flag back at startup.
 */
package com.evsafen;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 隐私政策相关工具
 */

public class PrivacyService {

    private static final PrivacyService sInstance = new PrivacyService();
    /**
     * Runnables waiting for agreement; adding and draining both lock this list, so a runnable is
     * either queued before the drain or run directly.
     */
    private static final List<Runnable> sList = new CopyOnWriteArrayList<>();
    private static final String SP_NAME = "user_privacy";
    public static final String TRUE = "true";
    /**
     * Once true it stays true for the process; no code here resets it.
     */
    private static boolean mPrivacyAgreed = false;

    public static PrivacyService getInstance() {
        return sInstance;
    }

    public boolean agree(Context context) {

        // 用户同意隐私政策
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(GlobalConstants.PRIVACY_USER_AGREED, true)
                .apply();

        try {
            // Set before draining, so a callOnAgreed that races with this sees agreement and runs
            // its runnable itself instead of queuing it.
            GlobalEnv.setEnvironment(GlobalConstants.PRIVACY_USER_AGREED, TRUE);
            synchronized (sList) {
                for (Runnable runnable : sList) {
                    runnable.run();
                }
                sList.clear();
            }
        } catch (IllegalStateException ignore) {

        }

        return true;
    }

    boolean readPrivacyAgreedFromSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .contains(GlobalConstants.PRIVACY_USER_AGREED);
    }

    public static boolean isPrivacyAgreed() {
        if (mPrivacyAgreed) {
            return true;
        }
        // With no PRIVACY_IS_ENABLE entry, agreement is assumed; any value there, even "false",
        // makes the result depend on PRIVACY_USER_AGREED.
        if (GlobalEnv.getEnvironment(GlobalConstants.PRIVACY_IS_ENABLE) == null) {
            mPrivacyAgreed = true;
            return true;
        }
        mPrivacyAgreed = GlobalEnv.getEnvironment(GlobalConstants.PRIVACY_USER_AGREED) != null;
        return mPrivacyAgreed;
    }

    public static boolean isPrivacyEnable() {
        return TRUE.equals(GlobalEnv.getEnvironment(GlobalConstants.PRIVACY_IS_ENABLE));
    }

    /**
     * 当用户同意隐私政策时回调所传入的 Runnable
     * @param runnable
     */
    public static void callOnAgreed(Runnable runnable) {
        synchronized (sList) {
            if (isPrivacyAgreed()) {
                runnable.run();
            } else {
                sList.add(runnable);
            }
        }
    }
}
