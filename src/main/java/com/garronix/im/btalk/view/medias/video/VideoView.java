package com.garronix.im.btalk.view.medias.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view that remembers where it was paused, so continuePlay can go on from there (e.g. when
 * the screen comes back to the foreground).
 */
public class VideoView extends android.widget.VideoView {
    private int mPausedPosition = -1;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void pause() {
        mPausedPosition = getCurrentPosition();
        super.pause();
    }

    /**
     * Resumes a paused playback at the paused position; does nothing if it was not paused.
     */
    public void continuePlay() {
        if (mPausedPosition < 0) {
            return;
        }
        seekTo(mPausedPosition);
        mPausedPosition = -1;
        start();
    }
}
