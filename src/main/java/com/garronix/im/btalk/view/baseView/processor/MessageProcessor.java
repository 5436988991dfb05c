/*
 * Contract for rendering one chat message. processChatView adds the message content to root. The
 * other methods each receive one control to fill or hide: the time label, error icon, progress
 * bar, cancel icon or read-status text. Only needParentBackground has a default, true.
 * NewCustomMessageProcessor overrides it to return false.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.view.baseView.IMessageItem;

public interface MessageProcessor {

    void processChatView(ViewGroup root, IMessageItem item);

    void processTimeText(TextView textView, IMessageItem item, ChatViewAdapter adapter);

    void processErrorImageView(ImageView errorImg, IMessageItem item);

    void processProgressbar(ProgressBar progressBar, IMessageItem item);

    void processCancelView(ImageView cancelImg, IMessageItem item, ChatViewAdapter.CancelImageClickHandler cancelImageClickHandler);

    void processStatusView(TextView readStatus);

    default boolean needParentBackground() {
        return true;
    }
}
