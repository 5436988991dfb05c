package com.obdetro.react.modules.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 14: RNXAudioRecordModule records into a file named by JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordJobTest {

    private static Object settle(AudioRecordModule module, String call, String name) throws Exception {
        final LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        Callback callback = new Callback() {
            @Override
            public void invoke(Object... args) {
                outcome.add(args[0]);
            }
        };
        PromiseImpl promise = new PromiseImpl(callback, callback);
        if ("start".equals(call)) {
            module.startRecord(name, promise);
        } else {
            module.stopRecord(name, promise);
        }
        for (int i = 0; i < 100; i++) {
            Object value = outcome.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
            RNXTestHost.idle(10);
        }
        throw new AssertionError(call + " did not settle");
    }

    @Test
    public void recordingStartsAndStopsIntoTheNamedFile() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        AudioRecordModule module = context.getNativeModule(AudioRecordModule.class);

        assertEquals("succ", settle(module, "start", "visit-1.m4a"));
        // What the device's recorder writes while recording.
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalCacheDir(), "tmprecord"))) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ReadableMap stopped = (ReadableMap) settle(module, "stop", "visit-1.m4a");

        File file = new File(stopped.getString("path"));
        assertEquals("visit-1.m4a", file.getName());
        assertEquals(4, file.length());
        // The session is over: a second stop is refused.
        assertFalse(((ReadableMap) settle(module, "stop", "visit-1.m4a")).hasKey("path"));
    }
}
