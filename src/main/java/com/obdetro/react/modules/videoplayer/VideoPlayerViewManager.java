package com.obdetro.react.modules.videoplayer;

import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.evsafen.sdk.utils.Log;

import java.util.Locale;

/**
 * View manager for "VideoPlayerView". Every command takes a view tag and acts on the player found
 * for it. A view is shown only from setPlayerUrl until reset.
 */
public class VideoPlayerViewManager extends SimpleViewManager<VideoPlayer> {

    private static final String VIDEO_PLAYER_CLASS = "VideoPlayerView";
    private ReactContext mReactContext;

    public VideoPlayerViewManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    protected VideoPlayer createViewInstance(ThemedReactContext reactContext) {
        // Replaces the context given to the constructor, so later lookups and lifecycle
        // unregistering use the context of the most recently created view.
        mReactContext = reactContext;
        final VideoPlayer videoPlayer = new VideoPlayer(reactContext);
        // Starts hidden until a URL is set and preparation begins.
        videoPlayer.setVisibility(View.INVISIBLE);
        Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> CreateVideoPlayer:%s", videoPlayer.hashCode()));
        return videoPlayer;
    }

    /**
     * Releases the player, then unregisters it as a lifecycle listener so host pause and resume no
     * longer reach a released view.
     */
    @Override
    public void onDropViewInstance(VideoPlayer videoPlayer) {
        super.onDropViewInstance(videoPlayer);
        videoPlayer.release();
        if (null != mReactContext) {
            mReactContext.removeLifecycleEventListener(videoPlayer);
        }
        Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> DropVideoPlayer:%s", videoPlayer.hashCode()));
    }

    /**
     * The promise resolves only when the player reports prepared. If preparation never finishes,
     * the promise stays pending.
     */
    @ReactMethod
    public void setPlayerUrl(int tag, final String playUrl, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                videoPlayer.setPlayerUrl(playUrl);
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s setPlayerUrl:%s", videoPlayer.hashCode(), playUrl));
                // Set before prepare() so that a preparation which completes at once still reaches
                // this listener.
                videoPlayer.setOnMpPreparedListener(new VideoPlayer.OnMpPreparedListener() {
                    @Override
                    public void onPrepared() {
                        promise.resolve("succ");
                        Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s prepared url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
                    }
                });
                // Shown before preparing. reset() hides it again.
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.prepare();
            }
        });
    }

    @ReactMethod
    public void start(int tag) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                videoPlayer.startPlay();
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s start url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void prepare(int tag) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                videoPlayer.prepare();
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s prepare url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void pause(int tag) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                videoPlayer.pause();
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s pause url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void reset(int tag) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                // Hidden again, matching the invisible state a new view starts in.
                videoPlayer.setVisibility(View.INVISIBLE);
                videoPlayer.reset();
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s reset url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void seekTo(int tag, final double curPos) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                // The cast drops the fraction, e.g. 1500.9 becomes 1500.
                videoPlayer.seekTo((long) curPos);
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s seekTo:%s url:%s", videoPlayer.hashCode(), curPos, videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void releasePlayer(int tag) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                // Releases the player but keeps the view mounted. release() is called again when
                // the view is dropped.
                videoPlayer.release();
                Log.u("VideoPlayer", String.format(Locale.CHINA, "<Alex> videoPlayer:%s release url:%s", videoPlayer.hashCode(), videoPlayer.getPlayUrl()));
            }
        });
    }

    @ReactMethod
    public void getMaxVolume(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.getMaxVolume());
            }
        });
    }

    @ReactMethod
    public void getVolume(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.getVolume());
            }
        });
    }

    @ReactMethod
    public void getDuration(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                // Boxed as Double so the value crosses the bridge as a JS number.
                promise.resolve(Double.valueOf(videoPlayer.getDuration()));
            }
        });
    }

    @ReactMethod
    public void getCurPos(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(Double.valueOf(videoPlayer.getCurrentPosition()));
            }
        });
    }

    /**
     * Each is* query below resolves the promise with the player's current state check.
     */
    @ReactMethod
    public void isIdle(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isIdle());
            }
        });
    }

    @ReactMethod
    public void isPreparing(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isPreparing());
            }
        });
    }

    @ReactMethod
    public void isPrepared(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isPrepared());
            }
        });
    }

    @ReactMethod
    public void isBufferingPlaying(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isBufferingPlaying());
            }
        });
    }

    @ReactMethod
    public void isBufferingPaused(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isBufferingPaused());
            }
        });
    }

    @ReactMethod
    public void isPlaying(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isPlaying());
            }
        });
    }

    @ReactMethod
    public void isPaused(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isPaused());
            }
        });
    }

    @ReactMethod
    public void isCompleted(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isCompleted());
            }
        });
    }

    @ReactMethod
    public void isError(int tag, final Promise promise) {
        resolveView(tag, new UIManagerAdapter.ResolveViewAdapter<VideoPlayer>() {
            @Override
            public void onResolveView(final VideoPlayer videoPlayer) {
                promise.resolve(videoPlayer.isError());
            }
        });
    }

    /**
     * Every command resolves views through mReactContext, which createViewInstance may have
     * replaced.
     */
    private void resolveView(int tag, UIManagerAdapter.ResolveViewAdapter<VideoPlayer> adapter) {
        UIManagerAdapter.resolveViewUI(mReactContext, tag, adapter);
    }

    @Override
    public String getName() {
        return VIDEO_PLAYER_CLASS;
    }
}
