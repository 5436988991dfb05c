/*
 * Renders a merged-forward message as a card. processChatView takes a MergeMsgView from ViewPool
 * and, when the forwarded list exists, clears it. setContent then adds up to three preview rows
 * built by getTextView, each labelled by getFullName. processChatView also sets the title from the
 * message body and wires a tap that opens ChatDetailActivity with the whole message. When the
 * forwarded list is null, the pooled view is added as it is, with no clearing or filling.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ChatDetailActivity;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.MergeMsgView;
import com.evsafen.sdk.utils.Log;

import java.util.List;

public class MergeMessageProcessor extends DefaultMessageProcessor {

    private static final String TAG = "MergeMessageProcessor";

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        IMMessage message = item.getMessage();
        MergeMsgView mergeMsgView = ViewPool.getView(MergeMsgView.class, item.getContext());
        // The background is set before the null check, so even an unfilled card gets the rounded
        // background.
        mergeMsgView.setBackground(item.getContext().getResources().getDrawable(R.drawable.atom_ui_conner_bg));
        List<IMMessage> forwardMsgList = message.getForwardMsgList();
        if (forwardMsgList == null) {
            root.addView(mergeMsgView);
            return;
        }
        // Clearing before filling means rows already held by the view are not kept next to the new
        // previews.
        mergeMsgView.clearContent();
        setContent(forwardMsgList, mergeMsgView, item.getContext());
        mergeMsgView.setTitle(message.getBody());
        mergeMsgView.setDetailOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.u("com.sharp.message.merge.in", String.format("msgId:%s", message.getId()));
                Intent intent = new Intent(item.getContext(), ChatDetailActivity.class);
                // The whole IMMessage travels as an extra, which putExtra only accepts because the
                // type is Serializable or Parcelable.
                intent.putExtra("message", message);
                v.getContext().startActivity(intent);
            }
        });
        root.addView(mergeMsgView);
    }

    /**
     * Each preview is "sender:content". ChatTextHelper.showContentType turns the body into a
     * type-aware summary.
     */
    private void setContent(List<IMMessage> list, MergeMsgView mergeMsgView, Context context) {
        if (list == null) {
            return;
        }
        for (IMMessage imMessage : list) {
            String contentString = getFullName(imMessage) + ":" + ChatTextHelper.showContentType(imMessage.getBody(), imMessage.getMsgType());
            // indexOf gives the element's position. For a list of five messages, rows are added
            // for positions 0, 1 and 2, and the loop returns at position 3, so at most three rows
            // appear.
            if (list.indexOf(imMessage) > 2) {
                return;
            }
            mergeMsgView.contentAddView(getTextView(contentString, context));
        }
    }

    /**
     * Builds one preview row that fills the width, uses 14sp text, and stays on a single line
     * ending in an ellipsis, so long bodies never wrap.
     */
    private View getTextView(String contentString, Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.atom_ui_merge_msg_content_color));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setText(contentString);
        return textView;
    }

    /**
     * Fallback order for the sender label: the message's own fromName, then the name InternDatas
     * has for fromID, then the raw fromID.
     */
    private String getFullName(IMMessage imMessage) {
        if (!StringUtil.isEmpty(imMessage.getFromName())) {
            return imMessage.getFromName();
        } else {
            String name = InternDatas.getName(imMessage.getFromID());
            if (StringUtil.isEmpty(name)) {
                return imMessage.getFromID();
            } else {
                return name;
            }
        }
    }
}
