/*
 * Contract for one action-sheet entry: it supplies its button and label, then runs its action with
 * whichever of message, image paths or object the dialog passes.
 */
package com.garronix.im.btalk.view.imageActionSheetView;

import android.content.Context;
import android.util.Pair;

import com.garronix.im.base.module.IMMessage;
import com.obdetro.react.modules.alert.SimpleButton;

public interface ImageFunProcess {

    SimpleButton getSimpleButton(int position);

    String getName();

    void exce(Context context, IMMessage message, Pair<String, String> imageInfo, Object object);
}
