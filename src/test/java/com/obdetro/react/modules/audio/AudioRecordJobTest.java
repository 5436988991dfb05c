package com.obdetro.react.modules.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.init.RNXTestHost;
import com.evsafen.sdk.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RNXAudioRecordModule records, pauses, continues, stops, cancels and renames named files. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordJobTest {

    private interface Call {
        void run(Promise promise);
    }

    /** What the promise settled with: the resolved value, or the rejection's message. */
    private static Object settle(ReactContext context, Call call) throws Exception {
        final LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        Callback resolve = new Callback() {
            @Override
            public void invoke(Object... args) {
                outcome.add(args[0]);
            }
        };
        Callback reject = new Callback() {
            @Override
            public void invoke(Object... args) {
                outcome.add("rejected: " + ((ReadableMap) args[0]).getString("message"));
            }
        };
        call.run(new PromiseImpl(resolve, reject));
        for (int i = 0; i < 100; i++) {
            Object value = outcome.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                // Session changes made after the promise settles, on the native modules thread.
                final CountDownLatch done = new CountDownLatch(1);
                context.runOnNativeModulesQueueThread(done::countDown);
                done.await(5, TimeUnit.SECONDS);
                return value;
            }
            RNXTestHost.idle(10);
        }
        throw new AssertionError("call did not settle");
    }

    /** What the device's recorder writes into its temporary file while recording a segment. */
    private static void record(ReactContext context, byte[] segment) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalCacheDir(), "tmprecord"))) {
            out.write(segment);
        }
    }

    @Test
    public void recordingStopsIntoTheNamedFileAndPausedSegmentsAreJoined() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        AudioRecordModule module = context.getNativeModule(AudioRecordModule.class);

        assertEquals("succ", settle(context, p -> module.startRecord("visit-1.m4a", p)));
        record(context, new byte[]{1, 2, 3, 4});
        ReadableMap stopped = (ReadableMap) settle(context, p -> module.stopRecord("visit-1.m4a", p));
        File file = new File(stopped.getString("path"));
        assertEquals("visit-1.m4a", file.getName());
        assertEquals(4, file.length());
        // The session is over: a second stop is refused.
        assertFalse(settle(context, p -> module.stopRecord("visit-1.m4a", p)) instanceof ReadableMap);

        File target = new File(file.getParentFile(), "visit-2.m4a");
        // The audio samples the media layer reads from the first segment and from the second.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(target.getPath()), aac, new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(context.getExternalCacheDir(), "tmprecord").getPath()), aac, new byte[]{4, 5});

        assertEquals("rejected: 未开始录音", settle(context, p -> module.continueRecord("visit-2.m4a", p)));
        assertEquals("rejected: 文件名不合法", settle(context, p -> module.startRecord("../visit-2.m4a", p)));
        assertEquals("succ", settle(context, p -> module.startRecord("visit-2.m4a", p)));
        assertEquals("rejected: 相同audioName, 不可重复启动", settle(context, p -> module.startRecord("visit-2.m4a", p)));
        assertEquals("rejected: 已经开始录音，不能重复开启", settle(context, p -> module.startRecord("visit-3.m4a", p)));
        assertTrue(((String) settle(context, p -> module.pauseRecord("visit-3.m4a", p))).startsWith("rejected: 错误的文件名"));
        record(context, new byte[]{1, 2, 3});
        assertEquals("succ", settle(context, p -> module.pauseRecord("visit-2.m4a", p)));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
        // Paused, the recorder itself refuses a second pause (its stop task still runs out afterwards).
        assertTrue(((String) settle(context, p -> module.pauseRecord("visit-2.m4a", p))).startsWith("rejected: 停止失败"));
        RNXTestHost.idle(200);

        assertEquals("succ", settle(context, p -> module.continueRecord("visit-2.m4a", p)));
        record(context, new byte[]{4, 5});
        stopped = (ReadableMap) settle(context, p -> module.stopRecord("visit-2.m4a", p));
        assertEquals(target.getPath(), stopped.getString("path"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancelDropsOnlyTheSegmentBeingRecordedAndTheFileIsRenamed() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        AudioRecordModule module = context.getNativeModule(AudioRecordModule.class);

        assertEquals("succ", settle(context, p -> module.startRecord("visit-4.m4a", p)));
        record(context, new byte[]{7, 7});
        assertEquals("succ", settle(context, p -> module.pauseRecord("visit-4.m4a", p)));
        assertEquals("succ", settle(context, p -> module.continueRecord("visit-4.m4a", p)));
        record(context, new byte[]{9, 9, 9});
        assertEquals("succ", settle(context, p -> module.cancelRecord("visit-4.m4a", p)));

        assertFalse(new File(context.getExternalCacheDir(), "tmprecord").exists());
        // The session is over.
        assertTrue(((String) settle(context, p -> module.cancelRecord("visit-4.m4a", p))).startsWith("rejected: 错误的文件名"));

        // The kept segment is in the file, renamed (by the digest of the new name) in the audio folder.
        ReadableMap renamed = (ReadableMap) settle(context, p -> module.renameAudioFile("visit-4.m4a", "visit 4, Store 12", p));
        File dir = new File(renamed.getString("path"));
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(new File(dir, MD5Util.MD5("visit 4, Store 12")).toPath()));
        assertFalse(new File(dir, "visit-4.m4a").exists());
        assertEquals("rejected: 文件不存在", settle(context, p -> module.renameAudioFile("visit-4.m4a", "again", p)));
        assertEquals("rejected: 文件名不合法", settle(context, p -> module.renameAudioFile("../tmprecord", "again", p)));
    }
}
