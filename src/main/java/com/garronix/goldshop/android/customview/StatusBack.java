package com.garronix.goldshop.android.customview;

/**
 * Told by MapMaskLayer which buttons the current graph allows.
 */
public interface StatusBack {
    void getStatusBack(ButtonStatus status);
}
