package com.garronix.im.base.util;

import android.content.Context;
import android.provider.Settings;

import com.garronix.im.base.common.BtalkIMApp;

/**
 * Device identity.
 */
public class PhoneInfoUtils {

    /**
     * The device's Android id.
     */
    public static String getUniqueID() {
        Context context = BtalkIMApp.getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
