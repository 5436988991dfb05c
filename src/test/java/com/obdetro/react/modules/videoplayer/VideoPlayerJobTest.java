package com.obdetro.react.modules.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.obdetro.react.modules.videoplayer.rn30.VideoPlayerViewManager;


import java.util.concurrent.TimeUnit;

/**
 * SimpleVideoPlayerModule plays a video through the Android media player; in an RN 0.30
 * project the SimpleVideoView / VideoPlayerView managers drive their views and tell JavaScript.
 */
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

    @Test
    public void completedPlayerIsPreparedAgainByRestart() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        SimpleVideoPlayerModule module = context.getNativeModule(SimpleVideoPlayerModule.class);
        String url = "http://localhost/videos/short.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        int id = ((Number) call(module, "create", 0)).intValue();
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(id);
        SimpleVideoView view = new SimpleVideoView(context);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        player.bindVideoView(view);
        module.setVideoUrl(id, url);
        module.prepare(id);
        RNXTestHost.idle(50);
        module.start(id);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(player.isCompleted());

        player.restart();
        RNXTestHost.idle(50);
        assertTrue(player.isPrepared());
    }

    /** The promise's outcome: the resolved value, or the reject code. */
    private static Promise settle(final Object[] out) {
        return new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                out[0] = args[0];
            }
        }, new Callback() {
            @Override
            public void invoke(Object... args) {
                out[0] = ((ReadableMap) args[0]).getString("code");
            }
        });
    }

    /** The data of the last call of JavaScript's method whose first or second argument is name. */
    private static ReadableMap lastJSCall(ReactContext context, String method, Object name) {
        ReadableMap found = null;
        for (ReactContext.JSCall call : context.getJSCalls()) {
            if (method.equals(call.method) && (name.equals(call.args[0]) || call.args.length > 2 && name.equals(call.args[1]))) {
                found = (ReadableMap) call.args[call.args.length - 1];
            }
        }
        return found;
    }

    @Test
    public void rn30VideoViewsPlaySeekPauseAndTellJavaScript() throws Exception {
        ReactContext context = RNXTestHost.rn30Context("video30");
        String url = "http://localhost/videos/rn30.mp4";
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(9000, 0);
        media.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0); // video rendering starts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), media);
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        Object[] out = new Object[1];

        // VideoPlayerView: hidden until it has a source; prepared once its texture is there.
        VideoPlayerViewManager players = context.getNativeModule(VideoPlayerViewManager.class);
        uiManager.createView(181, "VideoPlayerView", 1, null);
        VideoPlayer view = (VideoPlayer) uiManager.resolveView(181);
        assertEquals(View.INVISIBLE, view.getVisibility());
        players.setPlayerUrl(181, url, settle(out));
        RNXTestHost.idle(50);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        RNXTestHost.idle(100);
        assertEquals("succ", out[0]);
        assertEquals(url, lastJSCall(context, "receiveEvent", "topChange").getString("uri"));
        assertEquals("onVideoPrepared", lastJSCall(context, "receiveEvent", "topChange").getString("eventType"));

        players.start(181);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        players.isPlaying(181, settle(out));
        RNXTestHost.idle(20);
        assertEquals(true, out[0]);
        players.pause(181);
        players.seekTo(181, 1500.9);
        RNXTestHost.idle(50);
        players.isPaused(181, settle(out));
        RNXTestHost.idle(20);
        assertEquals(true, out[0]);
        players.getCurPos(181, settle(out));
        RNXTestHost.idle(20);
        assertEquals(1500.0, out[0]);
        players.getDuration(181, settle(out));
        RNXTestHost.idle(20);
        assertEquals(9000.0, out[0]);
        players.reset(181);
        RNXTestHost.idle(20);
        assertEquals(View.INVISIBLE, view.getVisibility());

        // SimpleVideoView: a player of SimpleVideoPlayerModule bound to it sends its states as device events.
        com.obdetro.react.modules.videoplayer.rn30.SimpleVideoViewManager views =
                context.getNativeModule(com.obdetro.react.modules.videoplayer.rn30.SimpleVideoViewManager.class);
        SimpleVideoPlayerModule module = context.getNativeModule(SimpleVideoPlayerModule.class);
        uiManager.createView(182, "SimpleVideoView", 1, null);
        int id = ((Number) call(module, "create", 0)).intValue();
        views.bindSimpleVideoPlayer(182, id + 1000, settle(out));
        RNXTestHost.idle(20);
        assertEquals("NP", out[0]);
        views.bindSimpleVideoPlayer(182, id, settle(out));
        RNXTestHost.idle(20);
        assertEquals("succ", out[0]);
        module.setVideoUrl(id, url);
        module.prepare(id);
        RNXTestHost.idle(100);
        ReadableMap event = lastJSCall(context, "emit", "SimpleVideoPlayerEvent");
        assertNotNull(event);
        assertEquals("onVideoPrepared", event.getString("eventType"));
        assertEquals(id, event.getInt("playerId"));
    }
}
