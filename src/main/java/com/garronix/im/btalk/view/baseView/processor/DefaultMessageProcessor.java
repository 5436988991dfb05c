package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.DateTimeUtils;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.view.baseView.IMessageItem;

/**
 * Behaviour shared by the message processors: the time line above a row, the sending progress,
 * the failure icon; content is shown as plain text.
 */
public class DefaultMessageProcessor implements MessageProcessor {
    /**
     * A time line is shown above a message sent more than this long after the one before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        TextView textView = new TextView(item.getContext());
        textView.setText(item.getMessage().getBody());
        root.addView(textView);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * The first row, and any row more than five minutes after the previous one, shows its time.
     */
    @Override
    public void processTimeText(TextView textView, IMessageItem item, ChatViewAdapter adapter) {
        IMMessage message = item.getMessage();
        int position = item.getPosition();
        boolean show;
        if (message.getTime() == null) {
            show = false;
        } else if (position <= 0 || adapter == null || position > adapter.getCount()) {
            show = true;
        } else {
            IMMessage previous = adapter.getItem(position - 1);
            show = previous == null || previous.getTime() == null
                    || message.getTime().getTime() - previous.getTime().getTime() > TIME_GAP;
        }
        if (show) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(DateTimeUtils.getTime(message.getTime().getTime(), true));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * isSuccess 3 marks a failed send.
     */
    @Override
    public void processErrorImageView(ImageView errorImg, IMessageItem item) {
        if (errorImg == null) {
            return;
        }
        errorImg.setVisibility(item.getMessage().getIsSuccess() == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * isSuccess 1 marks a message still being sent.
     */
    @Override
    public void processProgressbar(ProgressBar progressBar, IMessageItem item) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(item.getMessage().getIsSuccess() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void processCancelView(ImageView cancelImg, IMessageItem item, ChatViewAdapter.CancelImageClickHandler cancelImageClickHandler) {
        if (cancelImg != null) {
            cancelImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void processStatusView(TextView readStatus) {
    }
}
