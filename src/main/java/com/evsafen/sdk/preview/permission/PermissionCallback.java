/*
 * Callback reporting, for a request code, whether a permission request succeeded.
 */
package com.evsafen.sdk.preview.permission;

public interface PermissionCallback {

    void responsePermission(int requestCode, boolean success);
}
