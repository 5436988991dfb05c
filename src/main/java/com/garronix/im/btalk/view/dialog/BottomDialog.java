/*
 * Builds a full-width dialog pinned to the top or bottom of the screen that shows an optional
 * title and a grid of icon-and-label cells, four to a row, and reports taps to a listener.
 * BottomDialog is a thin facade: each public call forwards to an inner Dialog subclass that owns
 * the view tree. Items come either from a list or from a menu resource, which inflateMenu converts
 * into the same list before laying it out. Title and row views are appended to one vertical
 * container in call order, so call title before adding items to put it on top.
 */
package com.garronix.im.btalk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.drawable.DrawableCompat;

import com.garronix.im.btalk.R;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog {

    private boolean TOP;
    private CustomDialog customDialog;

    public BottomDialog(Context context, boolean TOP) {
        // Must be assigned before the inner dialog is created, because its constructor reads this
        // flag to pick the window gravity.
        this.TOP = TOP;
        customDialog = new CustomDialog(context);
    }

    public void title(String msg) {
        customDialog.title(msg);
    }

    public void title(int msg) {
        customDialog.title(msg);
    }

    public void inflateMenu(int resId) {
        customDialog.inflateMenu(resId);
    }

    public void addItems(List<Item> items) {
        customDialog.addItems(items);
    }

    public void cancelable(boolean cancelable) {
        customDialog.setCancelable(cancelable);
    }

    public void canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        customDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        customDialog.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void show() {
        customDialog.show();
    }

    public void dismiss() {
        customDialog.dismiss();
    }

    private class CustomDialog extends Dialog implements View.OnClickListener {

        private final String TAG = CustomDialog.class.getName();
        private List<Item> items = new ArrayList<>();
        private OnItemSelectedListener onItemSelectedListener;
        private LinearLayout container;
        private int icon;
        private int padding;
        private int itemWidth;

        public CustomDialog(Context context) {
            super(context);

            icon = getContext().getResources().getDimensionPixelSize(R.dimen.atom_ui_image_mid_size);
            padding = getContext().getResources().getDimensionPixelSize(R.dimen.atom_ui_item_padding);
            // Width of one cell is the screen width minus the container's left and right padding,
            // split into four columns; e.g. a 1080 px screen with 32 px padding gives (1080 - 64)
            // / 4 = 254 px.
            itemWidth = (com.garronix.im.base.util.Utils.getScreenWidth(getContext()) - (padding * 2)) / 4;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container = new LinearLayout(getContext());
            container.setLayoutParams(layoutParams);
            container.setBackgroundColor(Color.WHITE);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(padding, padding, padding, padding);

            // The no-title feature has to be requested before setContentView, since Android
            // rejects feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(container, layoutParams);

            setCancelable(true);
            setCanceledOnTouchOutside(true);

            getWindow().setGravity(BottomDialog.this.TOP ? Gravity.TOP : Gravity.BOTTOM);
            // A transparent window background leaves only the white container visible, with no
            // default dialog frame around it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().getAttributes().windowAnimations = R.style.atom_ui_DialogAnimation;
        }

        public void cancelable(boolean cancelable) {
            setCancelable(cancelable);
        }

        public void canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        /**
         * Replaces the stored list, then builds rows from it; each cell view takes its item's id,
         * which onClick later hands to the listener.
         */
        public void addItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);

            // An 8 dp gap above each row, converted to pixels; the same params object is shared by
            // every row.
            int incrementY = com.garronix.im.base.util.Utils.dipToPixels(getContext(), 8.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, incrementY, 0, 0);

            // four items per row
            LinearLayout layout = null;
            int id = 0;
            for (Item each : this.items) {
                // A new horizontal row starts at indices 0, 4, 8 and so on; e.g. six items make
                // two rows holding four and two cells. Index 0 always creates a row, so layout is
                // set before the first addItem.
                if (id % 4 == 0) {
                    layout = new LinearLayout(getContext());
                    layout.setLayoutParams(layoutParams);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    container.addView(layout);
                }

                addItem(each, layout);
                id++;
            }
        }

        /**
         * Expects layout to be an existing row; the cell is a fixed itemWidth wide and one line
         * high, ellipsized at the end when the title is longer.
         */
        public void addItem(Item each, LinearLayout layout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView item = new TextView(getContext());
            item.setId(each.getId());
            item.setLayoutParams(layoutParams);
            item.setMaxLines(1);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setText(each.getTitle());
            item.setTypeface(Typeface.DEFAULT_BOLD);
            item.setOnClickListener(this);
            item.setTextColor(Utils.colorStateListText(getContext()));
            // Resolves the theme's selectableItemBackground so the cell shows the standard touch
            // feedback.
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            item.setBackgroundResource(outValue.resourceId);

            // Items without an icon show text only with no padding; with an icon the drawable sits
            // above the text with padding between and around them.
            if (each.getIcon() != null) {
                item.setCompoundDrawablesWithIntrinsicBounds(null, icon(each.getIcon()), null, null);
                item.setCompoundDrawablePadding(padding);
                item.setPadding(0, padding, 0, padding);
            }
            layout.addView(item);
        }

        /**
         * Parses a menu XML resource into a MenuBuilder, turns each menu entry into an Item
         * carrying its id, icon and title, and lays them out through addItems.
         */
        public void inflateMenu(int resId) {
            MenuInflater menuInflater = new SupportMenuInflater(getContext());

            //noinspection RestrictedApi
            MenuBuilder menu = new MenuBuilder(getContext());
            menuInflater.inflate(resId, menu);

            List<Item> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);

                Item item = new Item();
                item.setId(menuItem.getItemId());
                item.setIcon(menuItem.getIcon());
                item.setTitle(menuItem.getTitle().toString());
                items.add(item);
            }
            addItems(items);
        }

        /**
         * Scales the icon's bitmap to a square of the icon dimension, then wraps and mutates a
         * fresh copy so later tinting or state changes do not reach other drawables sharing the
         * same state; returns null for a null input.
         */
        private Drawable icon(Drawable drawable) {
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                BitmapDrawable icon = new BitmapDrawable(getContext().getResources(), Bitmap.createScaledBitmap(bitmap, this.icon, this.icon, true));
                Drawable.ConstantState constantState = icon.getConstantState();
                drawable = DrawableCompat.wrap(constantState != null ? constantState.newDrawable() : icon).mutate();
            } else {
                drawable = null;
            }

            return drawable;
        }

        public void title(int msg) {
            title(getContext().getString(msg));
        }

        public void title(String msg) {
            // The left inset adds the container margin to the usual padding; the title view goes
            // wherever the container currently ends.
            int paddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.atom_ui_container_margin) + padding;

            TextView title = new TextView(getContext());
            title.setText(msg);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            title.setPadding(paddingLeft, padding, padding, padding);
            container.addView(title);
        }

        @Override
        public void onClick(View v) {
            // The dialog closes only when the listener returns true; with no listener set, taps do
            // nothing.
            if (onItemSelectedListener != null && onItemSelectedListener.onItemSelected(v.getId())) {
                dismiss();
            }
        }

        public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
            this.onItemSelectedListener = onItemSelectedListener;
        }


    }

    public interface OnItemSelectedListener {
        /**
         * Receives the tapped cell's id; returning true dismisses the dialog, false keeps it open.
         */
        boolean onItemSelected(int id);
    }
}
