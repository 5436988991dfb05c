package com.evsafen.sdk.videolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.videolib.activity.VideoRecorderActivity;
import com.evsafen.sdk.videolib.media.recorder.RecordManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * VideoRecorderModule opens the recorder screen with the asked maximum duration, closes it
 * on closeRecordView (the open call hears the cancel), and a recording made with its record button
 * reaches JS as the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAudioRecord.class)
public class VideoRecorderJobTest {

    @Test
    public void openRecordView_opensTheRecorder_closeRecordViewClosesIt_andARecordingReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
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

        // From the start again: the recorder screen, its preview surface (Robolectric makes none, so
        // its callbacks hear of it here), 录制, camera frames until the maximum duration stops it.
        cancelled[0] = null;
        options.putInt("maxDuration", 1000);
        module.openRecordView(options, args -> completed[0] = args[0], args -> cancelled[0] = args[0]);
        VideoRecorderActivity activity = Robolectric.buildActivity(VideoRecorderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) screen.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int frameSize = size.width * size.height * 3 / 2;
        // Stand-in encoders that pass the bytes through, with buffers for a frame and for an audio
        // read (the stand-in's default is 512 bytes).
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ArrayList<View> record = new ArrayList<>();
        screen.findViewsWithText(record, "录制", View.FIND_VIEWS_WITH_TEXT);
        record.get(0).performClick();
        assertNull(cancelled[0]);
        File video = new File((String) ReflectionHelpers.getField(RecordManager.getInstance(), "mVideoPath"));
        for (int i = 0; i < 500 && completed[0] == null && cancelled[0] == null; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[frameSize]);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }

        assertNull(cancelled[0]);
        ReadableMap result = (ReadableMap) completed[0];
        assertEquals(video.getPath(), result.getString("filePath"));
        assertTrue(video.length() > 0);
        assertEquals(String.valueOf(video.length()), result.getString("fileSize"));

        // Once more, stopped with its button while the recorder waits for the next camera frame and
        // microphone chunk: the stop ends those threads too.
        options.putInt("maxDuration", 15000);
        module.openRecordView(options, args -> completed[0] = args[0], args -> cancelled[0] = args[0]);
        activity = Robolectric.buildActivity(VideoRecorderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surface = shadowOf((SurfaceView) screen.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        camera = ReflectionHelpers.getField(activity, "mCamera");
        record.clear();
        screen.findViewsWithText(record, "录制", View.FIND_VIEWS_WITH_TEXT);
        record.get(0).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[frameSize]);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
        Thread.sleep(200);
        record.get(0).performClick();
        Thread.sleep(300);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().equals("frameMarker") || thread.getName().equals("audioCodec"));
        }
    }

    @Test
    public void openRecordViewV2_withoutOptions_opensTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        VideoRecorderModule module = new VideoRecorderModule(new ReactApplicationContext(app));

        module.openRecordViewV2(null, args -> { }, args -> { });

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(60 * 1000, started.getIntExtra(VideoRecorderActivity.EXTRA_MAX_DURATION, 0));
    }
}
