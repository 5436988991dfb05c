package com.obdetro.react.modules.uelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.init.WarningLogHandler;
import com.evsafen.sdk.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RNXLogMonitorModule sends JavaScript's log entries with the project they come from. */
@RunWith(RobolectricTestRunner.class)
public class UELogJobTest {

    @Test
    public void logFromJavaScriptIsWritten() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Log.setImpl(new Log.ILog() {
            @Override
            public void log(int priority, String tag, String msg, Throwable tr) {
                lines.add(String.valueOf(msg));
                android.util.Log.println(priority, String.valueOf(tag), String.valueOf(msg));
            }
        });
        WritableMap entry = Arguments.createMap();
        entry.putString("event", "order_opened");

        context.getNativeModule(UELogModule.class).sendLog(entry);

        String line;
        boolean found = false;
        while (!found && (line = lines.poll(5, TimeUnit.SECONDS)) != null) {
            found = line.contains("order_opened");
        }
        assertTrue(found);
    }

    @Test
    public void warningStepThatThrowsIsNotRunAgain() throws Exception {
        RNXTestHost.mainContext();
        final LinkedBlockingQueue<Integer> steps = new LinkedBlockingQueue<>();
        final WarningLogHandler[] handler = new WarningLogHandler[1];
        handler[0] = new WarningLogHandler(0, SystemClock.elapsedRealtime(), new double[]{0, 0}, new WarningLogHandler.Runner() {
            @Override
            public void run(int baseTime, long beginTime, int index, double[] grads, long bgTime) {
                steps.add(index);
                if (steps.size() > 3 && handler[0] != null) {
                    handler[0].cancel(); // ends the test's schedule should step 0 come back
                }
                if (index == 0) {
                    throw new IllegalStateException("step 0 fails");
                }
            }
        });

        assertEquals(Integer.valueOf(0), steps.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), steps.poll(5, TimeUnit.SECONDS));
    }
}
