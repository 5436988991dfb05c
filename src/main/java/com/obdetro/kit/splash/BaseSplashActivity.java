package com.obdetro.kit.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdetro.react.CustomSplashProvider;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxInitHelper;
import com.evsafen.sdk.utils.Log;

/**
 * Launcher screen: starts the main project's React flow and closes itself once the flow is done
 * (the React screen then shows the project's root view).
 */
public class BaseSplashActivity extends Activity {
    private static final String TAG = "BaseSplashActivity";
    public static final String INTENT_IGNORE_IS_TASK_ROOT = "intent_ignore_is_task_root";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RNXMonitor.Splash.begin();
        super.onCreate(savedInstanceState);
        // A launcher tap while the app already runs brings the task forward with a new splash on
        // top of it; that splash only closes. Other intents (shares, scans) go on to be handled.
        Intent intent = getIntent();
        if (!isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && !intent.getBooleanExtra(INTENT_IGNORE_IS_TASK_ROOT, false)) {
            RNXMonitor.Splash.setCold(false);
            finish();
            return;
        }
        if (interceptOnCreate(savedInstanceState)) {
            finish();
            return;
        }
        startMainFlow();
    }

    /**
     * Returns true when the subclass has handled the start itself; the splash then closes without
     * starting the main project.
     */
    protected boolean interceptOnCreate(Bundle savedInstanceState) {
        return false;
    }

    protected void startMainFlow() {
        final boolean customSplash = getApplication() instanceof CustomSplashProvider;
        final int splashImageId = customSplash ? ((CustomSplashProvider) getApplication()).getSplashImageId() : -1;
        Log.i(TAG, "start main project " + RnxInitHelper.mainProjectId);
        new DefaultFlowManager() {
            @Override
            protected ReactIniter getReactIniter() {
                return ReactIniter.getBuilder()
                        .setProjectID(RnxInitHelper.mainProjectId)
                        .setModuleName("naive")
                        .setLaunchImageCustomImpl(customSplash)
                        .setLaunchImageId(splashImageId)
                        .setEmptyProgressDialog(true)
                        .build();
            }

            @Override
            protected void closeSelf() {
                RNXMonitor.Splash.end();
                finish();
                overridePendingTransition(0, 0);
            }
        }.start();
    }
}
