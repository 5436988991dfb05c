/*
 * Static entry points that choose an IFloatStrategy on every call and pass the permission check or
 * request to it, keeping no state between calls.
 */
package com.garronix.im.base.util.float_window;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class FloatWindowUtil {

    public static void applyPermission(Activity activity) {
        getFloatStrategy().applyPermission(activity);
    }

    public static boolean checkPermission(Context context) {
        return getFloatStrategy().checkFloatWindowPermission(context);
    }

    /**
     * Below API 23 the ROM checks run in a fixed order and the first match wins; from 23 on only
     * the Meizu check can replace the common strategy.
     */
    private static IFloatStrategy getFloatStrategy() {
        //适配别的rom添加别的实现
        IFloatStrategy floatStrategy = new CommonFloatStrategy();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                floatStrategy = new XiaoMiStrategy();
            } else if (RomUtils.checkIsMeizuRom()) {
                floatStrategy = new MeiZuFloatStrategy();
            } else if (RomUtils.checkIsHuaweiRom()) {
                floatStrategy = new HuaWeiFloatStrategy();
            } else if (RomUtils.checkIs360Rom()) {
                floatStrategy = new QikuFloatStrategy();
            } else if (RomUtils.checkIsOppoRom()) {
                floatStrategy = new OppoFloatStrategy();
            }
        } else {
            if (RomUtils.checkIsMeizuRom()) {
                floatStrategy = new MeiZuFloatStrategy();
            }
        }
        return floatStrategy;
    }
}
