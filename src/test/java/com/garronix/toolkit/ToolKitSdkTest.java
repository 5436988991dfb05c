package com.garronix.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * ToolKitSdk: the client binds the toolkit app's service and forwards each call over the
 * binder contract; before the service is bound a call gives its default and binds again.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolKitSdkTest {

    @Test
    public void callsReachTheBoundToolkitService_throughTheBinderContract() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] light = {false};
        ToolKitInterface.Stub service = new ToolKitInterface.Stub() {
            public boolean setBackLightPower(boolean on) { light[0] = on; return true; }
            public boolean isBackLightOn() { return light[0]; }
            public boolean setBackLightBrightness(int level) { return false; }
            public int getBackLightBrightness() { return 120; }
            public long getTotalUptime() { return 3600L; }
            public YData getYdayTotalUptime() { return new YData("2026-12-15", 86000L); }
            public long getTotalEmmcWriteCount() { return 7L; }
            public YData getYdayTotalEmmcWriteCount() { return null; }
        };
        // another process's binder: calls arrive as parcels, not as the local object
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        };
        Intent intent = new Intent(ToolKitSdk.SDK_SERVICE).setClassName("com.garronix.toolkit", ToolKitSdk.SDK_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.garronix.toolkit", ToolKitSdk.SDK_SERVICE), remote);

        ToolKitSdk sdk = ToolKitSdk.getInstance();
        sdk.init(app);
        try {
            assertEquals(-1, sdk.getBackLightBrightness());
            ShadowLooper.idleMainLooper();

            assertEquals(120, sdk.getBackLightBrightness());
            assertTrue(sdk.setBackLightPower(true));
            assertTrue(sdk.isBackLightOn());
            assertEquals(3600L, sdk.getTotalUptime());
            YData yesterday = sdk.getYdayTotalUptime();
            assertEquals("2026-12-15", yesterday.getDate());
            assertEquals(86000L, yesterday.getValue());
            assertEquals(null, sdk.getYdayTotalEmmcWriteCount());
        } finally {
            sdk.deinit();
        }
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void callsWithoutAContext_giveDefaults() {
        ToolKitSdk sdk = ToolKitSdk.getInstance();
        sdk.deinit();
        assertEquals(-1, sdk.getBackLightBrightness());
        assertFalse(sdk.setBackLightPower(true));
        assertEquals(null, sdk.getYdayTotalUptime());
    }

    @Test
    public void deinit_releasesTheBind_notYetOrNoLongerConnected() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.garronix.toolkit", ToolKitSdk.SDK_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindService(name, new Binder());
        ToolKitSdk sdk = ToolKitSdk.getInstance();

        sdk.init(app);
        sdk.deinit();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(sdk.mConnection));

        sdk.init(app);
        ShadowLooper.idleMainLooper();
        sdk.mConnection.onServiceDisconnected(name);
        sdk.deinit();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(sdk.mConnection));
    }
}
