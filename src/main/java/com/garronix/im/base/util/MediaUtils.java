package com.garronix.im.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The new-message sound and the speaker state.
 */
public class MediaUtils {
    private static SoundPool soundPool;
    private static int newMsgSoundId;

    /**
     * Loads the sound resource as the new-message sound (replacing one loaded before).
     */
    public static synchronized void loadNewMsgSound(Context context, int resId) {
        unLoadNewMsgSound();
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        newMsgSoundId = soundPool.load(context, resId, 1);
    }

    public static synchronized void unLoadNewMsgSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            newMsgSoundId = 0;
        }
    }

    public static synchronized void playNewMsgSound() {
        if (soundPool != null && newMsgSoundId != 0) {
            soundPool.play(newMsgSoundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public static boolean getSpeakerhoneOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isSpeakerphoneOn();
    }
}
