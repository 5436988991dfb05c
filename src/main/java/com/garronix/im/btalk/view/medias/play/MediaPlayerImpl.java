package com.garronix.im.btalk.view.medias.play;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.view.medias.play.interfaces.IMediaPlayerCallback;

/**
 * The one player of voice messages. Playing a new file stops the current one. Output goes to the
 * speaker, or to the earpiece when switched to voice-call mode (the proximity sensor).
 */
public class MediaPlayerImpl {
    private static final String TAG = "MediaPlayerImpl";
    private static final MediaPlayerImpl sInstance = new MediaPlayerImpl();

    private MediaPlayer mMediaPlayer;
    private String mPlayingPath;
    private IMediaPlayerCallback mCallback;

    public static MediaPlayerImpl getInstance() {
        return sInstance;
    }

    private MediaPlayerImpl() {
    }

    public synchronized boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized String getPlayingPath() {
        return isPlaying() ? mPlayingPath : null;
    }

    /**
     * Plays the file; a callback that refuses in doBeforeStartPlaying stops it from starting.
     * Returns whether playback started.
     */
    public synchronized boolean startPlay(String path, IMediaPlayerCallback callback) {
        release();
        if (callback != null && !callback.doBeforeStartPlaying()) {
            return false;
        }
        mCallback = callback;
        mPlayingPath = path;
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    IMediaPlayerCallback cb;
                    synchronized (MediaPlayerImpl.this) {
                        cb = mCallback;
                        release();
                    }
                    if (cb != null) {
                        cb.doCompletePlaying();
                    }
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "ERROR", e);
            release();
            return false;
        }
        if (callback != null) {
            callback.doAfterStartPlaying();
        }
        return true;
    }

    /**
     * Stops and frees the player; the stopped file's callback is not told of completion.
     */
    public synchronized void release() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.d(TAG, "stop before prepare");
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayingPath = null;
        mCallback = null;
    }

    /**
     * Speaker output.
     */
    public void changeNormalCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Earpiece output, as in a phone call.
     */
    public void changeVoiceCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
