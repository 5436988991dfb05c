package com.obdetro.react.modules.facepp.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evsafen.sdk.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * The camera picture of the face view. The camera is opened on startPreview and shown once the
 * surface exists; every preview frame goes to the given callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private final CameraManager mCameraManager = new CameraManager();
    private boolean mSurfaceReady;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public void startPreview(boolean front, int width, int height, Camera.PreviewCallback callback) {
        if (!mCameraManager.open(front, width, height)) {
            return;
        }
        mCameraManager.setPreviewCallback(callback);
        if (mSurfaceReady) {
            mCameraManager.startPreview(getHolder());
        }
    }

    public void stopPreview() {
        mCameraManager.close();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCameraManager.isOpen()) {
            mCameraManager.startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        mCameraManager.close();
    }

    /**
     * The open camera: its facing and preview size.
     */
    @SuppressWarnings("deprecation")
    public static class CameraManager {
        private Camera mCamera;
        private boolean mFront;
        private Camera.Size mPreviewSize;
        private Camera.PreviewCallback mCallback;

        public boolean isFront() {
            return mFront;
        }

        public boolean isOpen() {
            return mCamera != null;
        }

        public Camera.Size getPreviewSize() {
            return mPreviewSize;
        }

        /** Opens the camera facing the wanted way (any camera when there is none such). */
        synchronized boolean open(boolean front, int width, int height) {
            close();
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    id = i;
                    break;
                }
            }
            try {
                if (id < 0 && Camera.getNumberOfCameras() > 0) {
                    id = 0;
                }
                if (id < 0) {
                    return false;
                }
                Camera.getCameraInfo(id, info);
                mCamera = Camera.open(id);
                mFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = closest(parameters.getSupportedPreviewSizes(), width, height);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    mCamera.setParameters(parameters);
                }
                mPreviewSize = mCamera.getParameters().getPreviewSize();
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot open camera " + id, e);
                if (mCamera != null) {
                    mCamera.release();
                }
                mCamera = null;
                return false;
            }
        }

        synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
            mCallback = callback;
            if (mCamera != null) {
                mCamera.setPreviewCallback(callback);
            }
        }

        synchronized void startPreview(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.setPreviewCallback(mCallback);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot start preview", e);
            }
        }

        synchronized void close() {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
            if (sizes == null || sizes.isEmpty()) {
                return null;
            }
            Camera.Size best = sizes.get(0);
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) size.width * size.height - (long) width * height);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
            return best;
        }
    }
}
