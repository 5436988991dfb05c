package com.garronix.im.btalk.view.medias.video;

import android.content.Context;

/**
 * Play/pause and seek bar of the video player screen, shown over the video on touch.
 */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
