/*
 * Wraps a media player behind IVideoPlayer and keeps a process-wide registry of live players,
 * keyed by an id assigned at construction, which the bridge module uses to route calls. State
 * lives in one volatile code that changes only through setState, which notifies a single optional
 * listener; both the bridge-driven methods and the media callbacks (prepared, completion, error,
 * info) move it. The expected order is setPlayerUrl, bindVideoView, prepare, then startPlay once
 * the prepared callback has fired, with pause and restart toggling afterwards. Host lifecycle
 * events pause playback in the background, resume it on return, and release everything on destroy.
 */
package com.obdetro.react.modules.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.evsafen.sdk.utils.Log;

import static com.obdetro.react.modules.videoplayer.VideoPlayerState.*;

/**
 * 简单视屏播放器
 */
public class SimpleVideoPlayer implements IVideoPlayer, LifecycleEventListener {

    /**
     * Registry of live players by id; the constructor adds each player and release() removes it,
     * so a released id no longer resolves to a player.
     */
    public static final SparseArray<SimpleVideoPlayer> players = new SparseArray<>();
    private final ReactApplicationContext context;
    private final int mPlayerId;
    /**
     * Source of ids: each constructor takes the current value and increments it, so ids run 0, 1,
     * 2 in creation order and a released id is not handed out again.
     */
    private static int sPlayerCount = 0;
    private AudioManager mAudioManager;
    private AndroidMediaPlayer mMediaPlayer;
    private String mUrl;

    private SimpleVideoView videoView;
    // 播放状态：0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 缓冲播放中，6 缓冲暂停，7 播放完成，-1 错误
    private volatile int mCurrentState = STATE_IDLE;
    /**
     * Set by onHostPause only when playback was active and cleared by onHostResume after it
     * restarts, so a player the user paused before backgrounding stays paused on return.
     */
    private boolean mIsEnterBackGroundPaused = false;// 后台模式下 是否需要重新播放

    /**
     * Single listener slot; setStateChangeListener replaces it, and while it is null, transitions
     * happen without notice.
     */
    private StateChangeListener onStateChangeListener = null;
    public interface StateChangeListener {
        void onChange(int fromState, int toState);
    }

