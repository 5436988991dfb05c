/*
 * Checks and interprets build settings that must be assigned to the public static fields before
 * the application starts; init is marked to run at application creation. init requires sPid and
 * sVid to be non-empty and variantName to be non-null and to end in debug, beta or release, and
 * throws IllegalStateException otherwise. The matched build type sets sEnvironment, which
 * GlobalEnv's isDev, isBeta and isProduct read, and any prefix before it becomes the flavor id.
 * Last, init copies a stored privacy consent into GlobalEnv.
 */
package com.evsafen;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.standardwormpex.application.OnApplicationCreate;

public class GlobalEnvInitHelper {

    /**
     * Global env config start
     */
    public static String sPid;
    public static String variantName;
    public static int sEnvironment;
    public static String sVid;

    static String flavorId = "DEFAULT_DISABLED_FLAVOR";
    /**
     * Global env config end
     */

    @OnApplicationCreate
    public static void init(Application context) {
        if (TextUtils.isEmpty(sPid)) {
            throw new IllegalStateException("未配置Pid，请检查配置是否正确");
        }
        if (TextUtils.isEmpty(sVid)) {
            throw new IllegalStateException("未配置Vid，请检查配置是否正确");
        }

        // variantAna writes flavorId only when it matches, so the flavor comes from whichever
        // build type matched.
        if (variantAna("debug")) {
            sEnvironment = GlobalEnv.DEV;
        } else if (variantAna("beta")) {
            sEnvironment = GlobalEnv.BETA;
        } else if (variantAna("release")) {
            sEnvironment = GlobalEnv.PRODUCT;
        } else {
            throw new IllegalStateException("未知的variantName，现buildType只支持(debug,beta,release)，请检查配置是否正确");
        }

        if (!GlobalEnv.isProduct()) {
            Log.i("OnApplicationCreate", String.format("GlobalEnvInitHelper: PID=%s VID=%s ENV=%s", sPid, sVid, variantName));
        }

        // Consent counts if the preference key exists at all, whatever boolean it holds.
        boolean privacyAgreed = PrivacyService.getInstance().readPrivacyAgreedFromSP(context.getApplicationContext());
        if (privacyAgreed) {
            Log.i("OnApplicationCreate", "Set privacy agreed true");
            GlobalEnv.setEnvironment(GlobalConstants.PRIVACY_USER_AGREED, PrivacyService.TRUE);
        }
    }

    private static boolean variantAna(String buildType) {
        // An exact match such as "release" leaves flavorId at its default.
        if (variantName.equals(buildType)) {
            return true;
        }

        // Example: variantName "demoBeta" and buildType "beta" give suffix "Beta", which matches,
        // so flavorId becomes "demoBeta".substring(0, 8 - 4) = "demo".
        String beginUpperCase = buildType.substring(0, 1).toUpperCase() + buildType.substring(1);
        if (!variantName.endsWith(beginUpperCase)) {
            return false;
        }

        flavorId = variantName.substring(0, variantName.length() - buildType.length());
        return true;
    }
}
