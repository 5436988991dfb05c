package com.garronix.goldshop.android.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.garronix.goldshop.android.service.BackgroundLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

/**
 * TrackServiceManager: the bound BackgroundLocationService polls the Baidu location
 * client stand-in, which reports the fixes of the Android LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousLocationModuleTest {

    private ReactApplicationContext context;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundLocationService.class),
                service.onBind(new Intent(app, BackgroundLocationService.class)));
        context = new ReactApplicationContext(app);
    }

    @Test
    public void pushesEachNewFixAndDropsARepeatedOne() {
        ContinuousLocationModule module = new ContinuousLocationModule(context);
        module.start(null);
        idle();

        fix(31.23, 121.47);
        assertEquals(1, lastTrack().size());
        assertEquals(121.47, lastTrack().getMap(0).getDouble("longitude"), 1e-9);

        nextPoll();
        fix(31.23, 121.47);
        assertEquals(1, lastTrack().size());

        nextPoll();
        fix(31.24, 121.48);
        assertEquals(2, lastTrack().size());
        assertEquals(31.24, lastTrack().getMap(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void aSecondStopAnswersAnEmptyTrack() {
        ContinuousLocationModule module = new ContinuousLocationModule(context);
        module.start(null);
        idle();
        module.stop(args -> { });

        Object[] second = new Object[1];
        module.stop(args -> second[0] = args[0]);
        assertEquals(0, ((ReadableArray) second[0]).size());
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        locations.simulateLocation(l);
        idle();
    }

    private static void nextPoll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReadableArray lastTrack() {
        List<ReactContext.JSCall> calls = context.getJSCalls();
        ReactContext.JSCall last = calls.get(calls.size() - 1);
        assertEquals("record", last.args[0]);
        return (ReadableArray) last.args[1];
    }
}
