package com.garronix.goldshop.android.bmapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Baidu map view and overlays over the map stand-in, which keeps overlays and camera as state. */
@RunWith(RobolectricTestRunner.class)
public class BMapViewManagerTest {

    private ThemedReactContext context;
    private BMapViewManager manager;
    private BMapView map;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        context = new ThemedReactContext(new ReactApplicationContext(app), app);
        manager = new BMapViewManager();
        map = manager.createView(context, null);
    }

    @Test
    public void holdsTwoAnnotationsAndAPolyline() {
        MapAnnotation first = annotation(31.2, 121.5, "first");
        MapAnnotation second = annotation(31.3, 121.6, "second");
        WritableMap lineProps = Arguments.createMap();
        lineProps.putArray("coordinates", coordinates(point(31.2, 121.5), point(31.3, 121.6)));
        lineProps.putString("strokeColor", "#ff0000");
        MapPolyline line = new MapPolylineManager().createView(context, lineProps);

        manager.addView(map, first, 0);
        manager.addView(map, second, 1);
        manager.addView(map, line, 2);

        assertEquals(3, manager.getChildCount(map));
        Marker marker = (Marker) first.getMapOverlay();
        assertEquals(31.2, marker.getPosition().latitude, 1e-9);
        assertEquals(121.5, marker.getPosition().longitude, 1e-9);
        assertEquals("first", marker.getTitle());
        assertEquals("second", ((Marker) second.getMapOverlay()).getTitle());
        assertNotNull(line.getPolyline());

        manager.removeViewAt(map, 0);
        assertNull(first.getMapOverlay());
        assertEquals(2, manager.getChildCount(map));
    }

    @Test
    public void regionSetBeforeTheMapLoadsIsAppliedOnLoad() {
        map.fitToCoordinates(Arrays.asList(new LatLng(31.0, 121.0), new LatLng(31.2, 121.4)), false);
        LatLng before = map.getMapView().getMap().getMapStatus().target;

        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 800);
        shadowOf(Looper.getMainLooper()).idle();

        MapStatus after = map.getMapView().getMap().getMapStatus();
        assertEquals(121.2, after.target.longitude, 1e-6);
        assertEquals(31.1, after.target.latitude, 0.01);
        assertEquals(false, Math.abs(before.longitude - 121.2) < 1e-6);
    }

    @Test
    public void aTapInsideANestedType11PolygonIsReported() {
        WritableMap polygon = Arguments.createMap();
        polygon.putArray("coordinates", coordinates(point(31.0, 121.0), point(31.2, 121.0), point(31.2, 121.4)));
        WritableMap graph = Arguments.createMap();
        graph.putInt("type", 11);
        graph.putMap("polygon", polygon);
        WritableArray graphs = Arguments.createArray();
        graphs.pushMap(graph);

        manager.handlerGraphicSymbol(map, graphs, point(31.1, 121.2));

        List<ReactContext.JSCall> calls = context.getReactApplicationContext().getJSCalls();
        ReadableMap event = (ReadableMap) calls.get(calls.size() - 1).args[1];
        assertEquals(1, event.getMap("nativeEvent").getArray("graphic").size());
    }

    @Test
    public void aCircleWithoutFillColorIsDrawn() {
        WritableMap circle = Arguments.createMap();
        circle.putMap("center", point(31.2, 121.5));
        circle.putDouble("radius", 200);

        manager.handleAddCircle(circle, map);

        assertNotNull(map.getBundleData().overlayCircle);
    }

    private MapAnnotation annotation(double lat, double lng, String title) {
        WritableMap props = Arguments.createMap();
        props.putMap("coordinate", point(lat, lng));
        props.putString("title", title);
        return new MapAnnotationManager().createView(context, props);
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
