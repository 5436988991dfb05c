package com.garronix.im.base.util.float_window;

/**
 * Overlay permission on MIUI devices: checked through app ops, granted on the system's
 * permission screen for the app (miui.intent.action.APP_PERM_EDITOR).
 */
public class XiaoMiStrategy extends VendorFloatStrategy {

    public XiaoMiStrategy() {
        super("miui.intent.action.APP_PERM_EDITOR");
    }
}
