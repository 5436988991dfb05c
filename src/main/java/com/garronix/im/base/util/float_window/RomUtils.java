package com.garronix.im.base.util.float_window;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs, from the build's manufacturer and brand; and the app-ops check
 * the vendor strategies use.
 */
public class RomUtils {

    private static boolean is(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) return true;
        }
        return false;
    }

    public static boolean checkIsMiuiRom() {
        return is("xiaomi", "redmi");
    }

    public static boolean checkIsMeizuRom() {
        return is("meizu");
    }

    public static boolean checkIsHuaweiRom() {
        return is("huawei", "honor");
    }

    public static boolean checkIs360Rom() {
        return is("qiku", "360");
    }

    public static boolean checkIsOppoRom() {
        return is("oppo");
    }

    /**
     * The app-ops answer for op (24: draw over other apps) for this app; true when it can't be read.
     */
    public static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) return true;
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            Object mode = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return true;
        }
    }
}
