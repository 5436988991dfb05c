/*
 * Gives the RNX base application a custom splash view inflated from atom_layout_splash, and
 * reports Integer.MIN_VALUE as the splash image id.
 */
package com.garronix.im.btalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdetro.kit.application.RNXBaseApplication;
import com.obdetro.react.CustomSplashProvider;

public class BtalkBaseApplication extends RNXBaseApplication implements CustomSplashProvider {
    @Override
    public View setCustomSplashImpl(Context mContext) {
        return LayoutInflater.from(mContext).inflate(R.layout.atom_layout_splash, null, false);
    }

    @Override
    public int getSplashImageId() {
        return Integer.MIN_VALUE;
    }
}
