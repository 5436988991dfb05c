/*
 * Drives a WAudioRecorder for the single output file set by initView. Start deletes any old file,
 * records the start time, starts the recorder and posts a start event once audio begins. Plain
 * stop discards the recording. Stop-and-send rejects recordings shorter than one second and
 * otherwise posts a RecordEndEvent with the file path and duration after the recorder stops.
 * mIsRecording gates decibel updates, so levels that arrive after a stop do not reach the view.
 */
package com.garronix.im.btalk.view.medias.record;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.common.audio.WAudioRecorder;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.File;

public class VoicePresenterImpl implements VoicePresenter {
    private static final String TAG = "VoicePresenterImpl";

    /**
     * Set by onRecordStart and cleared by both stop methods and by a failed start; decibel updates
     * posted to the main thread check it.
     */
    private boolean mIsRecording;

    private WAudioRecorder mWAudioRecorder;
    private File mOutFile;

    private IVoiceView mVoiceView;

    /**
     * Stays zero until the first start; while it is zero, onRecordStopAndSend skips the too-short
     * check.
     */
    private long mRecordStartTime;


    public VoicePresenterImpl(IVoiceView voiceView) {

        mVoiceView = voiceView;

    }

    @Override
    public void onRecordStart() {

        mIsRecording = true;
        try {
            // Deletes the previous recording at the same path so the new one starts from an empty
            // file.
            if (mOutFile.exists()) {
                mOutFile.delete();
            }
            mRecordStartTime=System.currentTimeMillis();
            mWAudioRecorder.start(new WAudioRecorder.OnAudioStartListener() {
                @Override
                public void onStarted() {
                    Log.d(TAG, "audio is start");
                    EventBus.getDefault().post(new EventBusEvent.RecordStartEvent());
                }

                @Override
                public void onDecibel(final int maxDbn) {
                    BtalkIMApp.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsRecording) {
                                Log.d(TAG, "bd:"+String.valueOf(maxDbn));
                                float vol = (Math.max(1, maxDbn-3500))/3500f*7;
                                mVoiceView.recordbd((int) vol);
                            }
                        }
                    });
                }

                @Override
                public void onException(Exception e) {
                    Log.d(TAG, e.toString());
                    mVoiceView.recordFail();
                }
            });

        }
        catch (Exception e) {
            // Any failure to start, including a missing file or recorder, clears the flag and
            // shows the failure state.
            LogUtil.e(TAG, "ERROR", e);
            mIsRecording = false;
            mVoiceView.recordFail();
        }
    }

    @Override
    public void initView(String path) {
        // Builds the recorder bound to this path; the start and both stop methods rely on the
        // resulting fields.
        mOutFile = new File(path);
        mWAudioRecorder = WAudioRecorder.build(ApplicationUtil.getApplication(),mOutFile);
        mWAudioRecorder.setSPACE(50);
    }

    @Override
    public void onRecordStop(){
        mIsRecording = false;
        if(mWAudioRecorder!=null){
            mWAudioRecorder.stop(null);
        }
    }

    @Override
    public void onRecordStopAndSend() {
        // Duration is measured at release, before the recorder stops. Example: start at 10000 ms
        // and release at 10600 gives 600 < 1000, so the too-short warning shows and the recording
        // is discarded through onRecordStop.
        final long endTime =System.currentTimeMillis();
        final long totalRecordTime =endTime-mRecordStartTime;
        final long minInterval = 1000;
        mIsRecording = false;

        if(mRecordStartTime>0&&totalRecordTime<minInterval) {
            mVoiceView.shortTime();
            onRecordStop();
            return;
        }
        if (mWAudioRecorder != null) {
            mWAudioRecorder.stop(new WAudioRecorder.OnAudioStopListener() {
                @Override
                public void onStoped(final File file) {
                    // The path and the release-time duration are posted only after the recorder
                    // reports that it has stopped.
                    EventBus.getDefault().post(new EventBusEvent.RecordEndEvent(file.getAbsolutePath(), totalRecordTime));

                }

                @Override
                public void onException(Exception e) {
                    Log.d(TAG, e.toString());
                    mVoiceView.recordFail();
                }
            });
        }
        // Closes the popup at once, without waiting for the stop callback.
        mVoiceView.stopPopup();

    }
}
