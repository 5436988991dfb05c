// Stand-in for iFlytek's com.iflytek.cloud.SpeechSynthesizer (speech SDK, not available): hands
// the text on to android.speech.tts.TextToSpeech. The TTS engine's init status becomes the
// InitListener code (0 = ready); stream_type picks the audio stream; "params" with null clears
// the parameters. The other parameters (engine_type, voice_name, ...) are kept and the device's
// default voice speaks.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static SpeechSynthesizer sInstance;

    private final TextToSpeech mTts;
    private final Map<String, String> mParams = new HashMap<>();
    private int mUtteranceSeq;
    private final Map<String, SynthesizerListener> mPending = new HashMap<>();

    private SpeechSynthesizer(Context context, final InitListener listener) {
        mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (listener != null) {
                    listener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                SynthesizerListener l = listenerOf(utteranceId, false);
                if (l != null) {
                    l.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                SynthesizerListener l = listenerOf(utteranceId, true);
                if (l != null) {
                    l.onSpeakProgress(100, 0, 0);
                    l.onCompleted(null);
                }
            }

            @Override
            public void onError(String utteranceId) {
                onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                SynthesizerListener l = listenerOf(utteranceId, true);
                if (l != null) {
                    l.onCompleted(new SpeechError(errorCode, "speech synthesis failed"));
                }
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                listenerOf(utteranceId, true);
            }
        });
    }

    private synchronized SynthesizerListener listenerOf(String utteranceId, boolean remove) {
        return remove ? mPending.remove(utteranceId) : mPending.get(utteranceId);
    }

    /** The shared synthesizer, made on the first call. */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer(context, listener);
        }
        return sInstance;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return sInstance;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            if (value == null) {
                mParams.clear();
            }
            return true;
        }
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Queued after what is being spoken; returns 0, or the TextToSpeech error code. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        String id;
        synchronized (this) {
            id = "speech-" + (++mUtteranceSeq);
            if (listener != null) {
                mPending.put(id, listener);
            }
        }
        Bundle params = new Bundle();
        String stream = mParams.get("stream_type");
        if (stream != null) {
            try {
                params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(stream));
            } catch (NumberFormatException ignored) {
            }
        }
        int result = mTts.speak(text, TextToSpeech.QUEUE_ADD, params, id);
        if (result != TextToSpeech.SUCCESS) {
            listenerOf(id, true);
            return result;
        }
        return 0;
    }
}
