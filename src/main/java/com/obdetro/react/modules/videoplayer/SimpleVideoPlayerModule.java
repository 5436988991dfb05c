/*
 * Exposes the player to JavaScript as a React Native module: createVideoPlayer builds a player and
 * resolves its id, and every other method takes that id, looks the player up in
 * SimpleVideoPlayer's static registry and forwards the call. Commands return nothing, while
 * queries resolve a Promise with a number or boolean. An id that was never issued or has been
 * released makes commands no-ops and leaves query promises neither resolved nor rejected. Playback
 * follows createVideoPlayer, setVideoUrl, prepare, then start.
 */
package com.obdetro.react.modules.videoplayer;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SimpleVideoPlayerModule extends ReactContextBaseJavaModule {
    private static final String VIDEO_PLAYER_CLASS = "SimpleVideoPlayer";

    public SimpleVideoPlayerModule(ReactApplicationContext context) {
        super(context);
    }

    /**
     * Each call creates and registers a new player, which also hooks into host lifecycle events;
     * the resolved id is JavaScript's only handle, and the player stays registered until
     * releasePlayer or host destroy.
     */
    @ReactMethod
    public void createVideoPlayer(Promise result) {
        SimpleVideoPlayer player = new SimpleVideoPlayer(this.getReactApplicationContext());
        result.resolve(player.getPlayerId());
    }

    @ReactMethod
    public void setVideoUrl(int playerId, String videoUrl) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.setPlayerUrl(videoUrl);
        }
    }

    /**
     * Forwards to startPlay without a state check, so in the expected order it comes after prepare
     * has reached the prepared state and a view has been bound.
     */
    @ReactMethod
    public void start(int playerId) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.startPlay();
        }
    }

    /**
     * Exceptions from preparing the source come back from the player as RuntimeException and are
     * not caught here.
     */
    @ReactMethod
    public void prepare(int playerId) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.prepare();
        }
    }

    @ReactMethod
    public void pause(final int playerId) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Replaces the underlying media player and returns to IDLE; the URL set earlier is kept, so
     * prepare can follow directly.
     */
    @ReactMethod
    public void reset(final int playerId) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.reset();
        }
    }

    @ReactMethod
    public void seekTo(final int playerId, double position) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        // Negative positions are ignored; 0 seeks to the start. Fractions are
        // cut off, so 1500.9 seeks to 1500.
        if (player != null && position>=0) {
            player.seekTo((long)position);
        }
    }

    /**
     * After this the id no longer resolves, so every later call with it does nothing or leaves its
     * promise pending.
     */
    @ReactMethod
    public void releasePlayer(final int playerId) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            player.release();
        }
    }

    /**
     * Volume values are device-wide music stream levels, not per-player ones.
     */
    @ReactMethod
    public void getMaxVolume(final int playerId, Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.getMaxVolume());
        }
    }

    @ReactMethod
    public void getVolume(final int playerId, Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.getVolume());
        }
    }

    /**
     * Duration and position are long values passed as double so they reach JavaScript as numbers.
     */
    @ReactMethod
    public void getDuration(final int playerId, Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve((double)player.getDuration());
        }
    }

    @ReactMethod
    public void getCurPos(final int playerId, Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve((double) player.getCurrentPosition());
        }
    }

    /**
     * Each state query resolves with a boolean for one state; buffering has its own queries, so
     * isPlaying resolves false while buffering.
     */
    @ReactMethod
    public void isIdle(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isIdle());
        }
    }

    @ReactMethod
    public void isPreparing(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isPreparing());
        }
    }

    @ReactMethod
    public void isPrepared(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isPrepared());
        }
    }


    @ReactMethod
    public void isBufferingPlaying(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isBufferingPlaying());
        }
    }


    @ReactMethod
    public void isBufferingPaused(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isBufferingPaused());
        }
    }

    @ReactMethod
    public void isPlaying(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isPlaying());
        }
    }

    @ReactMethod
    public void isPaused(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isPaused());
        }
    }

    @ReactMethod
    public void isCompleted(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isCompleted());
        }
    }

    @ReactMethod
    public void isError(final int playerId,  Promise result) {
        SimpleVideoPlayer player = SimpleVideoPlayer.players.get(playerId);
        if (player != null) {
            result.resolve(player.isError());
        }
    }



    /**
     * JavaScript reaches this module as NativeModules.SimpleVideoPlayer.
     */
    @Override
    public String getName() {
        return VIDEO_PLAYER_CLASS;
    }
}
