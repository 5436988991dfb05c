package com.obdetro.reswizard.core.model;

import org.json.JSONObject;

/**
 * One offline package (a project's bundle and assets), as the update server describes it and as
 * it is kept on the device.
 */
public class Package {
    public String packageId;
    public int version;
    /** 1 once the package is the one in use on the device. */
    public int isLoaded;
    /** How long (ms) a cold start may wait for this package's update. */
    public int timeout;
    public String url;
    public String md5;
    /** When set, url points to a patch against the loaded package of this version. */
    public int patchBaseVersion = -1;
    /** Directory of the unpacked package on the device. */
    public String path;
    /** React Native runtime the bundle is built for ("0.30" or empty for the current one). */
    public String rnVersion;

    public static Package fromJson(JSONObject json) {
        Package p = new Package();
        p.packageId = json.optString("packageId", null);
        p.version = json.optInt("version");
        p.isLoaded = json.optInt("isLoaded");
        p.timeout = json.optInt("timeout");
        p.url = json.optString("url", null);
        p.md5 = json.optString("md5", null);
        p.patchBaseVersion = json.optInt("patchBaseVersion", -1);
        p.path = json.optString("path", null);
        p.rnVersion = json.optString("rnVersion", null);
        return p;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("packageId", packageId);
            json.put("version", version);
            json.put("isLoaded", isLoaded);
            json.put("timeout", timeout);
            json.putOpt("url", url);
            json.putOpt("md5", md5);
            json.put("patchBaseVersion", patchBaseVersion);
            json.putOpt("path", path);
            json.putOpt("rnVersion", rnVersion);
        } catch (Exception e) {
            // keys are never null
        }
        return json;
    }

    @Override
    public String toString() {
        return "Package{" + packageId + " v" + version + " loaded=" + isLoaded + "}";
    }
}
