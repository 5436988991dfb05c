package com.garronix.im.btalk.view.baseView;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;

/**
 * What a message processor sees of the row it fills: the bound message and the row's helper views.
 */
public interface IMessageItem {
    Context getContext();

    IMMessage getMessage();

    int getPosition();

    Handler getHandler();

    ProgressBar getProgressBar();

    ImageView getErrImageView();

    TextView getStatusView();

    TextView getExtInfoView();
}
