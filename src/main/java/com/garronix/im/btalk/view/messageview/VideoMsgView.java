package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Video message: the first frame with a play mark, the size and length, and the transfer progress.
 * Status 0: not on the device yet, 1: being transferred, 2: ready to play.
 */
public class VideoMsgView extends FrameLayout {
    public static final int STATUS_NOT_LOADED = 0;
    public static final int STATUS_TRANSFERRING = 1;
    public static final int STATUS_READY = 2;

    private final SimpleDraweeView mThumbView;
    private final TextView mPlayView;
    private final TextView mInfoView;
    private int mCurrentStatus = STATUS_NOT_LOADED;

    public VideoMsgView(Context context) {
        super(context);
        mThumbView = new SimpleDraweeView(context);
        addView(mThumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayView = new TextView(context);
        mPlayView.setTextColor(Color.WHITE);
        mPlayView.setTextSize(24);
        addView(mPlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoView = new TextView(context);
        mInfoView.setTextColor(Color.WHITE);
        addView(mInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        updateVideoStatus(STATUS_NOT_LOADED);
    }

    public void setVideoInfo(String fileSize, String duration) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(fileSize)) {
            sb.append(fileSize);
        }
        if (!TextUtils.isEmpty(duration)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(duration);
        }
        mInfoView.setText(sb.toString());
    }

    public void showVideo(String uri, int width, int height) {
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, height));
        mThumbView.setImageURI(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    public void updateVideoStatus(int status) {
        mCurrentStatus = status;
        if (status == STATUS_TRANSFERRING) {
            mPlayView.setText("0%");
        } else if (status == STATUS_READY) {
            mPlayView.setText("▶");
        } else {
            mPlayView.setText("⬇");
        }
    }

    /**
     * progress in percent, shown while transferring.
     */
    public void onProgressUpdate(int progress) {
        if (mCurrentStatus == STATUS_TRANSFERRING) {
            mPlayView.setText(progress + "%");
        }
    }
}
