/*
 * Splash screen that adds nothing to BaseSplashActivity; onCreate only calls the parent.
 */
package com.garronix.im.btalk.activity;

import android.os.Bundle;

import com.obdetro.kit.splash.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
