package com.obdetro.react.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import com.evsafen.sdk.config.ConfigCenter;
import com.garronix.keep.alive.KeepAliveForegroundService;
import com.garronix.keep.alive.KeepAliveHelper;
import com.obdetro.react.modules.globalheader.GlobalHeaderManager;
import com.garronix.shop.ShopMemoryCheckerForegroundService;
import com.garronix.shop.survival.SurvivalService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * KeepAliveModule starts the keep-alive service, which reports to the project's server
 * (with the beacons BeaconManager sees), and the foreground keep-alive service, which wakes it
 * again until its stop time; the shop memory checker revives what stays low on memory.
 */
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

    /** The services started since the last call, whose class is one of those given. */
    private static List<Intent> started(Class<?>... classes) {
        List<Intent> out = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            for (Class<?> c : classes) {
                if (intent.getComponent() != null && c.getName().equals(intent.getComponent().getClassName())) {
                    out.add(intent);
                }
            }
        }
        return out;
    }

    /** Lets the program's background thread of that name run for the time given. */
    private static void runThread(String name, long millis) throws InterruptedException {
        // A thread that has started is listed only once it loops, so it is waited for.
        boolean found = false;
        for (long deadline = System.currentTimeMillis() + 10000; !found; Thread.sleep(10)) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (name.equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                    // A task that the thread is still running is in no queue, and idleFor would skip it.
                    shadowOf(looper).idle();
                    shadowOf(looper).idleFor(Duration.ofMillis(millis));
                    found = true;
                }
            }
            if (!found && System.currentTimeMillis() > deadline) {
                throw new AssertionError(name + " does not run");
            }
        }
    }

    private static PromiseImpl promise(final Object[] result) {
        return new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                result[0] = args[0];
            }
        }, null);
    }

    @Test
    public void foregroundServiceWakesTheProjectUntilItsStopTimeThenUnbindsTheHelpers() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        Application app = RuntimeEnvironment.getApplication();
        KeepAliveModule module = context.getNativeModule(KeepAliveModule.class);
        started();
        Object[] result = new Object[1];
        module.startKeepAlive(Arguments.createMap(), promise(result));
        assertEquals(0, result[0]);
        List<Intent> intents = started(KeepAliveForegroundService.class);
        assertFalse(intents.isEmpty());

        ServiceController<KeepAliveForegroundService> service =
                Robolectric.buildService(KeepAliveForegroundService.class, intents.get(0)).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // Woken on the 20th tick of its 1 s loop (the default interval), the first tick at once.
        runThread("KeepAliveWorker", 18000);
        assertTrue(started(KeepAliveRnxService.class).isEmpty());
        runThread("KeepAliveWorker", 1000);
        List<Intent> wakes = started(KeepAliveRnxService.class);
        assertEquals(1, wakes.size());
        assertEquals("com.obdetro.react.keepalive.KeepAliveRnxService", wakes.get(0).getAction());
        assertEquals(RnxInitHelper.mainProjectId, wakes.get(0).getStringExtra(KeepAliveModule.PROJECT_ID));

        // A stop time that has passed ends the service, which has the main process unbind its helpers.
        module.setKeepAliveStopTime("1", promise(result));
        service.withIntent(started(KeepAliveForegroundService.class).get(0)).startCommand(0, 2);
        runThread("KeepAliveWorker", 1000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<Intent> unbind = started(StartMainProcessService.class);
        assertEquals(1, unbind.size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        Robolectric.buildService(StartMainProcessService.class, unbind.get(0)).create().startCommand(0, 1);
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void headersUpdatedAfterTheStartAreWhatTheProjectIsWokenWith() throws Exception {
        KeepAliveModule module = RNXTestHost.mainContext().getNativeModule(KeepAliveModule.class);
        started();
        module.startKeepAlive(Arguments.createMap(), promise(new Object[1]));
        ServiceController<KeepAliveForegroundService> service = Robolectric.buildService(KeepAliveForegroundService.class,
                started(KeepAliveForegroundService.class).get(0)).create().startCommand(0, 1);

        // A later sign-in refreshes the token, and the module passes it on.
        GlobalHeaderManager.getInstance().addHeaders("token", "token-renewed");
        try {
            module.updateHeaders();
        } finally {
            GlobalHeaderManager.getInstance().addHeaders("token", null);
        }
        for (Intent intent : started(KeepAliveForegroundService.class)) {
            service.withIntent(intent).startCommand(0, 2);
        }
        try {
            runThread("KeepAliveWorker", 19000);
            List<Intent> wakes = started(KeepAliveRnxService.class);
            assertEquals(1, wakes.size());
            assertEquals("token-renewed", wakes.get(0).getStringExtra(KeepAliveHelper.KEY_HEADER_TOKEN));
        } finally {
            // Its worker would otherwise go on ticking in the next test's runThread.
            service.destroy();
        }
    }

    @Test
    public void bleProjectReportsTheBeaconsOfItsFilterSeenSinceTheLastReport() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        String uuid = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
        try (LocalServer server = new LocalServer()) {
            server.serve("/report", "{}".getBytes("UTF-8"));
            WritableMap params = Arguments.createMap();
            params.putString("reportUrl", server.url("/report"));
            params.putBoolean("enableBle", true);
            params.putString("iBeaconFilter", uuid.toUpperCase());
            started();
            context.getNativeModule(KeepAliveModule.class).startKeepAlive(params, null);
            Intent start = started(KeepAliveRnxService.class).get(0);
            ServiceController<KeepAliveRnxService> service = Robolectric.buildService(KeepAliveRnxService.class, start).create().startCommand(0, 1);
            assertNotNull(server.received.poll(10, TimeUnit.SECONDS));

            runThread("BeaconManager", 100);
            List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
            assertEquals(1, scans.size());
            scans.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scan(adapter, "00:11:22:33:44:55", uuid, -60));
            scans.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scan(adapter, "00:11:22:33:44:66", "e2c56db5-dffb-48d2-b060-d0f5a71096e0", -50));

            runThread("KeepAliveRnxService", 20000);
            String report = server.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(report);
            JSONArray beacons = new JSONObject(report.substring("/report ".length())).getJSONArray("beacons");
            assertEquals(1, beacons.length());
            assertEquals("00:11:22:33:44:55", beacons.getJSONObject(0).getString("mac"));
            assertEquals(uuid, beacons.getJSONObject(0).getString("uuid"));
            assertEquals(258, beacons.getJSONObject(0).getInt("major"));
            assertEquals(-60, beacons.getJSONObject(0).getInt("rssi"));

            // The last project gone, the scan stops.
            service.withIntent(new Intent(start).putExtra(KeepAliveModule.IS_STOP, true)).startCommand(0, 2);
            runThread("BeaconManager", 100);
            assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        }
    }

    /** The advertisement of an iBeacon: flags, then Apple's manufacturer data (major 0x0102, minor 7). */
    private static ScanResult scan(BluetoothAdapter adapter, String mac, String uuid, int rssi) {
        byte[] data = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, data, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            data[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        data[25] = 0x01;
        data[26] = 0x02;
        data[28] = 0x07;
        data[29] = (byte) -59;
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, data));
        return new ScanResult(adapter.getRemoteDevice(mac), record, rssi, 0L);
    }

    @Test
    public void memoryCheckerGoesForegroundAndRevivesWhatStaysLowOnMemory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("NLS-MT60E(4G)");
        JSONArray rules = new JSONArray()
                .put(new JSONObject().put("name", "main-process").put("memSize", 300000).put("durationTime", 1))
                .put(new JSONObject().put("name", "garronix-sharp").put("memSize", 200000).put("durationTime", 1))
                .put(new JSONObject().put("name", "garronix-broken").put("memSize", 0).put("durationTime", 1));
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit().putString("config",
                new JSONObject().put("memoryConfig", new JSONObject().put("appList", rules)).toString()).commit();
        ConfigCenter.getInstance().init(app, 0);
        started();
        ServiceController<ShopMemoryCheckerForegroundService> checker =
                Robolectric.buildService(ShopMemoryCheckerForegroundService.class).create().startCommand(0, 1);
        try {
            assertNotNull(shadowOf(checker.get()).getLastForegroundNotification());

            // No memory reading counts as none left: after one 5 s check, both rules act.
            List<Intent> survival = new ArrayList<>();
            List<String> engines = new ArrayList<>();
            long deadline = System.currentTimeMillis() + 12000;
            while ((survival.isEmpty() || engines.isEmpty()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
                survival.addAll(started(SurvivalService.class));
                engines.clear();
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.garronix.sharp.android.START_JS_ENGINE".equals(intent.getAction())) {
                        engines.add(intent.getStringExtra("projectId"));
                    }
                }
            }
            assertEquals(1, survival.size());
            assertEquals("[garronix-sharp]", engines.toString());

            ServiceController<SurvivalService> revived = Robolectric.buildService(SurvivalService.class, survival.get(0)).create().startCommand(0, 1);
            assertTrue(shadowOf(revived.get()).isStoppedBySelf());
        } finally {
            // The checker's loop runs on a static thread past this test: leave it no rule to act on.
            ((List<?>) ReflectionHelpers.getField(checker.get(), "mStartJsEngineRule")).clear();
            app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit().putString("config", "{}").commit();
            ConfigCenter.getInstance().init(app, 0);
        }
    }
}
