/*
 * Defines the callback for a face-tracking pass: one method receives the detected faces together
 * with the NV21 and ARGB frames, and the other reports a pass that found no face.
 */
package com.obdetro.react.modules.facepp;

import java.util.List;

import megvii.megfaceandroid.MegfaceFace;
import megvii.megfaceandroid.types.MegfaceImage;

public interface FaceTrackListener {
    void onTrackCompleted(List<MegfaceFace> megfaceFaces, MVFace face,
                          MegfaceImage nv21, MegfaceImage argbImage);

    void onNoFaceFound();
}
