package com.garronix.im.base.util.float_window;

/**
 * Overlay permission on EMUI devices: checked through app ops, granted on the system's
 * permission screen for the app (android.settings.APPLICATION_DETAILS_SETTINGS).
 */
public class HuaWeiFloatStrategy extends VendorFloatStrategy {

    public HuaWeiFloatStrategy() {
        super("android.settings.APPLICATION_DETAILS_SETTINGS");
    }
}
