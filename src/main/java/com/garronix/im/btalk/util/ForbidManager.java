/*
 * Holds a process-wide "forbidden to speak" flag in one eagerly created instance. Other code sets
 * the flag, and checkForbid returns it after first showing a long toast whenever it is set.
 */
package com.garronix.im.btalk.util;

import android.widget.Toast;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class ForbidManager {
    private boolean mForbid = false;

    private static final ForbidManager ourInstance = new ForbidManager();

    public static ForbidManager getInstance() {
        return ourInstance;
    }

    private ForbidManager() {
    }

    public boolean getForbid() {
        return mForbid;
    }

    public void setForbid(boolean mForbid) {
        this.mForbid = mForbid;
    }

    public boolean checkForbid() {
        if (mForbid) {
            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "您被禁止发言", Toast.LENGTH_LONG));
        }
        return mForbid;
    }
}
