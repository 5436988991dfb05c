package com.obdetro.reswizard;

import android.app.Application;

import com.obdetro.reswizard.core.ResWizard;
import com.evsafen.sdk.config.ConfigCenter;

import org.json.JSONObject;

/**
 * Start-up of the offline package update (an OnApplicationCreate method). The flags are assigned
 * by the generated AssignAcceptProp; the update server's address comes from the "localPackage"
 * config ("betaRequestUrl" when sUseBetaServerHost, else "requestUrl").
 */
public class ResWizardInitHelper {
    public static boolean sAutoUpdate;
    public static boolean sUseBetaServerHost;

    public static void init(Application application) {
        ResWizard.getInstance().init(application);
        if (sAutoUpdate) {
            JSONObject config = ConfigCenter.getInstance().getJsonObjectConfig("localPackage");
            String url = config == null ? null : config.optString(sUseBetaServerHost ? "betaRequestUrl" : "requestUrl", null);
            ResWizard.getInstance().checkUpdate(url);
        }
    }
}
