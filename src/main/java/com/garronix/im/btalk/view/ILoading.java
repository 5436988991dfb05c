/*
 * A loading indicator that can be started and stopped as an Animatable and configured with a
 * duration, a divide count and a drawable resource.
 */
package com.garronix.im.btalk.view;

import android.graphics.drawable.Animatable;

public interface ILoading extends Animatable {

    void setDuration(int duration);

    void setDivideCount(int count);

    void setLoadingDrawable(int resId);

}