    /**
     * Registers for host lifecycle events, requests music-stream audio focus with no focus-change
     * callback, and creates the media player with its listeners attached; only then does it take
     * an id and enter the registry.
     */
    public SimpleVideoPlayer(ReactApplicationContext context) {
        this.context = context;
        context.addLifecycleEventListener(this);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        mMediaPlayer = new AndroidMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setListener();

        mPlayerId = sPlayerCount++;
        // 添加到缓存列表
        players.put(mPlayerId, this);

        Log.d("nativeLog", "SimpleVideoPlayer:" + mPlayerId + "\tnew");
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    // 绑定视屏源
    public void bindVideoView(SimpleVideoView surface) {
        this.videoView = surface;
    }

    /**
     * 设置播放视频源
     */
    @Override
    public void setPlayerUrl(String url) {
        this.mUrl = url;
    }

    /**
     * 准备视屏
     */
    @Override
    public void prepare() {
        try {
            mMediaPlayer.setDataSource(context, Uri.parse(mUrl));
            mMediaPlayer.prepareAsync();
            // The state becomes PREPARING only after prepareAsync returns, so an exception here
            // leaves the state unchanged; PREPARED arrives later through mOnPreparedListener, and
            // nothing here starts playback.
            setState(STATE_PREPARING);
            Log.d("nativeLog", "SimpleVideoPlayer:" + mPlayerId + "\tpreparing:" + mUrl);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 播放/开始
     * 条件：暂停、缓冲暂停、播放完成或出错后
     */
    @Override
    public void restart() {
        // From completed or error, this resets the media player and prepares the video again:
        // the state goes to 1, then 2, and startPlay plays it from the beginning.
        if (mCurrentState == STATE_PAUSED) {//暂停中 -》 播放中
            // Any state other than paused, buffering-paused, completed or error makes restart a
            // no-op; in these two branches the state is set directly rather than by an info
            // callback.
            start();
            setState(STATE_PLAYING);

        } else if (mCurrentState == STATE_BUFFERING_PAUSED) {//缓冲暂停中 -》缓冲中
            start();
            setState(STATE_BUFFERING_PLAYING);

        } else if (mCurrentState == STATE_COMPLETED || mCurrentState == STATE_ERROR) {//播放完成或出错：重置播放器
            // The same media player instance is reset and reused, unlike reset(), which replaces
            // it; listeners are reattached before prepare() sets the source again.
            mMediaPlayer.reset();
            setListener();
            prepare();
        }
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        // Only PLAYING and BUFFERING_PLAYING are acted on; the first branch leaves the state
        // PAUSED, so the second check cannot also fire.
        if (mCurrentState == STATE_PLAYING) {//播放中 -》 暂停中
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }

        if (mCurrentState == STATE_BUFFERING_PLAYING) {//缓冲中 -》缓冲暂停中
            mMediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void reset() {
        // Besides resetting, this releases the media player and puts a fresh one in its place,
        // with the state code back at 0.
        if (mMediaPlayer != null) {
            // The null check turns reset into a no-op after release(), which sets the media player
            // to null.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = new AndroidMediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The replacement instance has none of this object's listeners until they are attached
            // here; without this, no state callbacks would arrive.
            setListener();
            setState(STATE_IDLE);
        }
    }

    /**
     * 指定时间播放
     */
    @Override
    public void seekTo(long l) {
        if (mMediaPlayer != null) {
            // The position is passed straight through and no state changes.
            mMediaPlayer.seekTo(l);
        }
    }

    /**
     * 设置媒体音量
     */
    @Override
    public void setVolume(int volume) {
        if (mAudioManager != null) {
            // Sets the device-wide music stream volume rather than a per-player level; flags 0
            // shows no volume UI, and the value is not checked against getMaxVolume() here.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Each predicate compares the current code with one constant; buffering is tracked apart from
     * playing and paused, so isPlaying is false while buffering.
     */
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
        return mCurrentState == STATE_PREPARED;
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
        return mCurrentState == STATE_PLAYING;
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


    /**
     * 获取最大音量
     */
    @Override
    public int getMaxVolume() {
        // Returns 0 once release() has cleared the audio manager, as getVolume does.
        if (mAudioManager != null) {
            return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    @Override
    public int getVolume() {
        if (mAudioManager != null) {
            return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    @Override
    public long getDuration() {
        // Duration and position read 0 once release() has cleared the media player.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Called for every fresh or reset media player: in the constructor, in reset() and before
     * re-preparing in restart().
     */
    private void setListener() {
        // 设置 监听器
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        // Starts playback without checking or changing state; PLAYING is set by the info callback
        // when rendering begins, and in the expected order, prepare() and the prepared callback
        // come first.
        start();
    }

    @Override
    public void release() {
        Log.d("nativeLog", "SimpleVideoPlayer:" + mPlayerId + "\trelease:" + mUrl);
        // The lifecycle listener is removed first, so a later onHostDestroy does not call
        // release() a second time.
        context.removeLifecycleEventListener(this);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // setState still notifies the listener of the move to IDLE; removing the entry then makes
        // later bridge calls for this id no-ops.
        setState(STATE_IDLE);
        players.remove(getPlayerId());
    }

    /**
     * 页面生命周期
     */
    @Override
    public void onHostResume() {
        // If restart() throws, the flag stays set and the next resume tries again.
        if (mIsEnterBackGroundPaused) {
            restart();
            mIsEnterBackGroundPaused = false;
        }
    }

    @Override
    public void onHostPause() {
        // Trace: playing when backgrounded, the flag is set and pause() moves PLAYING to PAUSED;
        // on resume, restart() starts again from PAUSED and sets PLAYING.
        if (mCurrentState == STATE_PLAYING ||
                mCurrentState == STATE_BUFFERING_PLAYING) {
            mIsEnterBackGroundPaused = true;
        }
        pause();
    }

    @Override
    public void onHostDestroy() {
        // Destroying the host releases the player and drops it from the registry.
        release();
    }

    /**
     * 设置当前状态
     */
    private void setState(int state) {
        // Repeated values are dropped, so the listener only sees real transitions; it runs
        // synchronously on the thread that called setState.
        if (state != mCurrentState) {
            int preState = mCurrentState;
            mCurrentState = state;
            if (onStateChangeListener != null) {
                onStateChangeListener.onChange(preState, state);
            }
        }
    }

    private void start() {
        Log.d("nativeLog", "SimpleVideoPlayer:" + mPlayerId + "\tstart:" + mUrl);
        // Requires bindVideoView to have been called, since the surface is read from the bound
        // view; reading it on each start picks up a view bound later.
        mMediaPlayer.setSurface(videoView.getSurface());
        mMediaPlayer.start();
    }

    /**
     * 设置事件监听
     */
    public void setStateChangeListener(StateChangeListener listener) {
        this.onStateChangeListener = listener;
    }


    /**
     * 准备完成，设置播放视屏状态
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Only records readiness; playback still waits for startPlay().
            setState(STATE_PREPARED);
        }
    };

    /**
     * 视频尺寸变化 不处理
     */
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        }
    };

    /**
     * 监听播放完成
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // From COMPLETED, restart() re-prepares the source rather than resuming.
            setState(STATE_COMPLETED);
            Log.d("nativeLog", "SimpleVideoPlayer:" + mPlayerId + "\tcompleted:" + mUrl);
        }
    };

    /**
     * 错误监听
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Every error maps to ERROR, whatever its what and extra codes, and restart() can
            // reset and prepare again from there; returning true reports the error as handled.
            setState(STATE_ERROR);
            return true;
        }
    };

    /**
     * 信息更新
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The first rendered frame sets PLAYING from whatever state came before, including
            // PREPARED.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {// 开始渲染画面
                setState(STATE_PLAYING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {// 缓冲开始
                // Buffering keeps the paused or playing sense: PAUSED becomes BUFFERING_PAUSED,
                // while PLAYING, PREPARED or any other state becomes BUFFERING_PLAYING.
                if (mCurrentState == STATE_PAUSED||mCurrentState == STATE_BUFFERING_PAUSED) {
                    setState(STATE_BUFFERING_PAUSED);
                } else {
                    setState(STATE_BUFFERING_PLAYING);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {// 缓冲结束
                // Buffering end returns to the matching non-buffering state; the first check moves
                // the state away from both buffering codes, so the second cannot also fire, and
                // any other state is left alone.
                if (mCurrentState == STATE_BUFFERING_PLAYING) {
                    setState(STATE_PLAYING);
                }
                if (mCurrentState == STATE_BUFFERING_PAUSED) {
                    setState(STATE_PAUSED);
                }
            }
            // Every info event is reported as handled, including codes this method ignores.
            return true;
        }
    };

}
