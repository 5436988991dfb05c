/*
 * Applies a named EMDK profile off the main thread and reports the outcome. The constructor stores
 * the profile name, profile manager and callback. doInBackground runs processProfile with the SET
 * flag. onPostExecute runs on the UI thread and routes the result to the OnProfileApplied
 * callback.
 */
package com.evsafen.rnx.ownerdevice.zebra;

import android.os.AsyncTask;
import android.util.Log;

import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;

public class ProcessProfile extends AsyncTask<String, Void, EMDKResults> {

    private static final String TAG = "ProcessProfile";
    private String mProfileName;
    private ProfileManager mProfileManager;
    private OnProfileApplied mOnProfileApplied;

    public ProcessProfile(String profileName, ProfileManager profileManager,
                          OnProfileApplied onProfileApplied) {
        this.mProfileName = profileName;
        this.mProfileManager = profileManager;
        this.mOnProfileApplied = onProfileApplied;
    }

    @Override
    protected EMDKResults doInBackground(String... params) {
        // The varargs given to execute() are forwarded unchanged as the profile's extra data, so a
        // call with no arguments passes an empty array.
        EMDKResults results = mProfileManager.processProfile(mProfileName,
                ProfileManager.PROFILE_FLAG.SET, params);
        return results;
    }

    @Override
    protected void onPostExecute(EMDKResults results) {
        super.onPostExecute(results);
        Log.i(TAG, "Profile Manager Result: " + results.statusCode + " | " + results.extendedStatusCode);
        // CHECK_XML counts as success alongside SUCCESS. Only FAILURE reaches profileError. Any
        // other status code is logged but triggers neither callback.
        if (results.statusCode.equals(EMDKResults.STATUS_CODE.CHECK_XML)
                || results.statusCode.equals(EMDKResults.STATUS_CODE.SUCCESS)) {
            Log.i(TAG, "XML: " + results.getStatusString());
            mOnProfileApplied.profileApplied(results.statusCode.toString(), results.extendedStatusCode.toString());
        } else if (results.statusCode.equals(EMDKResults.STATUS_CODE.FAILURE)) {
            mOnProfileApplied.profileError(results.statusCode.toString(), results.extendedStatusCode.toString());
        }

    }
}
