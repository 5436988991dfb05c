package com.garronix.im.btalk.view.medias.record;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garronix.im.base.util.LogUtil;
import com.garronix.im.common.audio.WAudioRecorder;

import java.io.File;

/**
 * Hold-to-talk panel of the chat input. Pressing starts recording into the file given to
 * initView; releasing over the panel finishes it (recordings under a second are dropped),
 * releasing after sliding off cancels it. The status view tells the user which one will happen.
 */
public class RecordView extends FrameLayout {
    private static final String TAG = "RecordView";
    private static final long MIN_RECORD_TIME = 1000;

    private final TextView mRecordButton;
    private WAudioRecorder mRecorder;
    private IRecordCallBack mCallBack;
    private TextView mStatusView;
    private Handler mHandler;
    private long mStartTime;
    private boolean mRecording;
    private boolean mCancel;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecordButton = new TextView(context);
        mRecordButton.setText("按住 说话");
        mRecordButton.setGravity(Gravity.CENTER);
        int size = (int) (getResources().getDisplayMetrics().density * 96);
        addView(mRecordButton, new LayoutParams(size, size, Gravity.CENTER));
        mRecordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }

    public void initView(String path) {
        mRecorder = WAudioRecorder.build(getContext().getApplicationContext(), new File(path));
    }

    public void setCallBack(IRecordCallBack callBack) {
        mCallBack = callBack;
    }

    public void setStatusView(TextView statusView, Handler handler) {
        mStatusView = statusView;
        mHandler = handler;
    }

    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE: {
                Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
                boolean inside = rect.contains((int) event.getX(), (int) event.getY());
                if (mRecording && mCancel == inside) {
                    mCancel = !inside;
                    showStatus(mCancel ? "松开手指，取消发送" : "手指上滑，取消发送");
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                finishRecord(!mCancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        if (mRecorder == null || mRecording) {
            return;
        }
        mRecording = true;
        mCancel = false;
        mStartTime = System.currentTimeMillis();
        mRecordButton.setText("松开 结束");
        showStatus("手指上滑，取消发送");
        if (mCallBack != null) {
            mCallBack.recordStart();
        }
        mRecorder.start(new WAudioRecorder.OnAudioStartListener() {
            @Override
            public void onStarted() {
                LogUtil.d(TAG, "record started");
            }

            @Override
            public void onDecibel(int db) {
            }

            @Override
            public void onException(Exception e) {
                LogUtil.e(TAG, "ERROR", e);
            }
        });
    }

    /**
     * send false, or a recording shorter than a second, cancels instead of finishing.
     */
    private void finishRecord(boolean send) {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mRecordButton.setText("按住 说话");
        final long duration = System.currentTimeMillis() - mStartTime;
        if (send && duration < MIN_RECORD_TIME) {
            showStatus("说话时间太短");
            send = false;
        } else {
            hideStatus();
        }
        if (!send) {
            mRecorder.stop(null);
            if (mCallBack != null) {
                mCallBack.recordCancel();
            }
            return;
        }
        mRecorder.stop(new WAudioRecorder.OnAudioStopListener() {
            @Override
            public void onStoped(File file) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.recordFinish(duration);
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                LogUtil.e(TAG, "ERROR", e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.recordCancel();
                        }
                    }
                });
            }
        });
    }

    private void showStatus(final String text) {
        if (mStatusView == null) {
            return;
        }
        mStatusView.setText(text);
        mStatusView.setVisibility(VISIBLE);
        if (mHandler != null) {
            mHandler.removeCallbacks(mHideStatus);
            if (!mRecording) {
                mHandler.postDelayed(mHideStatus, MIN_RECORD_TIME);
            }
        }
    }

    private final Runnable mHideStatus = new Runnable() {
        @Override
        public void run() {
            hideStatus();
        }
    };

    private void hideStatus() {
        if (mStatusView != null) {
            mStatusView.setVisibility(GONE);
        }
    }

    /**
     * Cancels a recording in progress, e.g. when the screen goes to the background.
     */
    public void stop() {
        finishRecord(false);
    }

    public void destroy() {
        stop();
        if (mHandler != null) {
            mHandler.removeCallbacks(mHideStatus);
        }
        mCallBack = null;
    }

    public interface IRecordCallBack {
        void recordStart();

        void recordFinish(long time);

        void recordCancel();
    }
}
