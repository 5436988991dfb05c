/*
 * Wraps Android MediaRecorder so that a recording can be split into segments that end up in one
 * target file. Each start configures a new MediaRecorder that writes to one fixed temporary file
 * in external cache, and a background task prepares and starts it. Each stop stops and releases it
 * on a background task and, unless cancelled, appends the temporary file onto the target through
 * Mp4ParserWrapper. mStatus gates the calls and the tasks' completion callbacks move it. One
 * scheduled executor shared by all instances delivers onStarted and polls loudness every SPACE
 * milliseconds.
 */
package com.obdetro.react.modules.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.evsafen.sdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 语音录制封装类
 */
public class WAudioRecorder {

    private static final String TAG = "WAudioRecorder";

    /**
     * Divisor applied to the raw max amplitude before converting to decibels; readings below twice
     * this value report 0.
     */
    private int BASE = 600;
    /**
     * Also the delay between onStarted and the first loudness reading.
     */
    private int SPACE = 300;// 间隔取样时间

    /**
     * Static, so the decibel polls and start notifications of every recorder run on this one
     * thread.
     */
    private static ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private final File mTargetRecordFileName;
    private final MediaRecorderConfig mMediaRecorderConfig;

    private MediaRecorder mMediaRecorder;

    private final Context mContext;

    /**
     * The constructor sets READY_TO_START, and a successful stop sets UNINIT. start accepts
     * either, since it refuses only RECORDING.
     */
    private int mStatus = Status.UNINIT;

    public WAudioRecorder(Context context, File targetFile, MediaRecorderConfig mediaRecorderConfig) {
        this.mTargetRecordFileName = targetFile;
        this.mContext = context;
        this.mMediaRecorderConfig = mediaRecorderConfig;
        this.mStatus = Status.READY_TO_START;
    }

    public static WAudioRecorder build(Context context, File targetFile) {
        return build(context, targetFile, MediaRecorderConfig.DEFAULT);
    }

    public static WAudioRecorder build(Context context, File targetFile, MediaRecorderConfig mediaRecorderConfig) {
        WAudioRecorder audioRecorder = new WAudioRecorder(context, targetFile, mediaRecorderConfig);
        // Repeats the status the constructor already set.
        audioRecorder.setStatus(Status.READY_TO_START);
        return audioRecorder;
    }

    /**
     * 开始录音
     */
    public void start(OnAudioStartListener listener) {
        if (isRecording()) {
            listener.onException(new IllegalStateException("已经开始录音, 不重复开启"));
            return;
        }

        StartRecordTask task = new StartRecordTask();

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioEncodingBitRate(mMediaRecorderConfig.mAudioEncodingBitRate);
        mMediaRecorder.setAudioChannels(mMediaRecorderConfig.mAudioChannels);
        mMediaRecorder.setAudioSource(mMediaRecorderConfig.mAudioSource);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Every segment writes to the same temporary path, so a new start overwrites the previous
        // segment; stop must already have appended it.
        mMediaRecorder.setOutputFile(getTemporaryFilePath());
        mMediaRecorder.setAudioEncoder(mMediaRecorderConfig.mAudioEncoder);

        // prepare and start run off the calling thread, and the listener learns the outcome from
        // onPostExecute.
        task.execute(listener);
    }

    /**
     * 停止录音
     */
    public void stop(OnAudioStopListener listener, boolean cancel) {
        if (!isRecording()) {
            listener.onException(new IllegalStateException("还未开始录音，不能停止"));
            return;
        }

        StopRecordTask task = new StopRecordTask();
        // The cancel flag travels on the task and decides whether the segment is appended or
        // deleted.
        task.isCancel = cancel;
        task.execute(listener);
    }

