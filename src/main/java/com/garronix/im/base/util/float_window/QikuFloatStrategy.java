package com.garronix.im.base.util.float_window;

/**
 * Overlay permission on 360 devices: checked through app ops, granted on the system's
 * permission screen for the app (android.settings.APPLICATION_DETAILS_SETTINGS).
 */
public class QikuFloatStrategy extends VendorFloatStrategy {

    public QikuFloatStrategy() {
        super("android.settings.APPLICATION_DETAILS_SETTINGS");
    }
}
