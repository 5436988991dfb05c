/*
 * Checks and requests the Android "draw over other apps" permission for devices without a
 * ROM-specific handler. On API 23 and above every check goes through Settings.canDrawOverlays, and
 * older versions report the permission as granted. applyPermission opens the system overlay
 * settings screen when some activity resolves the intent, and otherwise shows a toast telling the
 * user where to allow it. canDrawOverlays adds a stricter check for older builds: it adds and
 * removes an invisible view.
 */
package com.garronix.im.base.util.float_window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class CommonFloatStrategy implements IFloatStrategy {
    private static final String TAG = "CommonFloatStrategy";
    /**
     * API levels 26 and 27, the range where applyPermission first tries the settings screen
     * without a package Uri.
     */
    private static final int ANDROID_O = 26;
    private static final int ANDROID_O_M = 27;

    @Override
    public boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return this.checkOp(context, 24);
        return true;
    }

    @Override
    public void applyPermission(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // On 26–27 the generic overlay screen is tried first; if it resolves, it is started and
        // the package-scoped attempt below is skipped.
        if (Build.VERSION.SDK_INT >= ANDROID_O && Build.VERSION.SDK_INT <= ANDROID_O_M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            // When nothing resolves, control falls through to the package-scoped intent, which is
            // also tried on these levels.
            if (list.size() > 0) {
                activity.startActivityForResult(intent, 0);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The package Uri asks for this app's own entry on the overlay settings screen.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                activity.startActivityForResult(intent, 0);
            } else {
                // Reached only on API 23+ when no activity handles the intent; the long toast
                // gives the settings path to follow by hand.
                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "请到 设置 > 应用 > 蜂利器 > 允许显示在顶部", Toast.LENGTH_LONG));
            }
        }
    }

    /**
     * The op argument is ignored, so the result depends only on the API level and
     * Settings.canDrawOverlays.
     */
    @Override
    public boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * On 27+ the system answer is final; on 23–26 a true answer is accepted and a false one is
     * re-checked by the probe below; below 23 only the probe is used.
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= ANDROID_O_M) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) return true;
            // Probe by adding and removing an empty overlay view
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager nothing can be probed, so permission is assumed.
            if (mgr == null) return true;
            try {
                View viewToAdd = new View(context);
                // Overlay type values are read by reflection; if a lookup fails, getField's plain
                // Object makes the cast throw, and the catch reports false.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= (Integer) getField(Build.VERSION_CODES.class, "O") ? (Integer) getField(WindowManager.LayoutParams.class, "TYPE_APPLICATION_OVERLAY") : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                viewToAdd.setLayoutParams(params);
                // Adding the view fails with an exception when overlays are not allowed; removing
                // it straight away leaves nothing on screen.
                mgr.addView(viewToAdd, params);
                mgr.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Reads a static field reflectively; a missing or inaccessible field prints the stack trace
     * and yields a new Object instead of the value.
     */
    private Object getField(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            return f.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new Object();
    }
}
