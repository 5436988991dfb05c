/*
 * Plays a URL into this TextureView through an AndroidMediaPlayer, keeps a VideoPlayerState code
 * in mCurrentState, and sends preparation, completion and error events to React Native for this
 * view's id. prepare() creates the audio manager and player. If the surface texture already
 * exists, openMediaPlayer() sets the data source and starts async preparation at once; otherwise
 * onSurfaceTextureAvailable does it later. Info callbacks move the state between playing and
 * buffering, while pause(), restart() and the host lifecycle hooks pause and resume. A delayed
 * check on a background thread shared by all players reports a preparing timeout or a stalled
 * start, and release() frees everything and returns to idle.
 */
package com.obdetro.react.modules.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.evsafen.sdk.utils.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.obdetro.react.modules.videoplayer.VideoPlayerState.*;

/**
 * 视频播放器.
 * <p>
 * 基于textureview
 */

public class VideoPlayer extends TextureView implements IVideoPlayer, TextureView.SurfaceTextureListener, LifecycleEventListener {
    public static final String TAG = "VideoPlayer";

    /**
     * Set once a surface texture has been delivered; prepare() uses it to choose between opening
     * the player now and waiting for onSurfaceTextureAvailable, and release() clears it.
     */
    private boolean isAlreadyAvailable;
    /**
     * Holds a VideoPlayerState code, changed both by the control methods and by the player
     * callbacks.
     */
    private int mCurrentState = STATE_IDLE;

    private String mUrl;
    /**
     * Created from mSurfaceTexture on the first open and reused by later reopens until release()
     * frees it.
     */
    private Surface mSurface;
    /**
     * The first texture the view delivers, kept so it can be reattached to the view and so
     * onSurfaceTextureDestroyed leaves it alive.
     */
    private SurfaceTexture mSurfaceTexture;
    private AudioManager mAudioManager;
    private AndroidMediaPlayer mMediaPlayer;

    private ReactContext mThemedReactContext;
    /**
     * Set by onHostPause only when that call paused active playback, so onHostResume resumes only
     * playback the app itself paused.
     */
    private boolean mIsEnterBackGroundPaused = false;

    /**
     * Set by the prepared callback and read by the preparing-timeout check; it stays true after
     * the state moves on to playing.
     */
    private boolean isPrepared;
    /**
     * Set by startPlay and cleared by pause, completion, reset and release, independently of
     * mCurrentState.
     */
    private boolean isPlaying;

    public VideoPlayer(ReactContext context) {
        this(context, null);
    }

    public VideoPlayer(ReactContext reactContext, AttributeSet attrs) {
        super(reactContext, attrs);
        mThemedReactContext = reactContext;
        init();
    }

    /**
     * Registers for host pause, resume and destroy so playback follows the React activity, and
     * listens for the texture surface.
     */
    private void init() {
        if (mThemedReactContext != null) {
            mThemedReactContext.addLifecycleEventListener(this);
        }
        setSurfaceTextureListener(this);
    }

    @Override
    public void setPlayerUrl(String url) {
        mUrl = url;
    }

    @Override
    public void prepare() {
        // Only an idle player is built from scratch; any other state is handed to restart().
        if (mCurrentState == STATE_IDLE) {
            // Arms the preparing-timeout check: if isPrepared is still false when it runs
            // MONITOR_CYCLE (10 s) later, React gets onVideoPlayError with EC_PREPARE_TIMEOUT.
            monitBlock(true);
            initAudioManager();
            initMediaPlayer();
            if (!isAlreadyAvailable) {
                Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s SurfaceViewNotAvailable currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
                // No surface yet, so opening waits for onSurfaceTextureAvailable, which calls
                // openMediaPlayer once mMediaPlayer exists.
                setSurfaceTextureListener(this);
            } else {
                openMediaPlayer();
                Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s SurfaceViewAvailable currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
            }

        } else {
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s prepareToRestart currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
            restart();
        }

    }

