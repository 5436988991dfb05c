// Stand-in for com.symbol.emdk.ProfileManager (EMDK device SDK): applies a named device profile.
// The device configuration service is not here: a profile with a name is taken as applied, a
// request without one fails.
package com.symbol.emdk;

import android.text.TextUtils;

public class ProfileManager {

    public enum PROFILE_FLAG {
        SET,
        GET
    }

    ProfileManager() {
    }

    public EMDKResults processProfile(String profileName, PROFILE_FLAG profileFlag, String[] extraData) {
        if (TextUtils.isEmpty(profileName) || profileFlag == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, EMDKResults.EXTENDED_STATUS_CODE.NONE,
                    "profile name and flag are required");
        }
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, EMDKResults.EXTENDED_STATUS_CODE.NONE,
                "profile " + profileName + " " + profileFlag.name().toLowerCase());
    }
}
