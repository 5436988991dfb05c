/*
 * Static helpers that check whether runtime permissions are granted and whether Android wants a
 * rationale shown, for an activity, a fragment or the application context.
 */
package com.evsafen.sdk.preview.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PermissionUtils() {
    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED, e.g. {GRANTED, DENIED}
     * fails on the second entry; an empty array returns true.
     */
    public static boolean verifyPermissions(int... grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the permissions from the list that are not granted, in input order; an empty result
     * means every one is granted.
     */
    public static List<String> hasSelfPermissions(Context context, List<String> needPerimissions) {
        List<String> permissionList = new ArrayList<>(needPerimissions.size());
        for (String p : needPerimissions) {
            if (PackageManager.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(context, p)) {
                // 未授予的权限
                permissionList.add(p);
            }
        }
        return permissionList;
    }


    /**
     * True as soon as any one permission needs a rationale; no permissions gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               String... permission) {
        for (String p : permission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }


    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,
                                                               String... permission) {
        for (String p : permission) {
            if (fragment.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks against the application context from ApplicationUtil, so callers need no context; an
     * empty array returns true.
     */
    public static boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ApplicationUtil.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