    @Override
    public void restart() {
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s restart currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
        // Paused states resume in place and keep the buffering distinction, e.g. BUFFERING_PAUSED
        // becomes BUFFERING_PLAYING. Idle, preparing, prepared and playing states are left
        // unchanged.
        if (mCurrentState == STATE_PAUSED) {
            startPlay();
            mCurrentState = STATE_PLAYING;
        } else if (mCurrentState == STATE_BUFFERING_PAUSED) {
            startPlay();
            mCurrentState = STATE_BUFFERING_PLAYING;
        } else if (mCurrentState == STATE_COMPLETED || mCurrentState == STATE_ERROR) {
            // A finished player is cleared and the same URL is opened again, so it goes back
            // through PREPARING and the prepared event.
            mMediaPlayer.reset();
            isPrepared = false;
            isPlaying = false;
            openMediaPlayer();
        }
    }

    @Override
    public void pause() {
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s pause currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
        // These are two separate checks, not else-if; the first moves the state to PAUSED, so the
        // second cannot also fire.
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            isPlaying = false;
        }
        if (mCurrentState == STATE_BUFFERING_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_BUFFERING_PAUSED;
            isPlaying = false;
        }
    }

    @Override
    public void reset() {
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s reset currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
        // Does nothing before prepare() has created the player. Unlike release(), it keeps the
        // surface, texture and audio focus.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mCurrentState = STATE_IDLE;
            this.isPrepared = false;
            this.isPlaying = false;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(time);
        }
    }

    @Override
    public void setVolume(int percent) {
        // The value is passed unchanged as the device's music stream index, whose top is
        // getMaxVolume(). It changes the whole stream, not only this player.
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);
        }
    }

    @Override
    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    @Override
    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public boolean isBufferingPlaying() {
        return mCurrentState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isBufferingPaused() {
        return mCurrentState == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        // Needs both the flag set by startPlay and the PLAYING state set by the rendering-start
        // info, so it is false while buffering or before rendering begins.
        return this.isPlaying && mCurrentState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isError() {
        return mCurrentState == STATE_ERROR;
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    @Override
    public int getMaxVolume() {
        if (mAudioManager != null) {
            return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Returns 0 before prepare() or after release(), when there is no audio manager.
        return 0;
    }

    @Override
    public int getVolume() {
        if (mAudioManager != null) {
            return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Returns 0 under the same conditions as getMaxVolume.
        return 0;
    }

    @Override
    public long getDuration() {
        // Returns 0 when no player exists, which is also the case after release().
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 初始化音频焦点
     */
    private void initAudioManager() {
        // Runs once until release() clears the manager. It requests lasting focus on the music
        // stream without a focus listener.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * 初始化MediaPlayer实例
     */
    private void initMediaPlayer() {
        // An existing player is reused across prepare() calls; the stream type is set again on
        // each call.
        if (mMediaPlayer == null)
            mMediaPlayer = new AndroidMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s receiveSurfaceAvailable currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
        // First call keeps the texture and opens the player once prepare() has created it. Later
        // calls reattach the saved texture, so the existing Surface and player keep drawing into it.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
            // Null when the texture arrives before prepare(); in that case prepare() opens the
            // player itself because isAlreadyAvailable is then true.
            if (mMediaPlayer != null) {
                openMediaPlayer();
            }
        } else {
            setSurfaceTexture(mSurfaceTexture);
        }
        isAlreadyAvailable = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false while the texture is kept tells TextureView not to release it, so
        // onSurfaceTextureAvailable can reattach it. release() frees it itself.
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * start players
     */
    private void openMediaPlayer() {
        // Expects mMediaPlayer, mUrl and mSurfaceTexture to be set. Callbacks are attached before
        // the data source, so the prepared callback is already in place when prepareAsync runs.
        setKeepScreenOn(true);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        try {
            // The URL string is parsed as a Uri and opened with the application context, so it may
            // be a network or local URI.
            mMediaPlayer.setDataSource(mThemedReactContext.getApplicationContext(), Uri.parse(mUrl));
            if (mSurface == null) {
                mSurface = new Surface(mSurfaceTexture);
            }
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.prepareAsync();
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s prepareAsync currentState:%d url:%s", this.hashCode(), mCurrentState, mUrl));
            // The state becomes PREPARING only after prepareAsync has been issued; the prepared
            // callback later moves it to PREPARED.
            mCurrentState = STATE_PREPARING;
        } catch (IOException e) {
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s openMediaPlayerError currentState:%d url:%s \nexception:%s", this.hashCode(), mCurrentState, mUrl, e.toString()));

            UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                @Override
                protected String getType() {
                    return "onVideoPlayError";
                }

                @Override
                protected void bindValue(WritableMap data) {
                    data.putInt("error_code", VideoEvent.EC_RESOURCE);
                    data.putString("error_desc", "resource invalidate");
                    data.putString("uri", mUrl);
                }
            });
            Log.e(TAG, e.toString());
        }

    }

    /**
     * 开始播放
     */
    public void startPlay() {
        // Public so callers can start playback after the prepared event. The PLAYING state itself
        // comes later from the rendering-start info.
        mMediaPlayer.start();
        this.isPlaying = true;
        // Replaces any pending timeout check with the stall check: 10 s later it reports
        // EC_PLAY_BLOCKED if the player is playing but its position is still 0 or less.
        monitBlock(false);
    }


    /**
     * Marks the player prepared and notifies React with onVideoPrepared, then calls the optional
     * Java listener. It does not start playback.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            isPrepared = true;
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s receivePrepared currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
            UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                @Override
                protected String getType() {
                    return "onVideoPrepared";
                }

                @Override
                protected void bindValue(WritableMap data) {
                    data.putString("uri", mUrl);
                }
            });
            if (mOnMpPreparedListener != null) mOnMpPreparedListener.onPrepared();

        }
    };
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        }
    };
    /**
     * Clears both flags and the screen-on hold. Because the state becomes COMPLETED, a later
     * prepare() goes to restart(), which resets and reopens the URL.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s onCompletion currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
            mCurrentState = STATE_COMPLETED;
            isPrepared = false;
            isPlaying = false;
            UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                @Override
                protected String getType() {
                    return "onVideoCompleted";
                }

                @Override
                protected void bindValue(WritableMap data) {
                    data.putString("uri", mUrl);
                }
            });
            setKeepScreenOn(false);
        }
    };
    /**
     * Reports the error to React only; mCurrentState and the flags are not changed here.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, final int what, final int extra) {
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s receiveErrorWhat:%d receiveErrorExtra:%d  currentState:%d url:%s", VideoPlayer.this.hashCode(), what, extra, mCurrentState, mUrl));
            UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                @Override
                protected String getType() {
                    return "onVideoPlayError";
                }

                @Override
                protected void bindValue(WritableMap data) {
                    // A what of -38 is sent as EC_INVALID_OPT; any other code is passed through
                    // unchanged.
                    data.putInt("error_code", what == -38 ? VideoEvent.EC_INVALID_OPT : what);
                    data.putString("error_desc", "playing error");
                    data.putString("uri", mUrl);
                }
            });
            return true;
        }
    };
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s receiveInfoWhat:%d receiveInfoExtra:%d  setPlayerUrl:%s", VideoPlayer.this.hashCode(), what, extra, mUrl));
            // 3: video rendering start, 701: buffering start, 702: buffering end
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Rendering start is what moves the state to PLAYING; startPlay only sets the
                // isPlaying flag.
                mCurrentState = STATE_PLAYING;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // Buffering keeps whether playback was paused: PAUSED or BUFFERING_PAUSED becomes
                // BUFFERING_PAUSED, and any other state becomes BUFFERING_PLAYING.
                if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_BUFFERING_PAUSED) {
                    mCurrentState = STATE_BUFFERING_PAUSED;
                } else {
                    mCurrentState = STATE_BUFFERING_PLAYING;
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // Buffering end maps the two buffering states back, e.g. BUFFERING_PAUSED to
                // PAUSED; other states are left alone.
                if (mCurrentState == STATE_BUFFERING_PLAYING) {
                    mCurrentState = STATE_PLAYING;
                }
                if (mCurrentState == STATE_BUFFERING_PAUSED) {
                    mCurrentState = STATE_PAUSED;
                }
            }
            return true;
        }
    };
    /**
     * Runs once on the shared handler thread MONITOR_CYCLE after each monitBlock call and does not
     * repost itself. The check it makes depends on isCheckPreparing when it runs.
     */
    private Runnable blockChecker = new Runnable() {
        @Override
        public void run() {
            if (isCheckPreparing.get()) {
                if (!isPrepared) {
                    Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s preparingTimeout currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
                    UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                        @Override
                        protected String getType() {
                            return "onVideoPlayError";
                        }

                        @Override
                        protected void bindValue(WritableMap data) {
                            data.putInt("error_code", VideoEvent.EC_PREPARE_TIMEOUT);
                            data.putString("error_desc", "preparing_timeout");
                            data.putString("uri", mUrl);
                        }
                    });
                }
            } else {
                // Locks the view as release() does, so the player cannot be released and nulled
                // between the null check and the calls on it.
                synchronized (VideoPlayer.this) {
                    // Returns unless the player is playing with position 0 or less; for example,
                    // position 0 ten seconds after startPlay leads to a playing_blocked report.
                    if (!(mMediaPlayer != null && mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition() <= 0)) {
                        return;
                    }
                }
                Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s playingBlocked currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
                UIManagerAdapter.dispatchEvent(mThemedReactContext, new VideoEvent(getId()) {
                    @Override
                    protected String getType() {
                        return "onVideoPlayError";
                    }

                    @Override
                    protected void bindValue(WritableMap data) {
                        data.putInt("error_code", VideoEvent.EC_PLAY_BLOCKED);
                        data.putString("error_desc", "playing_blocked");
                        data.putString("uri", mUrl);
                    }
                });
            }
        }
    };

    @Override
    public void release() {
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s release currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
        setKeepScreenOn(false);
        // Only this view's pending check is removed. The static handler thread stays alive for
        // other players.
        if (mHandler != null) {
            mHandler.removeCallbacks(blockChecker);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        // Surface and texture are both freed, so the next prepare() waits for a new
        // onSurfaceTextureAvailable because isAlreadyAvailable is cleared below.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCurrentState = STATE_IDLE;
        isAlreadyAvailable = false;
        isPrepared = false;
        isPlaying = false;
    }

    @Override
    public void onHostResume() {
        // prepare() hands a paused state to restart(), which resumes playback and sets the state.
        // startPlay then calls start again and rearms the stall check.
        if (mIsEnterBackGroundPaused) {
            prepare();
            startPlay();
            mIsEnterBackGroundPaused = false;
            Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s resumeToRestart currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
        }
    }

    @Override
    public void onHostPause() {
        // Only active playback is paused and remembered; a view that is already paused or still
        // preparing is left alone and is not resumed later.
        if (this.isPlaying && (mCurrentState == STATE_PLAYING || mCurrentState == STATE_BUFFERING_PLAYING)) {
            mIsEnterBackGroundPaused = true;
            pause();
        }
        Log.u(TAG, String.format(Locale.CHINA, "<燚> videoPlayer:%s hostPause currentState:%d url:%s", VideoPlayer.this.hashCode(), mCurrentState, mUrl));
    }

    @Override
    public void onHostDestroy() {
        // Host destruction frees the player, surface, texture and audio focus just as an explicit
        // release() would.
        release();
    }

    /**
     * Optional Java callback run after the React prepared event; it holds one listener at a time,
     * and null clears it.
     */
    private OnMpPreparedListener mOnMpPreparedListener = null;

    public void setOnMpPreparedListener(OnMpPreparedListener listener) {
        this.mOnMpPreparedListener = listener;
    }

    public String getPlayUrl() {
        return this.mUrl;
    }

    public interface OnMpPreparedListener {
        void onPrepared();
    }

    /*BlockChecker start*/
    private static final long MONITOR_CYCLE = 10 * 1000;
    /**
     * Static and volatile: one handler and its HandlerThread are created lazily and shared by
     * every VideoPlayer in the process.
     */
    private static volatile Handler mHandler;
    /**
     * Selects what blockChecker tests: true for the preparing timeout, false for the playback
     * stall.
     */
    private AtomicBoolean isCheckPreparing = new AtomicBoolean(false);

    /**
     * Cancels this view's pending check, stores the mode and posts a new check MONITOR_CYCLE (10
     * s) later, so only the mode from the latest call is tested.
     */
    private synchronized void monitBlock(boolean isCheckPreparing) {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("CheckBlockThread");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        mHandler.removeCallbacks(blockChecker);
        this.isCheckPreparing.set(isCheckPreparing);
        mHandler.postDelayed(blockChecker, MONITOR_CYCLE);
    }
    /*BlockChecker end*/
}
