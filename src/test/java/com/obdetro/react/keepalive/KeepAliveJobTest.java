package com.obdetro.react.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

/** Job 20: KeepAliveModule starts the keep-alive service, which reports to the project's server. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobTest {

    @Test
    public void startedKeepAliveReportsAndStopEndsTheService() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        try (LocalServer server = new LocalServer()) {
            server.serve("/report", "{}".getBytes("UTF-8"));
            // The device's sticky battery state.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
            WritableMap params = Arguments.createMap();
            params.putString("reportUrl", server.url("/report"));
            params.putString("entryKey", "store-7");
            params.putBoolean("enablePower", true);
            final Object[] result = new Object[1];
            context.getNativeModule(KeepAliveModule.class).startKeepAlive(params, new PromiseImpl(new Callback() {
                @Override
                public void invoke(Object... args) {
                    result[0] = args[0];
                }
            }, null));

            Intent start = null;
            Application app = RuntimeEnvironment.getApplication();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() != null && KeepAliveRnxService.class.getName().equals(intent.getComponent().getClassName())) {
                    start = intent;
                }
            }
            assertNotNull(start);
            ServiceController<KeepAliveRnxService> service = Robolectric.buildService(KeepAliveRnxService.class, start).create().startCommand(0, 1);

            String report = server.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(report);
            JSONObject body = new JSONObject(report.substring("/report ".length()));
            assertEquals(RnxInitHelper.mainProjectId, body.getString("projectId"));
            assertEquals("store-7", body.getString("entryKey"));
            assertEquals(80, body.getJSONObject("power").getInt("level"));

            Intent stop = new Intent(start).putExtra(KeepAliveModule.IS_STOP, true);
            service.withIntent(stop).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        }
    }
}
