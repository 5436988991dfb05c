/*
 * Exposes text-to-speech to JavaScript as a React Native module, using the iFlytek
 * SpeechSynthesizer. The constructor creates the synthesizer with an init listener, which sets
 * isInit when the engine reports success. Each addSpeecherTask call rejects empty text and an
 * unready engine. It then resets the synthesizer parameters and starts speaking with a listener
 * built for that call. That listener resolves or rejects the call's promise when synthesis
 * completes.
 */
package com.obdetro.react.modules.speecher;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.evsafen.sdk.utils.Log;

public class SpeecherModule extends ReactContextBaseJavaModule {
    private static String TAG = "SpeecherModule";

    private SpeechSynthesizer mTts;
    // 引擎类型
    private String mEngineType = "local";
    /**
     * Set by the init listener on success code 0, or by addSpeecherTask when a global synthesizer
     * instance already exists.
     */
    private boolean isInit = false;

    public SpeecherModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mTts = SpeechSynthesizer.createSynthesizer(reactContext, mTtsInitListener);
    }

    /**
     * Any code other than 0 leaves isInit false, so later speak requests reject with "tts is not
     * init" unless the global-instance check sets it.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                Log.e(TAG, "onInit: failed");
            } else {
                isInit = true;
            }
        }
    };

    @ReactMethod
    public void addSpeecherTask(String text, Promise promise) {
        try {
            if (TextUtils.isEmpty(text)) {
                promise.reject("text is null");
                return;
            }

            // An existing global synthesizer counts as ready, even if the init callback has not
            // yet reported success.
            if (SpeechSynthesizer.getSynthesizer() != null) {
                isInit = true;
            }

            if (mTts == null || !isInit) {
                promise.reject("tts is not init");
                return;
            }

            // Each task's listener settles only that task's promise.
            setParam();

            // A new listener is made per call, so a promise is settled only by the completion of
            // the text it started.
            mTts.startSpeaking(text, ttsListener(promise));
        } catch (Exception e) {
            promise.reject(e.getMessage());
        }
    }

    /**
     * Runs before every speak call. It first clears earlier parameters, then picks the local
     * engine, an empty voice name and the music audio stream, and asks for audio focus.
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "local");
        mTts.setParameter("voice_name", "");

        // The stream type is passed as the decimal string of the AudioManager constant.
        mTts.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
        mTts.setParameter("request_audio_focus", "true");
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener ttsListener(final Promise promise) {
        // Only onCompleted acts; the begin, pause, resume, progress and event callbacks are
        // ignored.
        return new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 合成进度
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means the text was spoken to the end and resolves "Completed". Any
            // error rejects with its plain description.
            if (error == null) {
                promise.resolve("Completed");
            } else if (error != null) {
                promise.reject(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
        };
    }

    /**
     * The name under which JavaScript reaches this module.
     */
    @Override
    public String getName() {
        return "RNXSpeechManager";
    }
}
