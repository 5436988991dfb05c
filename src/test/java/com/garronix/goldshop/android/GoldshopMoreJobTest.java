package com.garronix.goldshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.garronix.goldshop.android.bmapview.BMapView;
import com.garronix.goldshop.android.bmapview.MapAnnotation;
import com.garronix.goldshop.android.bmapview.MapOverlay;
import com.garronix.goldshop.android.customview.DlgActivity;
import com.garronix.goldshop.android.customview.GraphDataModelEvent;
import com.garronix.goldshop.android.modules.ContinuousLocationModule;
import com.garronix.goldshop.android.service.BackgroundLocationService;
import com.garronix.sharp.android.modules.ContentManager;
import com.evsafen.sdk.videolib.utils.RxBus;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Goldshop beyond the other goldshop tests: rn30 map views, the location service, DlgActivity, sharp ContentManager. */
@RunWith(RobolectricTestRunner.class)
public class GoldshopMoreJobTest {

    /** An rn30 project's UIManager makes the map and its overlays; the map stand-in holds them. */
    @Test
    public void rn30MapViewHoldsTheOverlaysAndMyLocation() throws Exception {
        ShadowLocationManager locations = locationsOn(true);
        ReactContext context = RNXTestHost.rn30Context("map30");
        UIManagerModule ui = context.getNativeModule(UIManagerModule.class);
        ui.createView(101, "BDMapView", 1, Arguments.createMap());
        assertNull(context.getViewManager("BDMapView"));
        com.garronix.goldshop.android.bmapview.rn30.BMapViewManager manager =
                (com.garronix.goldshop.android.bmapview.rn30.BMapViewManager) context.getRN30ViewManager("BDMapView");
        BMapView map = (BMapView) ui.resolveView(101);

        WritableMap annotation = Arguments.createMap();
        annotation.putMap("coordinate", point(31.2, 121.5));
        annotation.putString("title", "shop");
        ui.createView(102, "BDMapAnnotation", 1, annotation);
        WritableMap polygon = Arguments.createMap();
        polygon.putArray("coordinates", coordinates(point(31.0, 121.0), point(31.1, 121.2), point(31.2, 121.0)));
        polygon.putString("strokeColor", "#00ff00");
        ui.createView(103, "BDMapPolygon", 1, polygon);
        WritableMap circle = Arguments.createMap();
        circle.putString("fillColor", "#0000ff");
        ui.createView(104, "BDMapCircle", 1, circle);
        WritableMap line = Arguments.createMap();
        line.putArray("coordinates", coordinates(point(31.0, 121.0), point(31.3, 121.3)));
        ui.createView(105, "BDMapPolyline", 1, line);
        ui.createView(106, "BDMapMyLocation", 1, Arguments.createMap());
        for (int tag = 102; tag <= 106; tag++) {
            manager.addView(map, ui.resolveView(tag), tag - 102);
        }

        Marker marker = (Marker) ((MapAnnotation) ui.resolveView(102)).getMapOverlay();
        assertEquals("shop", marker.getTitle());
        assertEquals(121.5, marker.getPosition().longitude, 1e-9);
        assertTrue(((MapOverlay) ui.resolveView(103)).getMapOverlay() instanceof Polygon);
        assertTrue(((MapOverlay) ui.resolveView(104)).getMapOverlay() instanceof Circle);
        assertTrue(((MapOverlay) ui.resolveView(105)).getMapOverlay() instanceof Polyline);
        // The my-location child starts the location client; its fixes become the map's location data.
        locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 31.25, 121.45));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.25, map.getMapView().getMap().getLocationData().latitude, 1e-9);

        manager.removeViewAt(map, 1);
        assertNull(((MapOverlay) ui.resolveView(103)).getMapOverlay());
        assertEquals(4, manager.getChildCount(map));
    }

    /**
     * TrackServiceManager of the running host binds BackgroundLocationService; a failed fix
     * is only toasted, a real one is reported, and after stop and unbind the service reports no more.
     */
    @Test
    public void backgroundServiceReportsRealFixesUntilUnbound() throws Exception {
        ShadowLocationManager locations = locationsOn(false);
        Application app = RuntimeEnvironment.getApplication();
        ReactContext context = RNXTestHost.mainContext();
        Intent intent = new Intent(app, BackgroundLocationService.class);
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundLocationService.class), service.onBind(intent));
        ContinuousLocationModule module = context.getNativeModule(ContinuousLocationModule.class);
        int calls = context.getJSCalls().size();

        module.start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("定位失真"));
        assertEquals(calls, context.getJSCalls().size());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 31.5, 121.5));
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext.JSCall record = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("record", record.args[0]);
        assertEquals(121.5, ((ReadableArray) record.args[1]).getMap(0).getDouble("longitude"), 1e-9);

        Object[] track = new Object[1];
        module.stop(args -> track[0] = args[0]);
        assertEquals(1, ((ReadableArray) track[0]).size());
        service.onUnbind(intent);
        int afterStop = context.getJSCalls().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 31.6, 121.6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterStop, context.getJSCalls().size());
    }

    /** DlgActivity confirms with the graphs of its layer, adds a shape per shape button, and abandons through its dialog with an empty list. */
    @Test
    public void dlgActivityReturnsTheGraphsOrAnEmptyListWhenAbandoned() {
        List<GraphDataModelEvent> events = new ArrayList<>();
        rx.Subscription subscription = RxBus.getDefault().toObserverable(GraphDataModelEvent.class).subscribe(events::add);
        try {
            ActivityController<DlgActivity> confirmed = Robolectric.buildActivity(DlgActivity.class).setup();
            confirmed.get().findViewById(R.id.dlg_conform).performClick();
            assertEquals(1, events.size());
            assertTrue(events.get(0).mModels.isEmpty());
            assertTrue(confirmed.get().isFinishing());

            DlgActivity abandoned = Robolectric.buildActivity(DlgActivity.class).setup().get();
            // Every shape button adds its shape to the layer.
            for (int id : new int[]{R.id.s_a, R.id.d_a, R.id.r_a, R.id.g_a, R.id.r_r, R.id.sr_r, R.id.xxxx}) {
                abandoned.findViewById(id).performClick();
            }
            assertEquals(7, ((ViewGroup) abandoned.findViewById(R.id.mapmasklayer)).getChildCount());
            abandoned.onBackPressed();
            assertTrue(!abandoned.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
            assertEquals(2, events.size());
            assertTrue(events.get(1).mModels.isEmpty());
            assertTrue(abandoned.isFinishing());

            // Turning the screen off closes it without an answer.
            DlgActivity screenOff = Robolectric.buildActivity(DlgActivity.class).setup().get();
            screenOff.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screenOff.isFinishing());
            assertEquals(2, events.size());
        } finally {
            subscription.unsubscribe();
        }
    }

    /** The sharp ContentManager saves downloaded and uploaded content, lists it, removes it, and keeps the list. */
    @Test
    public void sharpContentManagerSavesListsAndRemovesContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), "contentList").delete();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{1, 2, 3, 4});
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            byte[] body = ("{\"ret\":true,\"data\":{\"fileUrl\":\"" + base + "/up.jpg\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ReactApplicationContext context = new ReactApplicationContext(app);
            ContentManager manager = new ContentManager(context);
            manager.downloadContent(base + "/pic.png", args -> { });
            File local = new File(app.getFilesDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(local)) {
                out.write(new byte[7]);
            }
            CountDownLatch uploaded = new CountDownLatch(1);
            ReadableMap[] result = new ReadableMap[1];
            manager.uploadContent(local.getPath(), base + "/upload", null, null, args -> {
                result[0] = (ReadableMap) args[0];
                uploaded.countDown();
            });
            Object[] missing = new Object[1];
            manager.uploadContent(new File(app.getFilesDir(), "none.jpg").getPath(), base + "/upload", null, null, args -> missing[0] = args[0]);
            assertEquals("file not exists", ((ReadableMap) missing[0]).getString("error"));

            assertTrue(uploaded.await(10, TimeUnit.SECONDS));
            assertEquals(200, result[0].getInt("statusCode"));
            long deadline = System.currentTimeMillis() + 10000;
            while (uris(manager).size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue(uris(manager).contains(base + "/pic.png") && uris(manager).contains(base + "/up.jpg"));
            File downloaded = new File(new File(app.getFilesDir(), "content_storage").listFiles()[0].getPath());
            assertEquals(4, downloaded.length());

            manager.removeContent(base + "/pic.png");
            assertTrue(!downloaded.exists());
            assertEquals(List.of(base + "/up.jpg"), uris(manager));
            // A new module (next start) reads the kept list.
            assertEquals(List.of(base + "/up.jpg"), uris(new ContentManager(context)));
            // Removing the uploaded content keeps the user's file that was uploaded.
            manager.removeContent(base + "/up.jpg");
            assertTrue(local.exists());
        } finally {
            server.stop(0);
        }
    }

    /** The sharp ContentManager tells the caller how a download ended. */
    @Test
    public void sharpContentManagerAnswersTheCallerOfAFailedDownload() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ContentManager manager = new ContentManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            CountDownLatch answered = new CountDownLatch(1);
            ReadableMap[] result = new ReadableMap[1];
            manager.downloadContent(server.url("/none.png"), args -> {
                result[0] = (ReadableMap) args[0];
                answered.countDown();
            });
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals(404, result[0].getInt("statusCode"));
        }
    }

    private static List<String> uris(ContentManager manager) {
        Object[] result = new Object[1];
        manager.getAllContent(new PromiseImpl(args -> result[0] = args[0], args -> { }));
        ReadableArray array = (ReadableArray) result[0];
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            uris.add(array.getString(i));
        }
        return uris;
    }

    private static ShadowLocationManager locationsOn(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        return locations;
    }

    private static Location location(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static WritableMap point(double lat, double lng) {
        WritableMap p = Arguments.createMap();
        p.putDouble("latitude", lat);
        p.putDouble("longitude", lng);
        return p;
    }

    private static WritableArray coordinates(WritableMap... points) {
        WritableArray a = Arguments.createArray();
        for (WritableMap p : points) {
            a.pushMap(p);
        }
        return a;
    }
}
