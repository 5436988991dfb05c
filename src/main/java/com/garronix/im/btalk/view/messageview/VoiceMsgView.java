package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.view.medias.play.MediaPlayerImpl;
import com.garronix.im.btalk.view.medias.play.interfaces.IMediaPlayerCallback;

/**
 * Voice message bubble: a width that grows with the length, and a tap that plays or stops the
 * voice file. An unheard received voice shows a dot in the status view until it is played.
 */
public class VoiceMsgView extends LinearLayout {
    private static final int MIN_WIDTH_DP = 60;
    private static final int MAX_WIDTH_DP = 200;

    private final TextView mIconView;
    private String mFileName;
    private IMMessage mMessage;
    private TextView mStatusView;
    private IMediaPlayerCallback mCallback;

    public VoiceMsgView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIconView = new TextView(context);
        mIconView.setText("((·");
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /**
     * 60dp for up to a second, plus 2dp a second, at most 200dp.
     */
    public void init(String fileName, int seconds, IMMessage message, IMediaPlayerCallback callback) {
        mFileName = fileName;
        mMessage = message;
        mCallback = callback;
        float density = getResources().getDisplayMetrics().density;
        int widthDp = Math.min(MAX_WIDTH_DP, MIN_WIDTH_DP + Math.max(0, seconds - 1) * 2);
        setMinimumWidth((int) (widthDp * density));
        setGravity((message != null && message.getDirection() == IMMessage.DIRECTION_SEND ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    public void initStatus(TextView statusView, IMMessage message) {
        mStatusView = statusView;
        if (statusView == null) {
            return;
        }
        if (message.getDirection() == IMMessage.DIRECTION_RECV && message.getIsRead() == IMMessage.MSG_UNREAD) {
            statusView.setText("●");
            statusView.setTextColor(Color.RED);
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(GONE);
        }
    }

    private void togglePlay() {
        if (mFileName == null) {
            return;
        }
        String path = MyDiskCache.getVoiceFile(mFileName).getPath();
        MediaPlayerImpl player = MediaPlayerImpl.getInstance();
        if (path.equals(player.getPlayingPath())) {
            player.release();
            return;
        }
        if (player.startPlay(path, mCallback)) {
            if (mMessage != null && mMessage.getDirection() == IMMessage.DIRECTION_RECV) {
                mMessage.setIsRead(IMMessage.MSG_READ);
                if (mStatusView != null) {
                    mStatusView.setVisibility(GONE);
                }
            }
        }
    }
}
