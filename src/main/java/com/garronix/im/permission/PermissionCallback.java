package com.garronix.im.permission;

/**
 * The IM screens' permission callback: the same contract as the preview SDK's,
 * responsePermission(requestCode, granted).
 */
public interface PermissionCallback extends com.evsafen.sdk.preview.permission.PermissionCallback {
}
