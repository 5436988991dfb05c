/*
 * Plays a packaged raw sound as a system Ringtone and reports the ringer mode. startRingtone stops
 * any previous sound, takes transient, duckable audio focus, builds an android.resource URI from
 * the resource id and can force looping through reflection. The single static mRingtone and the
 * shared focus listener let stopRingtone later stop that sound and release the same focus.
 */
package com.garronix.im.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.evsafen.sdk.utils.ApplicationUtil;

import java.lang.reflect.Field;

/**
 * Audio相关的工具类
 */
public class AudioUtil {

    private static Ringtone mRingtone;
    private static AudioManager.OnAudioFocusChangeListener sOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
        }
    };

    public static int getRingerMode(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            return mAudioManager.getRingerMode();
        } else {
            // -1 is none of AudioManager's ringer modes (0, 1, 2), so callers can tell a missing
            // audio service from a real mode.
            return -1;
        }
    }

    /**
     * 设置播放音乐无限循环
     */
    public static void setRingtoneRepeat(Ringtone mRingtone) {
        try {
            // Looping is set on the MediaPlayer held in Ringtone's private mLocalPlayer field,
            // which is read by reflection. Any failure is swallowed, and the sound then plays
            // without looping.
            Field mediaPlayer = Ringtone.class.getDeclaredField("mLocalPlayer");
            mediaPlayer.setAccessible(true);
            ((MediaPlayer)mediaPlayer.get(mRingtone)).setLooping(true);
        } catch (Exception ex) {
        }
    }

    public static void startRingtone(int ringtoneId, boolean isRepeat) {
        try {
            // Stopping first keeps at most one ringtone tracked and one focus request outstanding.
            stopRingtone();

            AudioManager mAudioManager = (AudioManager) ApplicationUtil.getApplication().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(sOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            Uri ringtoneUri = Uri.parse("android.resource://" + ApplicationUtil.getApplication().getPackageName() + "/" + ringtoneId);

            mRingtone = RingtoneManager.getRingtone(ApplicationUtil.getApplication(), ringtoneUri);
            if(isRepeat){
                setRingtoneRepeat(mRingtone);
            }

            mRingtone.play();
        } catch (Exception ex) {
            // If any step throws, the reference is cleared, so a later stopRingtone skips both
            // stop and focus release.
            mRingtone = null;
        }
    }

    public static void stopRingtone() {
        // Focus is abandoned whenever a ringtone has been started, even if it already finished.
        if (mRingtone != null) {
            AudioManager mAudioManager = (AudioManager) ApplicationUtil.getApplication().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(sOnAudioFocusChangeListener);
            mRingtone.stop();
        }
    }


}
