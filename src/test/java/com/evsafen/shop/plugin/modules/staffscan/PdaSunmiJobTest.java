package com.evsafen.shop.plugin.modules.staffscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.sunmi.scanner.IScanInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Sunmi devices: a code the scanner service broadcasts reaches JS as sunmiScanEvent;
 * a broadcast without a code sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PdaSunmiJobTest {

    @Test
    public void scannedCode_reachesJsAsSunmiScanEvent() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        ReactApplicationContext context = new ReactApplicationContext(app);
        PdaSunmiModule module = new PdaSunmiModule(context);
        module.initialize();

        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"));
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "6901234567892"));
        ShadowLooper.idleMainLooper();

        List<ReactContext.JSCall> calls = context.getJSCalls();
        assertEquals(1, calls.size());
        assertEquals("emit", calls.get(0).method);
        assertEquals("sunmiScanEvent", calls.get(0).args[0]);
        assertEquals("6901234567892", ((ReadableMap) calls.get(0).args[1]).getString("code"));
    }

    @Test
    public void scanBeforeTheScannerServiceConnects_isIgnored_andAfterItReachesTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        int[] scans = new int[1];
        IScanInterface.Stub scanner = new IScanInterface.Stub() {
            @Override
            public void scan() {
                scans[0]++;
            }

            @Override
            public void stop() {
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.scanner.IScanInterface").setPackage("com.sunmi.scanner"),
                new ComponentName("com.sunmi.scanner", "com.sunmi.scanner.ScanService"), scanner);
        PdaSunmiModule module = new PdaSunmiModule(new ReactApplicationContext(app));
        module.initialize();

        module.scan();
        assertEquals(0, scans[0]);
        ShadowLooper.idleMainLooper();
        module.scan();
        assertEquals(1, scans[0]);
    }
}
