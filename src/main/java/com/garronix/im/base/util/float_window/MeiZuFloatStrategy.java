package com.garronix.im.base.util.float_window;

/**
 * Overlay permission on Flyme devices: checked through app ops, granted on the system's
 * permission screen for the app (com.meizu.safe.security.SHOW_APPSEC).
 */
public class MeiZuFloatStrategy extends VendorFloatStrategy {

    public MeiZuFloatStrategy() {
        super("com.meizu.safe.security.SHOW_APPSEC");
    }
}
