/*
 * Declares a recorder configured with MediaRecorder-style settings (sources, formats, encoders,
 * bit rates, size, output file, duration and listeners) and driven by prepare, start, stop, reset
 * and release, plus a camera, pushed frames and watermark text.
 */
package com.evsafen.sdk.videolib.media.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;

public interface WaterRecorder {

    /**
     * Callback with a single method, passed to start(RealStartListener).
     */
    interface RealStartListener {
        void onRealStart();
    }

    void setOrientationHint(int degrees);

    void setVideoSource(int video_source);

    void setAudioSource(int audio_source);

    void setOutputFormat(int output_format);

    void setVideoEncoder(int video_encoder);

    void setAudioEncoder(int audio_encoder);

    void setVideoEncodingBitRate(int bitRate);

    void setVideoFrameRate(int rate);

    void setVideoSize(int width, int height);

    void setAudioEncodingBitRate(int bitRate);

    void setOutputFile(String path);

    void setMaxDuration(int max_duration_ms);

    void setOnErrorListener(MediaRecorder.OnErrorListener l);

    void setOnInfoListener(MediaRecorder.OnInfoListener l);

    void start();

    void start(RealStartListener startListener);

    void stop();

    void prepare() throws IOException;

    void reset();

    void release();

    /**
     * Frames are pushed as one byte array per call; the parameter is named for NV21, the layout
     * VideoMarker.mark reads.
     */
    void addFrame(byte[] nv21);

    void setCamera(Camera c);

    void setWatermark(String mark);
}
