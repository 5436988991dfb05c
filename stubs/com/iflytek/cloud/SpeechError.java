// Stand-in for iFlytek's com.iflytek.cloud.SpeechError (speech SDK, not available): a failed
// synthesis, with the error code of android.speech.tts.TextToSpeech.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    /** The description, followed by the code when withCode is set. */
    public String getPlainDescription(boolean withCode) {
        String d = getMessage();
        return withCode ? d + " (error code: " + mErrorCode + ")" : d;
    }
}