    private void updateDecibel(long delay, OnAudioStartListener listener) {
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (isRecording()) {
                    // Integer division, then 20·log10. Max amplitude 6000 gives ratio 10 and 20
                    // dB, 32767 gives ratio 54 and 34 dB, and anything under 1200 gives ratio 0 or
                    // 1 and reports 0.
                    int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
                    int db = 0;
                    if (ratio > 1) {
                        db = (int) (20 * Math.log10(ratio));
                        Log.e(TAG, "分贝：" + db);
                    }
                    listener.onDecibel(db);
                    // Reschedules itself, so polling repeats every SPACE ms and ends on the first
                    // run that finds the status no longer RECORDING.
                    updateDecibel(SPACE, listener);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private String getTemporaryFilePath() {
        // One fixed name shared by every recorder instance that uses this context's cache
        // directory.
        return mContext.getExternalCacheDir().getAbsolutePath() + File.separator + "tmprecord";
    }

    private void appendToFile(String target, String src) {
        Mp4ParserWrapper.append(target, src);
    }

    class StartRecordTask extends AsyncTask<OnAudioStartListener, Integer, Exception> {

        private OnAudioStartListener mOnAudioStartListener;

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Exception doInBackground(OnAudioStartListener... params) {
            Exception exception = null;
            // Kept on the task so that onPostExecute reports to the same listener.
            mOnAudioStartListener = params[0];
            try {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (IOException | IllegalStateException e) {
                exception = e;
                // A failed prepare or start releases the recorder at once and nulls the field, so
                // the native recorder is not left allocated.
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (null == exception) {
                // Success marks RECORDING immediately but delays onStarted by 200 ms; the first
                // decibel poll follows SPACE ms after that.
                setStatus(WAudioRecorder.Status.RECORDING);
                // 录音大约比开始时间慢200毫秒
                mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        mOnAudioStartListener.onStarted();
                        updateDecibel(SPACE, mOnAudioStartListener);
                    }
                }, 200, TimeUnit.MILLISECONDS);
            } else {
                // Failure returns to READY_TO_START so that start can be tried again.
                setStatus(WAudioRecorder.Status.READY_TO_START);
                mOnAudioStartListener.onException(exception);
            }
        }
    }

    class StopRecordTask extends AsyncTask<OnAudioStopListener, Void, Exception> {

        private OnAudioStopListener mOnAudioStopListener;
        public boolean isCancel = false;

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Exception doInBackground(OnAudioStopListener... params) {
            Exception exception = null;
            mOnAudioStopListener = params[0];
            try {
                // The field is nulled before stopping, and release sits in finally so that it runs
                // even if stop throws.
                MediaRecorder mediaRecorder = mMediaRecorder;
                mMediaRecorder = null;
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                }
            } catch (Exception e) {
                exception = e;
            }

            // Only a clean stop that is not a cancel merges the segment; a failed stop leaves the
            // target unchanged.
            if (null == exception && !isCancel) {
                // 合并文件
                appendToFile(mTargetRecordFileName.getAbsolutePath(), getTemporaryFilePath());
            }

            // Cancel deletes the temporary segment even when stopping threw.
            if (isCancel) {
                FileUtils.deleteFileSafely(new File(getTemporaryFilePath()));
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (null == exception) {
                // Success moves to UNINIT, not READY_TO_START, and reports the target file, which
                // now holds every appended segment.
                setStatus(WAudioRecorder.Status.UNINIT);
                mOnAudioStopListener.onStoped(mTargetRecordFileName);
            } else {
                setStatus(WAudioRecorder.Status.READY_TO_START);
                mOnAudioStopListener.onException(exception);
            }
        }
    }

    public interface OnAudioStartListener extends OnAudioException {
        void onStarted();

        void onDecibel(int decibel);
    }

    public interface OnAudioPauseListener extends OnAudioException {
        void onPaused(String activityName);
    }

    public interface OnAudioStopListener extends OnAudioException {
        void onStoped(File audioFile);
    }

    public interface OnAudioException {
        void onException(Exception e);
    }

    public static class MediaRecorderConfig {
        /**
         * Defaults are 65536 bits per second, one channel, microphone input and AAC encoding;
         * start always sets the output format to MPEG-4.
         */
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(65536, 1, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioEncoder.AAC);

        private final int mAudioEncodingBitRate;
        private final int mAudioChannels;
        private final int mAudioSource;
        private final int mAudioEncoder;

        public MediaRecorderConfig(int mAudioEncodingBitRate, int mAudioChannels, int mAudioSource, int mAudioEncoder) {
            this.mAudioEncodingBitRate = mAudioEncodingBitRate;
            this.mAudioChannels = mAudioChannels;
            this.mAudioSource = mAudioSource;
            this.mAudioEncoder = mAudioEncoder;
        }
    }

    public boolean isReady() {
        return mStatus == Status.READY_TO_START;
    }

    public boolean isUninit() {
        return mStatus == Status.UNINIT;
    }

    public boolean isRecording() {
        return mStatus == Status.RECORDING;
    }

    public boolean isPause() {
        return mStatus == Status.PAUSE;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public static class Status {
        public static final int UNINIT = 0;
        public static final int READY_TO_START = 1;
        public static final int RECORDING = 2;
        public static final int PAUSE = 3;
        /**
         * Indexed by the status constants above, so strings[RECORDING] is recording.
         */
        public static final String[] strings = {"uninit", "ready_to_start", "recording", "pause"};

        private Status() {
        }
    }
}
