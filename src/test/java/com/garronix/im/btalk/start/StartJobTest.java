package com.garronix.im.btalk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evsafen.sdk.config.ConfigCenter;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.activity.SplashActivity;
import com.garronix.im.common.CommonConfig;
import com.obdetro.react.ReactRootViewWithSplash;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: the manifest's Application starts whole in the main process, and its launcher leads to
 * the React Native screen showing the main project's root view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherLeadsToTheReactScreenAfterTheApplicationStart() throws Exception {
        // BtalkApplication.init ran in the main process
        assertTrue(RuntimeEnvironment.getApplication() instanceof BtalkApplication);
        assertSame(RuntimeEnvironment.getApplication(), CommonConfig.globalContext);
        assertEquals(283, CommonConfig.versionCode);
        // RnxInitHelper.onCreate, a provided method, gave the host the provided packages
        assertTrue(ReactHostManager.getInstance().getCustomReactPackages().length > 0);

        StartProgram.Start start = StartProgram.launch();

        assertEquals(SplashActivity.class.getName(), start.started.get(0));
        assertTrue(start.onScreen instanceof RNXActivity);
        assertEquals(RnxInitHelper.mainProjectId, ((RNXActivity) start.onScreen).getProjectId());
        assertNotNull(findRootView(start.onScreen.getWindow().getDecorView()).getReactRootView());
        assertFalse(start.nativeModules.isEmpty());

        // One test method only: a second one would create BtalkApplication again in the same
        // process, which the app's singletons (EventBus registrations) don't allow.
        wconfigRequestIsAnsweredWithTheNamedConfigOnlyWhenItHasAKey();
    }

    private static void wconfigRequestIsAnsweredWithTheNamedConfigOnlyWhenItHasAKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"im_sdk\":{\"heartbeat\":20}}").commit();
        ConfigCenter.getInstance().init(app, 0);
        List<JSONObject> answers = new ArrayList<>();

        // the handler BtalkApplication registered before its base start-up
        RnxBridgeManager.getInstance().onRequest("com.sharp.main.request.wconfig",
                new JSONObject().put("key", "im_sdk"), answers::add);
        RnxBridgeManager.getInstance().onRequest("com.sharp.main.request.wconfig",
                new JSONObject(), answers::add);

        assertEquals(1, answers.size());
        assertEquals(20, answers.get(0).getInt("heartbeat"));
    }

    private static ReactRootViewWithSplash findRootView(android.view.View view) {
        if (view instanceof ReactRootViewWithSplash) {
            return (ReactRootViewWithSplash) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactRootViewWithSplash found = findRootView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
