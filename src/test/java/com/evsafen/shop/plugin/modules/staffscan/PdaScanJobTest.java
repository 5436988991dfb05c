package com.evsafen.shop.plugin.modules.staffscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.seuic.scanner.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 24: PDA scanning through RNXScanCodeModule (PdaScanModule) on a device whose model picks the
 * Seuic scanner; the scanner stand-in reads the code broadcast to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdaScanJobTest {

    @Test
    public void decode_resolvesWithTheCodeTheScannerReads_andRejectsWhenNoneComesInTime() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        ShadowBuild.setModel("PDT-90P");
        PdaScanModule module = new PdaScanModule(new ReactApplicationContext(app));
        Object[] resolved = new Object[1];
        Object[] rejected = new Object[1];

        // Nothing is scanned within the device's 3 s timeout: the read is rejected with -1.
        module.decode(new PromiseImpl(args -> resolved[0] = args[0], args -> rejected[0] = args[0]));
        ShadowLooper.idleMainLooper(3001, TimeUnit.MILLISECONDS);
        assertEquals("-1", ((ReadableMap) rejected[0]).getString("code"));
        assertNull(resolved[0]);

        // The next read gets the code the scanner decodes.
        rejected[0] = null;
        module.decode(new PromiseImpl(args -> resolved[0] = args[0], args -> rejected[0] = args[0]));
        app.sendBroadcast(new Intent(Scanner.ACTION_DECODE).putExtra(Scanner.EXTRA_BARCODE, "6901234567892"));
        ShadowLooper.idleMainLooper();
        assertEquals("6901234567892", resolved[0]);
        assertNull(rejected[0]);
    }
}
