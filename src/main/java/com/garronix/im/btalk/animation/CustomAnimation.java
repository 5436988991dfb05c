/*
 * Shakes a view along a diagonal by moving it the same sine offset on both axes each frame, up to
 * 20 pixels either way.
 */
package com.garronix.im.btalk.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 图片抖动效果
 */

public class CustomAnimation extends Animation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        Matrix mMatrix = t.getMatrix();
        // Over interpolatedTime 0 to 1, sin(t*50) runs about eight full cycles; at t=0.5 the
        // offset is about sin(25)*20, roughly -2.6 px.
        float x = (float) Math.sin(interpolatedTime * 50) * 20;
        float y = (float) Math.sin(interpolatedTime * 50) * 20;
        mMatrix.setTranslate(x, y);
        super.applyTransformation(interpolatedTime, t);

    }
}
