/*
 * Displays a link preview card: a title, a description and an image that Glide loads into a
 * rounded, center-cropped thumbnail. Each constructor inflates the layout into this FrameLayout
 * and has ButterKnife bind the annotated fields. setContent and setBackground depend on those
 * fields being set.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evsafen.sdk.utils.ApplicationUtil;

public class LinkView extends FrameLayout {

    /**
     * Built once when the class loads, from the application context, and shared by every instance,
     * so no view's context is held in a static field.
     */
    private static CenterCrop sCenterCrop = new CenterCrop(ApplicationUtil.getContext());
    private static GlideRoundTransform sGlideRoundTransform = new GlideRoundTransform(ApplicationUtil.getContext(), 3);

    @BindView(R.id.atom_ui_link_layout)
    RelativeLayout mLinkLayout;
    @BindView(R.id.atom_ui_link_title)
    TextView mLinkTitle;
    @BindView(R.id.atom_ui_link_des)
    TextView mLinkDes;
    @BindView(R.id.atom_ui_link_image)
    ImageView mLinkImage;

    public LinkView(Context context) {
        super(context);
        init(context);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // inflate with this as root attaches the layout and returns this view, so bind resolves
        // the annotated ids within the card's own tree.
        ButterKnife.bind(LayoutInflater.from(context).inflate(R.layout.atom_ui_link_msg_layout, this));
    }

    public void setContent(String title, String url, String des) {
        // An empty or null title or description leaves the earlier text in place instead of
        // clearing it.
        if (!TextUtils.isEmpty(des)) {
            mLinkDes.setText(des);
        }
        if (!TextUtils.isEmpty(title)) {
            mLinkTitle.setText(title);
        }

        // A null or failing url shows the placeholder drawable. The transforms run in order:
        // center crop first, then rounding of the cropped image.
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.atom_ui_link_place)
                .error(R.drawable.atom_ui_link_place)
                .transform(sCenterCrop, sGlideRoundTransform)
                .into(mLinkImage);
    }

    /**
     * Changes only the inner link layout's background, not this FrameLayout's own.
     */
    public void setBackground() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.atom_ui_background_new_custom_msg);
        mLinkLayout.setBackground(drawable);
    }
}
