package com.evsafen.sdk.videolib.media.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.evsafen.sdk.videolib.media.callback.IVideoRecordCallback;

/**
 * The one recording of the app: a WatermarkMediaRecorder fed with the camera's preview frames.
 * Only one recording runs at a time.
 */
public class RecordManager {
    public static final int ERROR_START = 1;
    private static final RecordManager INSTANCE = new RecordManager();

    private WaterRecorder mRecorder;
    private IVideoRecordCallback mCallback;
    private String mVideoPath;
    private long mStartTime;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isRecording() {
        return mRecorder != null;
    }

    /**
     * Starts recording the camera (preview size width x height) into videoPath; stops on its own
     * after maxDuration ms. False (and onRecordError) when it cannot start.
     */
    public synchronized boolean startRecord(Camera camera, int width, int height, int orientation, String videoPath,
                                            int maxDuration, String watermark, IVideoRecordCallback callback) {
        if (mRecorder != null) {
            return false;
        }
        WaterRecorder recorder = new WatermarkMediaRecorder();
        try {
            recorder.setCamera(camera);
            recorder.setWatermark(watermark == null ? "" : watermark);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            recorder.setVideoFrameRate(25);
            recorder.setAudioEncodingBitRate(64 * 1024);
            recorder.setOrientationHint(orientation);
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(videoPath);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    finish(false, true, 0);
                }
            });
            // WatermarkMediaRecorder reports the maximum duration through its error listener.
            recorder.setOnErrorListener((mr, what, extra) -> finish(false,
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, what));
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            if (callback != null) {
                callback.onRecordError(ERROR_START, "start:" + e.getMessage());
            }
            return false;
        }
        mRecorder = recorder;
        mCallback = callback;
        mVideoPath = videoPath;
        mStartTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * A camera preview frame (NV21) for the running recording.
     */
    public synchronized void addFrame(byte[] nv21) {
        if (mRecorder != null) {
            mRecorder.addFrame(nv21);
        }
    }

    /**
     * Seconds recorded so far.
     */
    public synchronized int getDurationSeconds() {
        return mRecorder == null ? 0 : (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    public void stopRecord() {
        finish(true, true, 0);
    }

    private void finish(boolean byUser, boolean success, int errorCode) {
        WaterRecorder recorder;
        IVideoRecordCallback callback;
        String path;
        synchronized (this) {
            recorder = mRecorder;
            callback = mCallback;
            path = mVideoPath;
            mRecorder = null;
            mCallback = null;
        }
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            success = false;
        }
        if (callback != null) {
            callback.onRecordStop(path, errorCode, byUser, success);
        }
    }
}
