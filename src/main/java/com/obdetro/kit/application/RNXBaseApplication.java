package com.obdetro.kit.application;

import com.obdetro.react.init.RNXMonitor;
import com.evsafen.sdk.tinker.BaseApplication;

/**
 * Application base of the React Native shell. The provided start-up methods (among them
 * RnxInitHelper.onCreate, which sets up the React hosts) run in super.onCreate.
 */
public class RNXBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        RNXMonitor.App.rnxbaseBegin();
        super.onCreate();
        RNXMonitor.App.rnxbaseEnd(this);
    }
}
