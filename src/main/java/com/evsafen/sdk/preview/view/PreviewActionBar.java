/*
 * A Toolbar with zero content insets that fronts an inflated layout of title, right text, right
 * image and left and right containers. Most getters look up their view by id on first call and
 * cache it, so they return null until that layout is in the bar. The left button is set only by
 * initLeftBg, so getLeftButton returns null before that call.
 */
package com.evsafen.sdk.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsafen.sdk.preview.utils.ImageUtils;

import file_preview.R;

import java.lang.ref.WeakReference;

public class PreviewActionBar extends Toolbar {
    TextView titleTxt;
    TextView rightTxtBtn;
    FrameLayout left_btn;
    LinearLayout container_right;
    LinearLayout containner_left;
    ImageView rightImageView;

    /**
     * Held weakly; get() returns null once the context has been collected, and initLeftBg would
     * then throw.
     */
    WeakReference<Context> wContext;

    public PreviewActionBar(Context context) {
        this(context, null);
    }

    public PreviewActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 2130772153);
    }

    public PreviewActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Zeroed so the inflated layout starts at the bar's edge without the default toolbar start
        // gap.
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        wContext = new WeakReference<>(context);
    }

    /**
     * Builds the selector from the same gray for both of its color arguments.
     */
    public void initLeftBg() {
        left_btn = (FrameLayout) findViewById(R.id.left_layout);
        left_btn.setBackground(ImageUtils.createBGSelector(wContext.get().getResources().getColor(R.color.atom_ui_primary_gray),
                wContext.get().getResources().getColor(R.color.atom_ui_primary_gray)));
    }

    /**
     * Padding goes on the inner action_bar_layout, not on the toolbar. Left, right and bottom are
     * copied from the toolbar's own padding, and only the top changes.
     */
    public void setPaddingTop(int top) {
        LinearLayout rlPaddingWebActionBar = (LinearLayout) findViewById(R.id.action_bar_layout);
        rlPaddingWebActionBar.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        rlPaddingWebActionBar.invalidate();
    }

    public FrameLayout getLeftButton() {
        return left_btn;
    }

    /**
     * Caches only a non-null result; if the first lookup finds nothing, the next call looks up
     * again.
     */
    public TextView getTitleTextview() {
        if (titleTxt == null)
            titleTxt = (TextView) findViewById(R.id.txt_title);
        return titleTxt;
    }

    public TextView getRightText() {
        if (rightTxtBtn == null)
            rightTxtBtn = (TextView) findViewById(R.id.txt_right);
        return rightTxtBtn;
    }

    public LinearLayout getRightContainer() {
        if (container_right == null)
            container_right = (LinearLayout) findViewById(R.id.container_right);
        return container_right;
    }

    public LinearLayout getLeftContainer() {
        if (containner_left == null)
            containner_left = (LinearLayout) findViewById(R.id.container_left);
        return containner_left;
    }

    public ImageView getRightImageView() {
        if (rightImageView == null) {
            rightImageView = (ImageView) findViewById(R.id.actionbar_img_right);
        }
        return rightImageView;
    }
}
