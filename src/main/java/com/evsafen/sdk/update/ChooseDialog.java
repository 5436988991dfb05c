/*
 * Two-button or one-button confirmation dialog configured through its Builder. build passes the
 * Builder into the constructor. initView, run by the base constructor, finds the title, content,
 * two buttons and divider. The constructor then fills or hides each view from the Builder's
 * fields. Every button click calls its listener, if one was set, and then dismisses the dialog
 * through the Builder's stored reference.
 */
package com.evsafen.sdk.update;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 选择弹窗
 *
 */
public class ChooseDialog extends BaseDialog {
    /**
     * Assigned by initView during the base constructor, so these fields must keep having no
     * initializers.
     */
    private TextView mTitleView; // 标题视图
    private Button mPositiveBtn; // 确定按钮
    private Button mNegativeBtn; // 取消按钮
    private TextView mContentView;
    private View mView;
    private View btnLine;

    public ChooseDialog(Builder builder) {
        super(builder.mContext);
        // An empty or null title hides the title view.
        if (!TextUtils.isEmpty(builder.mTitle)) { // 标题空认为不显示
            mTitleView.setText(builder.mTitle);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        // The positive button gets text and a click handler only when a setPositiveBtn overload
        // was called.
        if (builder.isPositiveVisible) { // 确定按钮显示
            mPositiveBtn.setText(builder.mPositiveText);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mActionListener != null) {
                        builder.mActionListener.onClick();
                    }
                    // builder.mDialog is assigned by build right after this constructor returns,
                    // which is before any click can happen.
                    builder.mDialog.dismiss();
                }
            });
        }
        if (builder.isNegativeVisible) { // 取消按钮显示
            mNegativeBtn.setText(builder.mNegativeText);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mCancelListener != null) {
                        builder.mCancelListener.onClick();
                    }
                    builder.mDialog.dismiss();
                }
            });
        }

        // One-button mode runs after the normal negative setup. It hides the positive button and
        // the divider, gives the cancel button the single-button background, and sets its text and
        // handler itself, because setOneCancelBtn never raises isNegativeVisible.
        if (builder.isOnlyCancelBtnVisible) {
            mNegativeBtn.setBackgroundResource(R.drawable.dialog_btn_onebtn_shape);
            btnLine.setVisibility(View.GONE);
            mPositiveBtn.setVisibility(View.GONE);
            mNegativeBtn.setText(builder.mNegativeText);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mCancelListener != null) {
                        builder.mCancelListener.onClick();
                    }
                    builder.mDialog.dismiss();
                }
            });
        }
        // Empty or null content hides the content view.
        if (!TextUtils.isEmpty(builder.mContentText)) { // 内容空认为不显示
            mContentView.setText(builder.mContentText);
        } else {
            mContentView.setVisibility(View.GONE);
        }

    }

    @Override
    protected View initView() {
        mView = mInflater.inflate(R.layout.dialog_choose, null);
        mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
        mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
        btnLine = mView.findViewById(R.id.btn_line);
        mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
        mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
        return mView;
    }

    /**
     * Collects texts, listeners and visibility flags. Every setter returns the Builder for
     * chaining, and build hands the Builder to a new dialog.
     */
    public static class Builder {
        private ChooseDialog mDialog;
        private CharSequence mTitle; // 标题
        private CharSequence mContentText; // 内容
        private CharSequence mPositiveText; // 确定文案
        private CharSequence mNegativeText; // 取消文案
        private BaseDialogClickListener.OnBottomListener mActionListener; // 底部按钮事件（针对多功能Dialog）
        private BaseDialogClickListener.OnCancelListener mCancelListener;
        private boolean isNegativeVisible = false; // 取消按钮是否显示
        /**
         * Raised only by setPositiveBtn; when it stays false the button is left without text or
         * handler.
         */
        private boolean isPositiveVisible = false; // 确定按钮是否有动作显示
        /**
         * Raised only by setOneCancelBtn and checked after the two-button setup, so it takes
         * precedence over it.
         */
        private boolean isOnlyCancelBtnVisible = false; // 是否只显示取消按钮
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resource ids are resolved at the moment each setter is called, not when the dialog is
         * built.
         */
        private String getString(int stringResId) {
            return mContext.getResources().getString(stringResId);
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            mContentText = content;
            return this;
        }

        public Builder setNegativeBtn(CharSequence negative, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = negative;
            mCancelListener = cancelListener;
            isNegativeVisible = true;
            return this;
        }

        public Builder setPositiveBtn(CharSequence positive, BaseDialogClickListener.OnBottomListener actionListener) {
            mPositiveText = positive;
            mActionListener = actionListener;
            isPositiveVisible = true;
            return this;
        }

        public Builder setPositiveBtn(int rsId, BaseDialogClickListener.OnBottomListener actionListener) {
            mPositiveText = getString(rsId);
            mActionListener = actionListener;
            isPositiveVisible = true;
            return this;
        }

        public Builder setTitle(int rsId) {
            mTitle = getString(rsId);
            return this;
        }

        public Builder setContent(int rsId) {
            mContentText = getString(rsId);
            return this;
        }

        public Builder setNegativeBtn(int rsId, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = getString(rsId);
            mCancelListener = cancelListener;
            isNegativeVisible = true;
            return this;
        }

        /**
         * Shares mNegativeText and mCancelListener with setNegativeBtn, so whichever setter is
         * called last decides the text and listener.
         */
        public Builder setOneCancelBtn(String negative, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = negative;
            mCancelListener = cancelListener;
            isOnlyCancelBtnVisible = true;
            return this;
        }

        public Builder setOneCancelBtn(int rsId, BaseDialogClickListener.OnCancelListener cancelListener) {
            mNegativeText = getString(rsId);
            mCancelListener = cancelListener;
            isOnlyCancelBtnVisible = true;
            return this;
        }

        public ChooseDialog build() {
            // Kept in mDialog so the button handlers can dismiss this exact dialog.
            mDialog = new ChooseDialog(this);
            return mDialog;
        }
    }
}
