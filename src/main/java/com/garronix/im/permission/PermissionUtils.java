package com.garronix.im.permission;

/**
 * Permission checks, shared with the preview SDK's PermissionUtils.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every permission is granted to the app.
     */
    public static boolean checkPermissionAllGranted(String[] permissions) {
        return com.evsafen.sdk.preview.permission.PermissionUtils.checkPermissionAllGranted(permissions);
    }
}
