package com.garronix.im.common;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

/**
 * 音频效果器
 * 回音消除，噪音抑制，自动增益
 */
public class NoiseSuppressorHelper {

    // Effects stay referenced here so they are not collected and released while in use.
    private static NoiseSuppressor sNoiseSuppressor;
    private static AcousticEchoCanceler sAcousticEchoCanceler;
    private static AutomaticGainControl sAutomaticGainControl;

    /**
     * id is the audio session id of the capture to attach to.
     */
    public static void setNoiseSuppressor(int id) {
        //SDK小于16不支持，禁止使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && NoiseSuppressor.isAvailable()) {
            // create can still return null when isAvailable is true, so null is skipped. The
            // effect object is kept in a static field so it stays alive.
            NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(id);
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
                sNoiseSuppressor = noiseSuppressor;
            }
        }
    }

    /**
     * Same guard and null handling as setNoiseSuppressor.
     */
    public static void setAcousticEchoCanceler(int id) {
        //SDK小于16不支持，禁止使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(id);
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.setEnabled(true);
                sAcousticEchoCanceler = acousticEchoCanceler;
            }
        }
    }

    /**
     * Same guard and null handling as setNoiseSuppressor.
     */
    public static void setAutomaticGainControl(int id) {
        //SDK小于16不支持，禁止使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AutomaticGainControl.isAvailable()) {
            AutomaticGainControl automaticGainControl = AutomaticGainControl.create(id);
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(true);
                sAutomaticGainControl = automaticGainControl;
            }
        }
    }


}
