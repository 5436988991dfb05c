/*
 * Contract for a face tracker started against an MVCameraPreview that reports to a
 * FaceTrackListener; one overload also takes a FaceTrackOption.
 */
package com.obdetro.react.modules.facepp.utils;

import android.content.Context;

import com.obdetro.react.modules.facepp.FaceTrackListener;
import com.obdetro.react.modules.facepp.FaceTrackOption;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;

/**
 * Tracker接口
 */
public interface ITracker {
    void start(Context context, MVCameraPreview cameraPreview, FaceTrackListener listener);

    void start(Context context, MVCameraPreview cameraPreview, FaceTrackOption option, FaceTrackListener listener);
}
