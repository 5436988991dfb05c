/*
 * Copies every key of an Android Bundle into a new JSONObject, and returns an empty object for a
 * null or empty bundle.
 */
package com.garronix.im.base.util;

import android.os.Bundle;

import com.evsafen.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtil {
    public static final String TAG = "BTalk-BundleUtil";

    public static JSONObject bundle2Json(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (null != bundle && bundle.keySet().size() != 0) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    // A value that JSONObject rejects is logged and skipped, so the remaining keys
                    // are still copied.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return json;
    }
}
