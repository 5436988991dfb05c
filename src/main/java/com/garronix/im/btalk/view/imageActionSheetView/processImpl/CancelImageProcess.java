/*
 * Handles the cancel entry: exce only logs a usage event and a debug line and takes no other
 * action.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.util.Pair;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.Log;

public class CancelImageProcess implements ImageFunProcess{

    private static final String TAG = "CancelImageProcess";

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    /**
     * Null arguments are fine here, because they are only formatted into the log text, where they
     * appear as "null".
     */
    @Override
    public void exce(Context context, IMMessage message, Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.cancel", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
    }

    @Override
    public String getName() {
        return "取消";
    }
}
