/*
 * Renders a custom message card from a CustomMessageBean: a title, an optional subtitle, a list of
 * styled text blocks, a detail row and a "more" icon. setHeadAndDetail fills the header and
 * attaches throttled tap handlers, setContent rebuilds the block list, and defaultViewData hides
 * the optional parts and resets the texts. The setters only make parts visible, and only set text
 * when the bean has a value. A view that is filled again therefore keeps parts from the earlier
 * bean unless defaultViewData runs first.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronix.im.base.jsonbean.bean.CustomMessageBean;
import com.garronix.im.base.util.ListUtil;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.RxUtil;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.ui.view.emojiconTextView.EmojiconTextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

public class CustomMsgView extends LinearLayout {

    private static final String TAG = "CustomMsgView";

    /**
     * Text size in sp, used when a block gives no positive size.
     */
    private static final int DEFAULT_SIZE = 12;
    /**
     * Bottom margin in pixels, used when either of a block's margins is negative.
     */
    private static final int DEFAULT_MARGIN = 15;
    private TextView mTitle_tv;
    private TextView mSubtitle_tv;
    private ImageView mMore_iv;
    private LinearLayout mContent_ll;
    private RelativeLayout mDetail_rl;
    /**
     * Held weakly; setContent creates its text views from this context.
     */
    private WeakReference<Context> context;
    private AtomicBoolean onClickEnd = new AtomicBoolean(false);

    public CustomMsgView(Context context) {
        super(context);
        init(context);
    }

    public CustomMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.atom_ui_custom_msg_layout, this);
        mTitle_tv = (TextView) findViewById(R.id.atom_custom_title_tv);
        mSubtitle_tv = (TextView) findViewById(R.id.atom_custom_subtitle_tv);
        mMore_iv = (ImageView) findViewById(R.id.atom_custom_more_iv);
        mContent_ll = (LinearLayout) findViewById(R.id.atom_custom_content_ll);
        mDetail_rl = (RelativeLayout) findViewById(R.id.atom_custom_detail_rl);
    }

    public void setHeadAndDetail(final CustomMessageBean bean, final OnClickListener detailOnClickListener, final OnClickListener moreOnClickListener) {
        // A null bean leaves every part of the view as it is.
        if (bean == null) return;
        if (StringUtil.isNotBlank(bean.getTitle())) {
            mTitle_tv.setText(bean.getTitle());
        }
        if (StringUtil.isNotBlank(bean.getSubtitle())) {
            mSubtitle_tv.setVisibility(VISIBLE);
            mSubtitle_tv.setText(bean.getSubtitle());
        }
        if (StringUtil.isNotBlank(bean.getScheme())) {
            mDetail_rl.setVisibility(VISIBLE);
            // The whole card becomes tappable, and throttleFirst drops taps within one second of
            // the last delivered one. For example, taps at 0 ms, 400 ms and 1200 ms deliver the
            // first and third. The listener receives null rather than the clicked view.
            RxUtil.clickView(this)
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            detailOnClickListener.onClick(null);
                        }
                    });
        }
        if (bean.getOption() != null && !ListUtil.isEmpty(bean.getOption().getList())) {
            mMore_iv.setVisibility(VISIBLE);
            // The icon shows only when the bean has an option with a non-empty list. Its listener
            // receives the icon view itself, with the same one-second throttle.
            RxUtil.clickView(mMore_iv)
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            moreOnClickListener.onClick(mMore_iv);
                        }
                    });
        }
    }

    public void setContent(List<CustomMessageBean.ContentBlocksBean> beans) {
        // A null or empty list keeps the current blocks and their visibility.
        if (ListUtil.isEmpty(beans)) return;
        mContent_ll.setVisibility(VISIBLE);
        // Clears the earlier blocks so that repeated calls do not stack copies.
        mContent_ll.removeAllViews();
        for (CustomMessageBean.ContentBlocksBean bean : beans) {
            EmojiconTextView text = new EmojiconTextView(context.get(), null);
            // Blocks with blank text get no view at all, so they take no space.
            if (StringUtil.isNotBlank(bean.getBlockText())) {
                text.setText(bean.getBlockText());
                if (StringUtil.isNotBlank(bean.getTextColor())) {
                    // Color.parseColor throws IllegalArgumentException on a malformed value such
                    // as "#12345", and the block then falls back to the default text color.
                    try {
                        text.setTextColor(Color.parseColor(bean.getTextColor()));
                    } catch (Exception e) {
                        LogUtil.e(TAG, "颜色数据异常", e);
                        text.setTextColor(getResources().getColor(R.color.atom_ui_custom_msg_text_color));
                    }
                } else {
                    text.setTextColor(
                            getResources().getColor(R.color.atom_ui_custom_msg_text_color));
                }

                // A positive size goes to the one-argument setTextSize, which reads it as sp. Zero
                // or a negative value uses DEFAULT_SIZE, so 0 gives 12 sp.
                if (bean.getTextSize() > 0) {
                    text.setTextSize(bean.getTextSize());
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, CustomMsgView.DEFAULT_SIZE);
                }

                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The bean's margins are used only if both are non-negative. For example, top 8
                // with bottom -1 falls back to top 0 and bottom DEFAULT_MARGIN (15 px).
                if (bean.getMarginTop() >= 0 && bean.getMarginBottom() >= 0) {
                    params.setMargins(0,
                            bean.getMarginTop(),
                            0,
                            bean.getMarginBottom());
                } else {
                    params.setMargins(0,
                            0,
                            0,
                            CustomMsgView.DEFAULT_MARGIN);
                }
                text.setLayoutParams(params);

                mContent_ll.addView(text);
            }
        }
    }

    public void setOnClickEnd(boolean onClickEnd) {
        this.onClickEnd.set(onClickEnd);
    }

    /**
     * Resets to the bare state: of these views only the title shows, both texts get placeholders,
     * and the card takes no tap.
     */
    public void defaultViewData() {
        mSubtitle_tv.setVisibility(GONE);
        mContent_ll.setVisibility(GONE);
        mMore_iv.setVisibility(GONE);
        mDetail_rl.setVisibility(GONE);
        // View.setOnClickListener makes the view clickable even when passed null, so
        // setClickable(false) must come after it.
        setOnClickListener(null);
        setClickable(false);
        mTitle_tv.setText("主标题");
        mSubtitle_tv.setText("次标题");
    }
}
