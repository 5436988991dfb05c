package com.garronix.im.base.util.float_window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Overlay permission on a vendor ROM: checked through app ops, granted on the permission screen
 * that the action opens for the app, or on the app's details screen where nothing handles it.
 */
abstract class VendorFloatStrategy implements IFloatStrategy {
    private final String permissionAction;

    VendorFloatStrategy(String permissionAction) {
        this.permissionAction = permissionAction;
    }

    @Override
    public boolean checkFloatWindowPermission(Context context) {
        return checkOp(context, 24);
    }

    @Override
    public void applyPermission(Activity activity) {
        Intent intent = new Intent(permissionAction);
        intent.putExtra("packageName", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean checkOp(Context context, int op) {
        return RomUtils.checkOp(context, op);
    }
}
