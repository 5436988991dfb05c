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

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * PDA scanning through RNXScanCodeModule (PdaScanModule) on devices whose models pick the
 * Seuic and the Zebra scanners; each scanner stand-in reads the code broadcast to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdaScanJobTest {

    @Test
    public void decode_resolvesWithTheCodeTheScannerReads_andRejectsWhenNoneComesInTime() throws Exception {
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

        // On a Zebra device (a new process, so a new scanner) the EMDK scanner reads the code.
        Field device = PdaScanModule.class.getDeclaredField("mScanDevice");
        device.setAccessible(true);
        device.set(null, null);
        ShadowBuild.setModel("TC20");
        PdaScanModule zebra = new PdaScanModule(new ReactApplicationContext(app));
        ShadowLooper.idleMainLooper();
        zebra.decode(new PromiseImpl(args -> resolved[0] = args[0], args -> rejected[0] = args[0]));
        app.sendBroadcast(new Intent(com.symbol.emdk.barcode.Scanner.ACTION_DECODE)
                .putExtra(com.symbol.emdk.barcode.Scanner.EXTRA_DATA, "4006381333931"));
        ShadowLooper.idleMainLooper();
        assertEquals("4006381333931", resolved[0]);
        assertNull(rejected[0]);
    }
}
