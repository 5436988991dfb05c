package com.evsafen.sdk.videolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.videolib.activity.VideoRecorderActivity;
import com.evsafen.sdk.videolib.model.event.EventRecordComplete;
import com.evsafen.sdk.videolib.utils.RxBus;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 23: VideoRecorderModule opens the recorder screen with the asked maximum duration, closes it
 * on closeRecordView (the open call hears the cancel) and hands a finished recording to JS.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderJobTest {

    @Test
    public void openRecordView_opensTheRecorder_closeRecordViewClosesIt_andARecordingReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        VideoRecorderModule module = new VideoRecorderModule(new ReactApplicationContext(app));
        Object[] completed = new Object[1];
        Object[] cancelled = new Object[1];
        WritableMap options = Arguments.createMap();
        options.putInt("maxDuration", 15000);

        module.openRecordView(options, args -> completed[0] = args[0], args -> cancelled[0] = args[0]);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(15000, started.getIntExtra(VideoRecorderActivity.EXTRA_MAX_DURATION, 0));

        ActivityController<VideoRecorderActivity> controller = Robolectric.buildActivity(VideoRecorderActivity.class, started).setup();
        Object[] closed = new Object[1];
        module.closeRecordView(args -> closed[0] = "closed");
        ShadowLooper.idleMainLooper();
        assertEquals("closed", closed[0]);
        assertTrue(controller.get().isFinishing());
        assertEquals(VideoRecorderActivity.CANCEL_BY_JS, ((ReadableMap) cancelled[0]).getInt("code"));

        File video = File.createTempFile("record", ".mp4");
        Files.write(video.toPath(), new byte[1234]);
        RxBus.getDefault().post(new EventRecordComplete(video.getPath(), 7));
        ReadableMap result = (ReadableMap) completed[0];
        assertNotNull(result);
        assertEquals(video.getPath(), result.getString("filePath"));
        assertEquals(7, result.getInt("duration"));
        assertEquals("1234", result.getString("fileSize"));
    }
}
