/*
 * Shows a merged-messages card: a title, a summary text, and a container that the caller fills
 * with its own item views. contentAddView only appends, so items pile up across fills unless
 * clearContent runs first.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.StringUtil;

public class MergeMsgView extends FrameLayout {

    private TextView mTitleTv;
    private TextView mContentTl;
    private RelativeLayout mDetailrl;
    private LinearLayout mContentLL;

    public MergeMsgView(Context context) {
        super(context);
        init(context);
    }

    public MergeMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MergeMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_merge_msg_layout, this);
        mTitleTv = (TextView) findViewById(R.id.atom_merge_title_tv);
        mContentTl = (TextView) findViewById(R.id.atom_merge_content_tv);
        mDetailrl = (RelativeLayout) findViewById(R.id.atom_merge_detail_rl);
        mContentLL = (LinearLayout) findViewById(R.id.atom_merge_content_ll);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void clearContent() {
        mContentLL.removeAllViews();
    }

    public void setContent(String content) {
        // Blank content, null included, is shown as empty text.
        mContentTl.setText(StringUtil.isBlank(content) ? "" : content);
    }

    /**
     * itemView must not already have a parent, or addView throws IllegalStateException.
     */
    public void contentAddView(View itemView) {
        mContentLL.addView(itemView);
    }

    public void setDetailOnclickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so an earlier listener stays in place and this method cannot
        // remove one.
        if (onClickListener != null) {
            this.setOnClickListener(onClickListener);
        }
    }
}
