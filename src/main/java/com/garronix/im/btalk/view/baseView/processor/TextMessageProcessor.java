package com.garronix.im.btalk.view.baseView.processor;

import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.btalk.view.baseView.IMessageItem;

/**
 * Text messages (and the types that fall back to them): the body in a text view whose web
 * addresses are links.
 */
public class TextMessageProcessor extends DefaultMessageProcessor {

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        IMMessage message = item.getMessage();
        TextView textView = new TextView(item.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(message.getBody() == null ? "" : message.getBody());
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        root.addView(textView);
        root.setVisibility(View.VISIBLE);
    }
}
