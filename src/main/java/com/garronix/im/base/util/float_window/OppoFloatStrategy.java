package com.garronix.im.base.util.float_window;

/**
 * Overlay permission on ColorOS devices: checked through app ops, granted on the system's
 * permission screen for the app (android.settings.APPLICATION_DETAILS_SETTINGS).
 */
public class OppoFloatStrategy extends VendorFloatStrategy {

    public OppoFloatStrategy() {
        super("android.settings.APPLICATION_DETAILS_SETTINGS");
    }
}
