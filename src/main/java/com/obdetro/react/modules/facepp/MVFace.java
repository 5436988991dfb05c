package com.obdetro.react.modules.facepp;

import megvii.megfaceandroid.MegfaceFace;

/**
 * The main face of a tracking pass: the largest one found, in the frame's coordinates.
 */
public class MVFace {
    public final MegfaceFace face;
    public final int frameWidth;
    public final int frameHeight;

    public MVFace(MegfaceFace face, int frameWidth, int frameHeight) {
        this.face = face;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }
}
