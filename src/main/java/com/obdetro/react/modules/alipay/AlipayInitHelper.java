package com.obdetro.react.modules.alipay;

import android.app.Application;

/**
 * Start-up hook of the React payment package (an OnApplicationCreate method); alipay_scheme is
 * assigned by the generated AssignAcceptProp.
 */
public class AlipayInitHelper {
    /** Scheme the payment app returns to. */
    public static String alipay_scheme;

    public static void init(Application application) {
        // The package registers no module in this build; nothing to prepare.
    }
}
