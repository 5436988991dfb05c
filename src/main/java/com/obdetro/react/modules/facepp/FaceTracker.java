package com.obdetro.react.modules.facepp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.obdetro.react.modules.facepp.camera.CameraPreview;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;
import com.obdetro.react.modules.facepp.utils.ITracker;
import com.evsafen.sdk.utils.HandlerProvider;

import java.util.ArrayList;
import java.util.List;

import megvii.megfaceandroid.MegfaceDetector;
import megvii.megfaceandroid.MegfaceFace;
import megvii.megfaceandroid.types.MegfaceImage;

/**
 * Looks for faces in the camera preview of an MVCameraPreview: at most one frame every interval
 * ms is handed to the face detector, off the UI thread, and the result to the listener.
 */
public class FaceTracker implements ITracker {
    private static final int MAX_FACES = 5;

    private final MegfaceDetector mDetector = new MegfaceDetector(MAX_FACES);
    private int mInterval;
    private int mRecommendPreviewWidth = 640;
    private int mRecommendPreviewHeight = 480;
    private volatile boolean mRunning;
    private volatile boolean mBusy;
    private long mLastFrameTime;
    private HandlerThread mWorker;
    private Handler mWorkerHandler;
    private CameraPreview mCameraPreview;

    public void setInterval(int interval) {
        mInterval = Math.max(0, interval);
    }

    public void setRecommendPreviewWidth(int width) {
        mRecommendPreviewWidth = width;
    }

    public void setRecommendPreviewHeight(int height) {
        mRecommendPreviewHeight = height;
    }

    @Override
    public void start(Context context, MVCameraPreview cameraPreview, FaceTrackListener listener) {
        start(context, cameraPreview, new FaceTrackOption.Builder().build(), listener);
    }

    @Override
    public synchronized void start(Context context, final MVCameraPreview cameraPreview, final FaceTrackOption option,
                                   final FaceTrackListener listener) {
        stop();
        mRunning = true;
        mBusy = false;
        mLastFrameTime = 0;
        mWorker = new HandlerThread("FaceTracker");
        mWorker.start();
        mWorkerHandler = new Handler(mWorker.getLooper());
        mCameraPreview = cameraPreview.getCameraPreview();
        mCameraPreview.startPreview(option.frontCamera, mRecommendPreviewWidth, mRecommendPreviewHeight,
                new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        CameraPreview preview = mCameraPreview;
                        Camera.Size size = preview == null ? null : preview.getCameraManager().getPreviewSize();
                        if (data != null && size != null) {
                            onFrame(data, size.width, size.height, cameraPreview, option, listener);
                        }
                    }
                });
    }

    private void onFrame(final byte[] data, final int width, final int height, final MVCameraPreview cameraPreview,
                         final FaceTrackOption option, final FaceTrackListener listener) {
        long now = SystemClock.elapsedRealtime();
        if (!mRunning || mBusy || now - mLastFrameTime < mInterval) {
            return;
        }
        mLastFrameTime = now;
        mBusy = true;
        final byte[] frame = data.clone();
        Handler handler = mWorkerHandler;
        if (handler == null) {
            mBusy = false;
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    track(frame, width, height, cameraPreview, option, listener);
                } finally {
                    mBusy = false;
                }
            }
        });
    }

    private void track(byte[] frame, int width, int height, final MVCameraPreview cameraPreview,
                       FaceTrackOption option, FaceTrackListener listener) {
        if (!mRunning) {
            return;
        }
        MegfaceImage image = new MegfaceImage(frame, width, height);
        List<MegfaceFace> faces = mDetector.detect(image);
        if (faces.isEmpty()) {
            listener.onNoFaceFound();
            return;
        }
        MegfaceFace largest = faces.get(0);
        final List<RectF> rects = new ArrayList<>();
        for (MegfaceFace face : faces) {
            Rect r = face.rect;
            if (r != null) {
                rects.add(new RectF(r));
                if (largest.rect == null || r.width() * r.height() > largest.rect.width() * largest.rect.height()) {
                    largest = face;
                }
            }
        }
        if (option.resourceId != 0) {
            final int w = width;
            final int h = height;
            final int resourceId = option.resourceId;
            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    cameraPreview.setResourceId(resourceId);
                    cameraPreview.refresh(rects, w, h);
                }
            });
        }
        listener.onTrackCompleted(faces, new MVFace(largest, width, height), image, new MegfaceImage(frame, width, height));
        if (option.enableAutoStop) {
            stop();
        }
    }

    public synchronized void stop() {
        mRunning = false;
        if (mCameraPreview != null) {
            mCameraPreview.stopPreview();
            mCameraPreview = null;
        }
        if (mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
            mWorkerHandler = null;
        }
    }
}
