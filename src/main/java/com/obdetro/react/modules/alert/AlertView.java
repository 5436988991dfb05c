package com.obdetro.react.modules.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of buttons in a dialog: at the bottom of the screen (ActionSheet) or in its middle
 * (Alert). Destructive buttons are red; the cancel button comes last, apart from the others.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int DESTRUCTIVE_COLOR = Color.RED;

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final List<SimpleButton> mRows = new ArrayList<>();

    private AlertView(Builder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(builder.cancelable);
        mDialog.setCanceledOnTouchOutside(builder.cancelable);

        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            TextView title = row(builder.title, Color.GRAY);
            content.addView(title);
        }
        if (builder.allButtons != null) {
            for (SimpleButton button : builder.allButtons) {
                if (button == builder.cancelButton) {
                    continue;
                }
                boolean destructive = builder.destructiveButtons != null && builder.destructiveButtons.contains(button);
                addButton(content, button, destructive ? DESTRUCTIVE_COLOR : builder.otherButtonsColor);
            }
        }
        if (builder.cancelButton != null) {
            addButton(content, builder.cancelButton, builder.cancelButtonColor);
        }
        mDialog.setContentView(content);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(builder.style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    private void addButton(LinearLayout content, final SimpleButton button, int color) {
        final int row = mRows.size();
        mRows.add(button);
        TextView view = row(button.getTitle(), color);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBuilder.onItemClickListener != null) {
                    mBuilder.onItemClickListener.onItemClick(row, button);
                }
            }
        });
        content.addView(view);
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(mBuilder.context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mBuilder.context.getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private Style style = Style.Alert;
        private String title;
        private SimpleButton cancelButton;
        private List<SimpleButton> destructiveButtons;
        private List<SimpleButton> allButtons;
        private boolean cancelable = true;
        private int cancelButtonColor = Color.BLACK;
        private int otherButtonsColor = Color.BLACK;
        private OnItemClickListener<SimpleButton> onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelButton(SimpleButton cancelButton) {
            this.cancelButton = cancelButton;
            return this;
        }

        public Builder setDestructiveButtons(List<SimpleButton> destructiveButtons) {
            this.destructiveButtons = destructiveButtons;
            return this;
        }

        public Builder setAllButtons(List<SimpleButton> allButtons) {
            this.allButtons = allButtons;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelButtonColor(int color) {
            this.cancelButtonColor = color;
            return this;
        }

        public Builder setOtherButtonsColor(int color) {
            this.otherButtonsColor = color;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener<SimpleButton> listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
