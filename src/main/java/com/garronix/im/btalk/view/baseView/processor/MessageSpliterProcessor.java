/*
 * Draws the splitter entry registered under type -321 in ProcessorFactory. It hides the time
 * label, adds a MessageSpliterView to root and forces root visible. Every other part is handled by
 * DefaultMessageProcessor.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.MessageSpliterView;

public class MessageSpliterProcessor extends DefaultMessageProcessor {

    @Override
    public void processTimeText(TextView textView, IMessageItem item, ChatViewAdapter adapter) {
        textView.setVisibility(View.GONE);
    }
    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        // A new view is built on each call instead of being taken from ViewPool as the other
        // processors do.
        MessageSpliterView messageSpliterView = new MessageSpliterView(item.getContext());
        root.addView(messageSpliterView);
        root.setVisibility(View.VISIBLE);
    }
}
