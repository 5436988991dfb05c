/*
 * Renders a custom message card from a NewCustomMsgExt: an optional top image, a title and
 * subtitle, content text with colored ranges, and a row of option buttons. refreshData first hides
 * all six bound views, clears the card tag and empties the button row, then fills each part in
 * turn, so one view can be reused for another message. The card itself (when there is a main
 * option), each option button and the overflow button carry their option data in the view tag.
 * Throttled clicks go through onClick, which either passes a single option to the listener or
 * opens an action sheet for the overflow options. The top image loads asynchronously and is
 * applied only if mLoadingUrl still matches its URL.
 */
package com.garronix.im.btalk.view.messageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.module.NewCustomMsgExt;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.RxUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.facebook.react.bridge.Callback;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.obdetro.react.modules.alert.AlertView;
import com.obdetro.react.modules.alert.OnItemClickListener;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.ActivityStackUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class NewCustomView extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.atom_ui_new_custom_iv)
    ImageView mTopImageView;
    @BindView(R.id.atom_ui_new_custom_title)
    TextView mTitleTextView;
    @BindView(R.id.atom_ui_new_custom_subtitle)
    TextView mSubTitleTextView;
    @BindView(R.id.atom_ui_new_custom_content)
    TextView mContentTextView;
    @BindView(R.id.atom_ui_new_custom_divider)
    View mDividerView;
    @BindView(R.id.atom_ui_new_custom_btns)
    LinearLayout mBtnsLinearlayout;
    /**
     * Width-to-height ratio of the top image: a view 362px wide is given a height of 362 / 1.81 =
     * 200px.
     */
    private static final float DEFAULT_IMAGE = 1.81f;
    private static final float DIVIDER_DEFAULT_WIDTH = 0.5f;
    /**
     * The spacing constants are dp values that init converts to pixels once; the DEFAULT_TEXT
     * sizes and the line spaces are sp.
     */
    private static final int DEFAULT_MARGIN = 20;
    private static final int BTN_TOP_BUTTOM_MARGIN = 11;
    private static final int TITLE_MARGIN = 4;
    private static final int DESAULT_SUBTITLE_MARGIN = 20;
    private static final int DEFAULT_TEXT = 17;
    private static final int DEFAULT_TEXT_SUBTITLE = 12;
    private static final String DEFAULT_TITLE_COLOR = "#303133";
    private static final String DEFAULT_SUB_TITLE_COLOR = "#909399";
    private static final int DEFAULT_TEXT_SIZE_14 = 14;
    private static final int DEFAULT_TEXT_LINE_SPACE_8 = 8;
    private static final int DEFAULT_TEXT_LINE_SPACE_4 = 4;
    /**
     * Number of button slots in the row; when there are more than three options, the third slot
     * becomes the overflow button.
     */
    private static final int MAX_BTN = 3;
    /**
     * The content is limited to two lines when the top image has a URL, and to six lines
     * otherwise.
     */
    private static final int MAX_LINE_CONTENT = 6;
    private static final int MIN_LINE_CONTENT = 2;
    private static final int DEFAULT_CONTENT_TOP_MARGIN_15 = 15;
    private static final int DEFAULT_CONTENT_TOP_MARGIN_12 = 12;
    private static final String TAG = "NewCustomView";
    /**
     * Pixel sizes derived in init from the dp constants above, so layout code never converts units
     * again.
     */
    private int mTitleMargin;
    private int mSubTitleMargin;
    private int mTopButtomMargin;
    private int mClickTextSize;
    private int mDefaultMargin;
    private int mContentTopMargin12;
    private int mContentTopMargin15;
    // URL the top image should currently show; a finished load for any other URL is dropped.
    private String mLoadingUrl;


    public NewCustomView(Context context) {
        super(context);
        init(context);
    }

    public NewCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be added as a child before ButterKnife.bind, because binding looks the ids
     * up inside this view; the margins are then converted with this context's display metrics.
     */
    private void init(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.atom_ui_new_custom_msg_layout, null, false));
        ButterKnife.bind(this);
        mTitleMargin = dp2px(context, TITLE_MARGIN);
        mSubTitleMargin = dp2px(context, DESAULT_SUBTITLE_MARGIN);
        mTopButtomMargin = dp2px(context, BTN_TOP_BUTTOM_MARGIN);
        mDefaultMargin = dp2px(context, DEFAULT_MARGIN);
        // The button text size is read as a pixel dimension and converted back to sp, because the
        // buttons later call setTextSize(float), which takes sp.
        mClickTextSize = px2sp(context, context.getResources().getDimension(R.dimen.atom_ui_new_custom_msg_btn_size));
        mContentTopMargin15 = dp2px(context, DEFAULT_CONTENT_TOP_MARGIN_15);
        mContentTopMargin12 = dp2px(context, DEFAULT_CONTENT_TOP_MARGIN_12);
    }

    /**
     * initView must run first so that visibility, the tag and buttons from the previous message
     * are gone; showContent then picks its margins from whether a title or subtitle object exists.
     */
    public void refreshData(NewCustomMsgExt newCustomMsgExt) {
        initView();
        showTopImageView(newCustomMsgExt);
        showTitle(newCustomMsgExt);
        showContent(newCustomMsgExt);
        showBtns(newCustomMsgExt);
    }

    /**
     * Clearing the card's own tag means a message without a main option does not keep the previous
     * one's click target.
     */
    private void initView() {
        setTag(null);
        mTopImageView.setVisibility(GONE);
        mTitleTextView.setVisibility(GONE);
        mContentTextView.setVisibility(GONE);
        mSubTitleTextView.setVisibility(GONE);
        mDividerView.setVisibility(GONE);
        mBtnsLinearlayout.setVisibility(GONE);
        mBtnsLinearlayout.removeAllViews();
    }

    /**
     * The main option comes first in showOptions and is also put on the card itself, so a tap
     * anywhere on the card triggers it as well as its button.
     */
    private void showBtns(NewCustomMsgExt newCustomMsgExt) {
        List<NewCustomMsgExt.OptionsBean> newOptions = newCustomMsgExt.getOptions();
        List<NewCustomMsgExt.OptionsBean> showOptions = new ArrayList<>();
        NewCustomMsgExt.OptionsBean mainOption = newCustomMsgExt.getMainOption();
        if (mainOption != null) {
            showOptions.add(mainOption);
            setTag(mainOption);
            this.setClickable(true);

            this.setOnClickShake(this);
        }
        if (newOptions != null && !newOptions.isEmpty()) {
            showOptions.addAll(newOptions);
        }
        if (!showOptions.isEmpty()) {
            mDividerView.setVisibility(VISIBLE);
            mBtnsLinearlayout.setVisibility(VISIBLE);
            // With five options, slots 0 and 1 each get a button and a divider, and at i = 2
            // options 2 to 4 go behind one overflow button; with exactly three, the third gets its
            // own button and no trailing divider.
            for (int i = 0; i < showOptions.size(); i++) {
                // the last slot collects all remaining options behind a "more" button
                if (i == MAX_BTN - 1 && i + 1 < showOptions.size()) {
                    // The tag is a subList view of showOptions; onClick recognises it as a List
                    // and opens the action sheet.
                    TextView showBtn = getShowBtn(showOptions.subList(i, showOptions.size()));
                    mBtnsLinearlayout.addView(showBtn);
                    break;
                } else {
                    TextView showBtn = getShowBtn(showOptions.get(i));
                    // An option without a title yields null and is skipped together with its
                    // divider.
                    if (showBtn != null) {
                        mBtnsLinearlayout.addView(showBtn);
                        if (i < showOptions.size() - 1) {
                            View divider = getDivider();
                            mBtnsLinearlayout.addView(divider);
                        }
                    }
                }

            }
        }
    }


    /**
     * Applies the content text, margins, line limit, size, spacing and colored ranges; nothing is
     * shown when the content object is missing or its text is empty.
     */
    private void showContent(NewCustomMsgExt newCustomMsgExt) {

        NewCustomMsgExt.ContentBean content = newCustomMsgExt.getContent();
        if (content != null) {
            List<NewCustomMsgExt.ContentBean.ColorsBean> colors = content.getColors();
            int fontSize = content.getFontSize();
            String text = content.getText();
            if (!TextUtils.isEmpty(text)) {
                mContentTextView.setVisibility(VISIBLE);
                mContentTextView.setText(text);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentTextView.getLayoutParams();
            // The checks are on the title and subtitle objects, not their text: with neither, the
            // content sits 15dp from the top, otherwise 12dp below them, and it keeps 15dp below
            // in both cases.
            if (newCustomMsgExt.getTitle() == null && newCustomMsgExt.getSubTitle() == null) {
                layoutParams.setMargins(layoutParams.leftMargin, mContentTopMargin15, layoutParams.rightMargin, mContentTopMargin15);
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, mContentTopMargin12, layoutParams.rightMargin, mContentTopMargin15);
            }

            mContentTextView.setLayoutParams(layoutParams);

            if (newCustomMsgExt.getImageTitle() != null && newCustomMsgExt.getImageTitle().getUrl() != null) {
                mContentTextView.setMaxLines(MIN_LINE_CONTENT);
            } else {
                mContentTextView.setMaxLines(MAX_LINE_CONTENT);
            }

            // A positive size from the message is used in sp, with 8sp line spacing from 14sp
            // upward and 4sp below that; zero or negative falls back to 12sp with 4sp.
            if (fontSize > 0) {
                mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                if (fontSize >= DEFAULT_TEXT_SIZE_14) {
                    mContentTextView.setLineSpacing(sp2px(DEFAULT_TEXT_LINE_SPACE_8), 1.0f);
                } else {
                    mContentTextView.setLineSpacing(sp2px(DEFAULT_TEXT_LINE_SPACE_4), 1.0f);
                }
            } else {
                mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mContentTextView.setLineSpacing(sp2px(DEFAULT_TEXT_LINE_SPACE_4), 1.0f);
            }
            if (colors != null && !TextUtils.isEmpty(text)) {
                SpannableString spannableString = new SpannableString(text);
                for (NewCustomMsgExt.ContentBean.ColorsBean co : colors) {
                    String color = co.getColor();
                    int col;
                    if (!TextUtils.isEmpty(color)) {
                        try {
                            col = Color.parseColor(color);
                        } catch (Exception e) {
                            // Integer.MAX_VALUE marks a missing or unparsable color, which is then
                            // replaced by the light text color resource.
                            col = Integer.MAX_VALUE;
                        }
                    } else {
                        col = Integer.MAX_VALUE;
                    }
                    if (col == Integer.MAX_VALUE) {
                        col = getContext().getResources().getColor(R.color.atom_ui_new_custom_light_msg_text_color);
                    }
                    List<NewCustomMsgExt.ContentBean.ColorsBean.RangesBean> ranges = co.getRanges();
                    if (ranges != null) {
                        for (NewCustomMsgExt.ContentBean.ColorsBean.RangesBean r : ranges) {
                            int start = r.getIndex();
                            int length = r.getLength();
                            // Skips ranges that fall outside the text: with a length of 10, index
                            // 7 and length 3 pass (7 > 10 - 3 is false) and span 7 to 10, while
                            // length 4 is dropped; comparing against length - length avoids
                            // overflowing start + length.
                            if (start < 0 || length < 0 || start > spannableString.length() - length) {
                                continue;
                            }
                            spannableString.setSpan(new ForegroundColorSpan(col), start, start + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // Every color entry's ranges are stacked on the same SpannableString, so where
                // ranges overlap, a later span is drawn over an earlier one.
                mContentTextView.setVisibility(VISIBLE);
                mContentTextView.setText(spannableString);
            } else if (!TextUtils.isEmpty(text)) {
                mContentTextView.setVisibility(VISIBLE);
                mContentTextView.setText(text);
            }
        }
    }

    private void showTitle(NewCustomMsgExt newCustomMsgExt) {
        if (newCustomMsgExt.getTitle() != null) {
            String text = newCustomMsgExt.getTitle().getText();
            if (!TextUtils.isEmpty(text)) {
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(text);
                // The title keeps a 4dp gap below it only when a subtitle object exists; otherwise
                // its bottom margin is 0.
                int bottomMargin = 0;
                if (newCustomMsgExt.getSubTitle() != null) {
                    bottomMargin = mTitleMargin;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
                mTitleTextView.setLayoutParams(layoutParams);

                // An empty color uses the default title color directly, and an unparsable one
                // falls back to it through parseColorOrDefault.
                String color = newCustomMsgExt.getTitle().getColor();
                if (!TextUtils.isEmpty(color)) {
                    mTitleTextView.setTextColor(parseColorOrDefault(color, DEFAULT_TITLE_COLOR));
                } else {
                    mTitleTextView.setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
                }

                int fontSize = newCustomMsgExt.getTitle().getFontSize();
                if (fontSize > 0) {
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } else {
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT);
                }
            }

        }
        if (newCustomMsgExt.getSubTitle() != null) {
            String text = newCustomMsgExt.getSubTitle().getText();
            if (!TextUtils.isEmpty(text)) {
                mSubTitleTextView.setVisibility(VISIBLE);
                mSubTitleTextView.setText(text);
                String color = newCustomMsgExt.getSubTitle().getColor();
                if (!TextUtils.isEmpty(color)) {
                    mSubTitleTextView.setTextColor(parseColorOrDefault(color, DEFAULT_SUB_TITLE_COLOR));
                } else {
                    mSubTitleTextView.setTextColor(Color.parseColor(DEFAULT_SUB_TITLE_COLOR));
                }

                int fontSize = newCustomMsgExt.getSubTitle().getFontSize();
                if (fontSize > 0) {
                    mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } else {
                    mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SUBTITLE);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSubTitleTextView.getLayoutParams();
                // Without a title object, the subtitle takes the 20dp top margin itself; under a
                // title it has no top or bottom margin, because the title supplies the 4dp gap.
                if (newCustomMsgExt.getTitle() == null) {
                    layoutParams.setMargins(layoutParams.leftMargin, mSubTitleMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                } else {
                    layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
                }
                mSubTitleTextView.setLayoutParams(layoutParams);

            }
        }
    }

    /**
     * The image view's tag holds the URL of the bitmap it last displayed, so refreshing with the
     * same URL keeps the current bitmap and starts no load.
     */
    private void showTopImageView(final NewCustomMsgExt newCustomMsgExt) {
        if (newCustomMsgExt.getImageTitle() != null) {
            mTopImageView.setVisibility(VISIBLE);
            // This is set before the tag check, so any pending load for a different URL sees the
            // mismatch when it finishes and drops its bitmap.
            mLoadingUrl = newCustomMsgExt.getImageTitle().getUrl();
            if (mTopImageView.getTag() != null && mTopImageView.getTag().equals(newCustomMsgExt.getImageTitle().getUrl())) {
                return;
            } else {
                Glide.with(getContext())
                        .load(newCustomMsgExt.getImageTitle().getUrl()).asBitmap()
                        .placeholder(R.drawable.atom_ui_new_custom_msg_empty)
                        .dontAnimate()
                        .into(new ImageViewTarget<Bitmap>(mTopImageView) {
                            @Override
                            protected void setResource(final Bitmap resource) {
                                // Posting queues the sizing on the UI thread; the height is then
                                // derived from the view's width at that moment divided by
                                // DEFAULT_IMAGE.
                                mTopImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the card was refreshed with another URL while this
                                        // load was running, mLoadingUrl no longer matches and this
                                        // bitmap is discarded.
                                        if (!TextUtils.equals(mLoadingUrl, newCustomMsgExt.getImageTitle().getUrl())) {
                                            return;
                                        }
                                        int height = (int) (mTopImageView.getWidth() / DEFAULT_IMAGE);
                                        final ViewGroup.LayoutParams layoutParams = mTopImageView.getLayoutParams();
                                        layoutParams.height = height;
                                        mTopImageView.setLayoutParams(layoutParams);
                                        mTopImageView.setImageBitmap(resource);
                                        // Records the shown URL for the same-URL check at the top
                                        // of showTopImageView.
                                        mTopImageView.setTag(newCustomMsgExt.getImageTitle().getUrl());
                                    }
                                });
                            }
                        });

            }

        }
    }

    /**
     * Builds an equal-weight, single-line, ellipsized button for one option. It returns null when
     * the option has no title, and the caller then adds neither a button nor a divider.
     */
    private TextView getShowBtn(NewCustomMsgExt.OptionsBean options) {

        if (options.getTitle() != null) {
            TextView b = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            b.setLayoutParams(layoutParams);
            b.setGravity(Gravity.CENTER);
            b.setClickable(true);
            b.setTextColor(getResources().getColor(R.color.atom_ui_new_custom_click_color));
            // mClickTextSize is in sp, matching setTextSize(float).
            b.setTextSize(mClickTextSize);
            b.setText(options.getTitle());
            b.setTag(options);
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setMaxLines(1);
            setOnClickShake(b);
            return b;
        }
        return null;
    }

    /**
     * Overflow button: unlike a single option's button, its tag is the whole list of remaining
     * options, which onClick turns into an action sheet.
     */
    private TextView getShowBtn(List<NewCustomMsgExt.OptionsBean> options) {

        TextView b = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        b.setLayoutParams(layoutParams);
        b.setGravity(Gravity.CENTER);
        b.setClickable(true);
        b.setTextColor(getResources().getColor(R.color.atom_ui_new_custom_click_color));
        b.setTextSize(mClickTextSize);
        b.setText("更多");
        b.setTag(options);
        setOnClickShake(b);
        return b;
    }


    /**
     * Vertical separator 0.5dp wide (at least 1px), inset 11dp from the top and bottom of the button row.
     */
    private View getDivider() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.max(1, dp2px(getContext(), DIVIDER_DEFAULT_WIDTH)), LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, mTopButtomMargin, 0, mTopButtomMargin);
        view.setBackgroundColor(getResources().getColor(R.color.atom_ui_new_custom_btn_divider_color));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Falls back to defaultColor when Color.parseColor rejects the input; defaultColor must itself
     * be parsable, or the second parse throws.
     */
    private static int parseColorOrDefault(String color, String defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(defaultColor);
        }
    }

    /**
     * The cast truncates toward zero, so 0.5dp at density 1.5 is 0.75 and becomes 0px, which is
     * why getDivider raises it to 1.
     */
    static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest integer: 42px at a scaledDensity of 3.0 gives 14 + 0.5 = 14.5, which
     * truncates to 14.
     */
    static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Uses the window display metrics held by React Native's DisplayMetricsHolder instead of a
     * Context, and returns float pixels for setLineSpacing.
     */
    static float sp2px(float value) {
        DisplayMetrics displayMetrics = DisplayMetricsHolder.getWindowDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics);
    }

    /**
     * A tag holding a single option is passed straight to the listener; a List tag from the
     * overflow button opens an action sheet instead, and any other tag does nothing.
     */
    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        if (tag instanceof NewCustomMsgExt.OptionsBean) {
            final NewCustomMsgExt.OptionsBean options = (NewCustomMsgExt.OptionsBean) tag;
            if (mListener != null) {
                mListener.onclick(options);
            }
            return;
        }
        if (tag instanceof List) {
            final List<NewCustomMsgExt.OptionsBean> list = (List<NewCustomMsgExt.OptionsBean>) tag;
            List<SimpleButton> simpleButtons = new ArrayList<>();
            // Each action-sheet button's position is its list index, so a chosen position i maps
            // back to list.get(i).
            for (int i = 0; i < list.size(); i++) {
                NewCustomMsgExt.OptionsBean options = list.get(i);
                simpleButtons.add(new SimpleButton(i, options.getTitle()));
            }
            showAlert(new Callback() {
                @Override
                public void invoke(Object... args) {
                    if (mListener != null) {
                        // args[0] is the tapped SimpleButton's own position, passed by showAlert.
                        Integer position = (Integer) args[0];
                        // the cancel button's position is list.size()
                        if (position >= list.size()) {
                            return;
                        }
                        mListener.onclick(list.get(position));
                    }
                }
            }, null, simpleButtons, new SimpleButton(simpleButtons.size(), "取消")
                    , null, getResources().getColor(R.color.atom_ui_new_custom_click_color)
                    , ActivityStackUtil.getCurrentTopActivity());
        }

    }


    /**
     * Builds and shows an action-sheet AlertView on the given activity, with the cancel and other
     * buttons in one color; each tap reports the tapped button's stored position, not its row
     * index, as the first callback argument.
     */
    private void showAlert(final Callback callback, final String title, final List<SimpleButton> allButtons, final SimpleButton cancelButton,
                           final List<SimpleButton> destructiveButtonIndexes,
                           final Integer otherColor, final Activity activity) {
        final AlertView.Builder ab =
                new AlertView.Builder(activity)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(title)
                        .setCancelButton(cancelButton)
                        .setDestructiveButtons(destructiveButtonIndexes)
                        .setAllButtons(allButtons)
                        .setCancelButtonColor(otherColor)
                        .setOtherButtonsColor(otherColor)
                        .setOnItemClickListener(new OnItemClickListener<SimpleButton>() {
                            @Override
                            public void onItemClick(final int position, final SimpleButton item) {
                                callback.invoke(item.getPosition(), "");
                            }
                        });
        ab.build().show();
    }

    /**
     * Only the first click in each 1000 ms window reaches onClick, and it passes the clicked view,
     * so that view's tag decides the action.
     */
    private void setOnClickShake(final View view) {
        RxUtil.clickView(view).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                NewCustomView.this.onClick(view);
            }
        });
    }

    /**
     * Receives the chosen option, whether it comes from the card, a single button or an
     * action-sheet choice.
     */
    public interface CustomOnClickListener {
        void onclick(NewCustomMsgExt.OptionsBean options);
    }

    private CustomOnClickListener mListener;

    /**
     * Returns DEFAULT_MARGIN (20dp) in pixels, as computed in init.
     */
    public int getDefaultMargin() {
        return mDefaultMargin;
    }

    /**
     * Clicks read mListener when they happen, so it may be set after refreshData; while it is
     * null, clicks have no effect.
     */
    public void setListener(CustomOnClickListener listener) {
        mListener = listener;
    }
}
