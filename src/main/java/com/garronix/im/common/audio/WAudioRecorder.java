/*
 * Records microphone audio with MediaRecorder into a temporary cache file, then on stop copies it
 * to a target file the caller chose and deletes the temporary one. A recorder begins in
 * READY_TO_START. start configures a new MediaRecorder, and an AsyncTask prepares and starts it,
 * moving to RECORDING on success. stop runs a second AsyncTask that stops and releases the
 * recorder, then moves to UNINIT, or back to READY_TO_START on failure. While recording, a shared
 * single-thread scheduler polls the peak amplitude every SPACE milliseconds and passes it to the
 * start listener.
 */
package com.garronix.im.common.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.evsafen.sdk.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WAudioRecorder {

    private static final String TAG = "WAudioRecorder";
    // 标记当前录音状态
    private int mStatus = 0;

    public static class Status {
        public static final int UNINIT = 0;
        public static final int READY_TO_START = 1;
        public static final int RECORDING = 2;
        public static final int PAUSE = 3;

        /**
         * Indexed by the status constants above, so strings[RECORDING] is strings[2], which is
         * "recording".
         */
        public static final String[] strings = {"uninit", "ready_to_start", "recording", "pause"};

        private Status() {
        }
    }

    /**
     * Immutable set of MediaRecorder settings that start applies; DEFAULT is mono AMR narrowband
     * from the microphone at an encoding bit rate of 65536.
     */
    public static class MediaRecorderConfig {
        //配置mediaRecorder的环境
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(
                65536,
                1,
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioEncoder.AMR_NB,
                MediaRecorder.OutputFormat.AMR_NB);

        private final int mAudioEncodingBitRate;
        private final int mAudioChannels;
        private final int mAudioSource;
        private final int mAudioEncoder;
        private final int mAudioOutputFormat;

        public MediaRecorderConfig(int mAudioEncodingBitRate,
                                   int mAudioChannels,
                                   int mAudioSource,
                                   int mAudioEncoder,
                                   int mAudioOutputFormat) {
            this.mAudioEncodingBitRate = mAudioEncodingBitRate;
            this.mAudioChannels = mAudioChannels;
            this.mAudioSource = mAudioSource;
            this.mAudioEncoder = mAudioEncoder;
            this.mAudioOutputFormat = mAudioOutputFormat;
        }
    }

    /**
     * Static, so every recorder shares this one thread; onStarted and the amplitude polling run on
     * it, not on the main thread.
     */
    private final static ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private int BASE = 600;
    /**
     * Delay in milliseconds before the first amplitude report and between later ones; setSPACE
     * changes it.
     */
    private int SPACE = 300;// 间隔取样时间

    private final Context mContext;
    private final File mTargetRecordFileName;
    private final MediaRecorderConfig mMediaRecorderConfig;
    private MediaRecorder mMediaRecorder;

    /**
     * Sets READY_TO_START directly; the status field is the only guard that start and stop check.
     */
    public WAudioRecorder(Context mContext, File targetRecordFileName, MediaRecorderConfig mediaRecorderConfig) {
        this.mTargetRecordFileName = targetRecordFileName;
        this.mContext = mContext;
        this.mMediaRecorderConfig = mediaRecorderConfig;
        mStatus = Status.READY_TO_START;
    }

    public static WAudioRecorder build(Context context, File targetFileName) {
        return build(context, targetFileName, MediaRecorderConfig.DEFAULT);
    }

    public static WAudioRecorder build(Context context, File targetFileName, MediaRecorderConfig config) {
        WAudioRecorder audioRecorder = new WAudioRecorder(context, targetFileName, config);
        audioRecorder.setStatus(Status.READY_TO_START);

        return audioRecorder;
    }

    /**
     * Only a RECORDING status is rejected, through onException; a recorder that is ready or
     * already stopped builds a fresh MediaRecorder each time.
     */
    public void start(OnAudioStartListener listener) {
        if (isRecording()) {
            // 已经开启录音, 不重复开启
            if (listener != null) {
                listener.onException(new IllegalStateException("已经开始录音, 不重复开启"));
            }
            return;
        }

        StartRecordTask startRecordTask = new StartRecordTask();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioEncodingBitRate(mMediaRecorderConfig.mAudioEncodingBitRate);
        mMediaRecorder.setAudioChannels(mMediaRecorderConfig.mAudioChannels);
        // The audio source is set before the output format, and the output file and encoder after
        // it, as MediaRecorder requires; prepare and start are left to the background task.
        mMediaRecorder.setAudioSource(mMediaRecorderConfig.mAudioSource);
        mMediaRecorder.setOutputFormat(mMediaRecorderConfig.mAudioOutputFormat);
        // Every recording writes to the same cache path, which the stop task later copies and
        // deletes.
        mMediaRecorder.setOutputFile(getTemporaryFilePath());
        mMediaRecorder.setAudioEncoder(mMediaRecorderConfig.mAudioEncoder);
        startRecordTask.execute(listener);
    }

    /**
     * Rejected unless the status is RECORDING; the actual stop, file copy and cleanup run in a
     * StopRecordTask.
     */
    public void stop(OnAudioStopListener listener) {
        if (!isRecording()) {
            if (listener != null) {
                listener.onException(new IllegalStateException("还未开始录音，不能停止"));
            }
            return;
        }
        new StopRecordTask().execute(listener);

    }

    /**
     * check mic state
     */
    private void updateDecibel(long delay, final OnAudioStartListener listener) {
        // Each run reports once and schedules the next run only while still recording, so the
        // chain ends on its own at the first tick after the status leaves RECORDING.
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (isRecording()) {
                    if (listener != null) {
                        // getMaxAmplitude gives the peak since its previous call, so each report
                        // covers about the last SPACE milliseconds.
                        listener.onDecibel(mMediaRecorder.getMaxAmplitude());
                    }
                    updateDecibel(SPACE, listener);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }


    private String getTemporaryFilePath() {
        return mContext.getCacheDir().getAbsolutePath() + File.separator + "pcm.tmp";
    }

    /**
     * should excuted in a  blocked thread.
     */
    private void appendToFile(String destFilePath, String srcFilePath) {
        File desFile = new File(destFilePath);
        File tmpFile = new File(srcFilePath);

        // The temp file is the source and the target file the destination; this runs on the stop
        // task's background thread.
        FileUtils.copyFiles(tmpFile, desFile);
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

    /**
     * Public and unchecked, so any caller can set any status, which changes what start and stop
     * accept.
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getSPACE() {
        return SPACE;
    }

    public void setSPACE(int SPACE) {
        this.SPACE = SPACE;
    }

    public interface OnAudioException {

        void onException(Exception e);
    }

    public interface OnAudioStartListener extends OnAudioException {

        void onStarted();

        void onDecibel(int db);
    }

    public interface OnAudioPauseListener extends OnAudioException {

        void onPaused(String activityDuration);
    }


    public interface OnAudioStopListener extends OnAudioException {
        void onStoped(File file);
    }


    /**
     * Runs prepare and start off the main thread, then reports the result on the main thread in
     * onPostExecute.
     */
    class StartRecordTask extends AsyncTask<OnAudioStartListener, Integer, Exception> {

        private OnAudioStartListener mOnAudioStartListener;

        @Override
        protected Exception doInBackground(OnAudioStartListener... params) {
            // prepare to start
            mOnAudioStartListener = params[0];
            try {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                return null;
            } catch (Exception e) {
                // On failure the recorder is released and dropped, so the next start creates a new
                // one.
                mMediaRecorder.release();
                mMediaRecorder = null;
                return e;
            }

        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            // start success
            if (e == null) {
                // The status becomes RECORDING before polling begins, because updateDecibel stops
                // as soon as isRecording is false.
                setStatus(WAudioRecorder.Status.RECORDING);
                // onStarted and the first poll go to the scheduler thread, so onStarted and
                // onDecibel run there, while a start failure is reported on the main thread.
                mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnAudioStartListener != null) {
                            mOnAudioStartListener.onStarted();
                        }
                        updateDecibel(SPACE, mOnAudioStartListener);
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                setStatus(WAudioRecorder.Status.READY_TO_START);
                if (mOnAudioStartListener != null) {
                    mOnAudioStartListener.onException(e);
                }
            }
        }
    }

    class StopRecordTask extends AsyncTask<OnAudioStopListener, Void, Exception> {

        private OnAudioStopListener mOnAudioStopListener;

        @Override
        protected Exception doInBackground(OnAudioStopListener... params) {
            mOnAudioStopListener = params[0];
            Exception exception = null;
            try {
                // stop throws if the recorder cannot finish, for example when it is stopped too
                // soon after start to have any data; the catch still releases the recorder so it
                // is freed.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                exception = e;
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
            // The temp file is copied only after a clean stop but deleted in both cases, so after
            // a failed stop this task never writes the target file.
            if (exception == null) {
                appendToFile(mTargetRecordFileName.getAbsolutePath(), getTemporaryFilePath());
            }
            FileUtils.deleteFileSafely(new File(getTemporaryFilePath()));
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);

            if (exception == null) {
                // A successful stop ends in UNINIT, not READY_TO_START; start still accepts that
                // state because it only rejects RECORDING.
                setStatus(WAudioRecorder.Status.UNINIT);
                if (mOnAudioStopListener != null) {
                    mOnAudioStopListener.onStoped(mTargetRecordFileName);
                }
            } else {
                // The recorder is already released here, and the status goes back to
                // READY_TO_START so start can run again.
                setStatus(WAudioRecorder.Status.READY_TO_START);
                if (mOnAudioStopListener != null) {
                    mOnAudioStopListener.onException(exception);
                }
            }
        }
    }
}
