package com.obdetro.react.modules.videoplayer;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.net.Uri;

/** Job 18: SimpleVideoPlayerModule plays a video through the Android media player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobTest {

    private static Object call(SimpleVideoPlayerModule module, String method, int id) {
        final Object[] out = new Object[1];
        PromiseImpl promise = new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                out[0] = args[0];
            }
        }, new Callback() {
            @Override
            public void invoke(Object... args) {
                out[0] = args[0];
            }
        });
        if ("create".equals(method)) {
            module.createVideoPlayer(promise);
        } else if ("isPrepared".equals(method)) {
            module.isPrepared(id, promise);
        } else {
            module.getDuration(id, promise);
        }
        return out[0];
    }

    @Test
    public void preparedPlayerKnowsTheVideosDuration() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        SimpleVideoPlayerModule module = context.getNativeModule(SimpleVideoPlayerModule.class);
        String url = "http://localhost/videos/intro.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(12000, 0));

        int id = ((Number) call(module, "create", 0)).intValue();
        module.setVideoUrl(id, url);
        module.prepare(id);
        RNXTestHost.idle(100);

        assertEquals(true, call(module, "isPrepared", id));
        assertEquals(12000, ((Number) call(module, "duration", id)).intValue());
    }
}
