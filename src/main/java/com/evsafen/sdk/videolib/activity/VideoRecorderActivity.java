package com.evsafen.sdk.videolib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evsafen.sdk.videolib.media.callback.IVideoRecordCallback;
import com.evsafen.sdk.videolib.media.recorder.RecordManager;
import com.evsafen.sdk.videolib.model.event.EventJSCloseRecord;
import com.evsafen.sdk.videolib.model.event.EventRecordCancel;
import com.evsafen.sdk.videolib.model.event.EventRecordComplete;
import com.evsafen.sdk.videolib.utils.RecorderUtil;
import com.evsafen.sdk.videolib.utils.RxBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * The recorder screen: camera preview, a record/stop button and a cancel button. A finished video
 * is announced with EventRecordComplete (and, when started for a result, returned as the "message"
 * extra {"videoPath": ...}); leaving without one announces EventRecordCancel. EventJSCloseRecord
 * closes the screen.
 */
public class VideoRecorderActivity extends Activity implements SurfaceHolder.Callback, IVideoRecordCallback {
    public static final String EXTRA_MAX_DURATION = "max_duration";
    public static final String EXTRA_TAG = "tag";
    public static final int CANCEL_BY_USER = 1;
    public static final int CANCEL_BY_JS = 2;
    public static final int CANCEL_ERROR = 3;
    public static final int CANCEL_NO_PERMISSION = 4;
    private static final int REQUEST_PERMISSION = 1;
    private static final int DEFAULT_MAX_DURATION = 60 * 1000;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private Button mRecordBtn;
    private Subscription mCloseSubscription;
    private int mMaxDuration;
    private boolean mDone;

    public static void actionLaunch(Context context, int maxDuration) {
        Intent intent = new Intent(context, VideoRecorderActivity.class);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void actionLaunchForResult(Activity activity, int requestCode, String tag) {
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        intent.putExtra(EXTRA_MAX_DURATION, DEFAULT_MAX_DURATION);
        intent.putExtra(EXTRA_TAG, tag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, DEFAULT_MAX_DURATION);

        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        Button cancelBtn = new Button(this);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(v -> cancel(CANCEL_BY_USER, "取消录制"));
        mRecordBtn = new Button(this);
        mRecordBtn.setText("录制");
        mRecordBtn.setOnClickListener(v -> toggleRecord());
        bar.addView(cancelBtn);
        bar.addView(mRecordBtn);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        mCloseSubscription = RxBus.getDefault().toObserverable(EventJSCloseRecord.class)
                .subscribe(event -> runOnUiThread(() -> cancel(CANCEL_BY_JS, "关闭录制")));

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                cancel(CANCEL_NO_PERMISSION, "没有相机或麦克风权限");
                return;
            }
        }
        recreate();
    }

    private void toggleRecord() {
        RecordManager manager = RecordManager.getInstance();
        if (manager.isRecording()) {
            manager.stopRecord();
            return;
        }
        if (mCamera == null || mPreviewSize == null) {
            cancel(CANCEL_ERROR, "相机不可用");
            return;
        }
        if (manager.startRecord(mCamera, mPreviewSize.width, mPreviewSize.height, 90,
                RecorderUtil.newVideoPath(this), mMaxDuration, null, this)) {
            mRecordBtn.setText("停止");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setDisplayOrientation(90);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback((data, camera) -> RecordManager.getInstance().addFrame(data));
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onRecordStop(String videoPath, int errorCode, boolean isStopRecord, boolean success) {
        runOnUiThread(() -> {
            if (!success) {
                cancel(CANCEL_ERROR, "录制失败:" + errorCode);
                return;
            }
            complete(videoPath);
        });
    }

    @Override
    public void onRecordError(int errCode, String stage) {
        runOnUiThread(() -> cancel(CANCEL_ERROR, "录制失败:" + stage));
    }

    private void complete(String videoPath) {
        if (mDone) {
            return;
        }
        mDone = true;
        int seconds = (int) Math.ceil(mMaxDuration / 1000.0);
        RxBus.getDefault().post(new EventRecordComplete(videoPath, Math.min(seconds, durationOf(videoPath))));
        try {
            Intent data = new Intent();
            data.putExtra("message", new JSONObject().put("videoPath", videoPath).toString());
            setResult(RESULT_OK, data);
        } catch (JSONException ignored) {
        }
        finish();
    }

    private static int durationOf(String videoPath) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) Math.round(Long.parseLong(ms) / 1000.0);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void cancel(int code, String msg) {
        if (mDone) {
            return;
        }
        mDone = true;
        if (RecordManager.getInstance().isRecording()) {
            RecordManager.getInstance().stopRecord();
        }
        RxBus.getDefault().post(new EventRecordCancel(code, msg));
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel(CANCEL_BY_USER, "取消录制");
    }

    @Override
    protected void onDestroy() {
        if (mCloseSubscription != null) {
            mCloseSubscription.unsubscribe();
        }
        if (!mDone) {
            cancel(CANCEL_BY_USER, "取消录制");
        }
        releaseCamera();
        super.onDestroy();
    }
}
