/*
 * Shows a grid of menu entries in a floating popup next to an anchor view, acting on one message.
 * show sizes the popup from the entry count and places it above the anchor, below it or at
 * mid-screen, with the pointer aimed at the anchor's center. It then loads the entries into the
 * adapter and opens the popup. Tapping an entry runs its consumer with the message passed to show,
 * clears that message and dismisses the popup. The popup, RecyclerView, adapter and drawable are
 * built once in the constructor and reused for every show.
 */
package com.garronix.im.btalk.view.menupopup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.utils.ApplicationUtil;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.SimpleAnimationUtils;

public class MenuPopupWindow {

    private RecyclerView mRecyclerView;
    private MenuAdatpor mMenuAdatpor;
    private MenuDrawable mMenuDrawable;
    private GridLayoutManager layoutManager;

    private BasePopupWindow mBasePopupWindow;
    /**
     * Read once at construction and used for every placement afterwards.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Message for the current showing; show sets it and a tap on an entry clears it.
     */
    private IMMessage mIMMessage;

    public MenuPopupWindow(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        this.screenWidth = Utils.getScreenWidth(context);
        this.screenHeight = Utils.getScreenHeight(context);
        // The background is transparent so only the MenuDrawable shape shows, with a fade on show
        // and on dismiss.
        mBasePopupWindow = QuickPopupBuilder
                .with(context)
                .contentView(R.layout.atom_layout_popup_msg)
                .config(new QuickPopupConfig()
                        .backgroundColor(Color.parseColor("#00000000"))
                        .withShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true))
                        .withDismissAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(false))
                ).build();
        mRecyclerView = mBasePopupWindow.getContentView().findViewById(R.id.atom_ui_chat_popup_recycler_view);
        // show replaces this span count of 5 with the entry count, capped at 7, before each
        // display.
        layoutManager = new GridLayoutManager(context, 5);
        mRecyclerView.setLayoutManager(layoutManager);
        mMenuAdatpor = new MenuAdatpor(new WeakReference<>(context));
        mMenuAdatpor.setOnClickListener(new MenuAdatpor.OnClickListener() {
            @Override
            public void onclick(int id, Consumer<IMMessage> consumer) {
                // Any exception from the consumer, including a NullPointerException when an entry
                // has no consumer, is caught and ignored, so the message is still cleared and the
                // popup still closes.
                try {
                    consumer.accept(mIMMessage);
                } catch (Exception e) {
                }
                mIMMessage = null;
                dismiss();
            }
        });
        mRecyclerView.setAdapter(mMenuAdatpor);
        mMenuDrawable = new MenuDrawable();
        // Set as the list's background, so the pointer and rounded body are drawn behind the grid
        // cells.
        mRecyclerView.setBackground(mMenuDrawable);
    }

    public void show(List<MenuPopupBean> data, IMMessage message, View view) {
        // An empty list shows nothing and leaves the previous message in place.
        if (data.isEmpty())
            return;
        int size = data.size();
        // Seven entries fit per row. For example, 9 entries give 2 rows and 7 columns, so the
        // popup is 2*50+24 = 124dp high and 7*41+10 = 297dp wide; 3 entries give 1 row and 3
        // columns, 74dp by 133dp.
        int row = size % 7 == 0 ? size / 7 : size / 7 + 1; // row num

        int column = size > 7 ? 7 : size;

        int popupHeight = row * SizeUtil.dp2px(ApplicationUtil.getContext(), 50) +
                SizeUtil.dp2px(ApplicationUtil.getContext(), 24);
        int popupWidth = column * SizeUtil.dp2px(ApplicationUtil.getContext(), 41) +
                SizeUtil.dp2px(ApplicationUtil.getContext(), 10);
        int padding = SizeUtil.dp2px(ApplicationUtil.getContext(), 15);

        int height = view.getHeight();
        int width = view.getWidth();
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x = 0, y = 0;

        // the space between the bottom of target view and bottom of screen
        int bSpace = screenHeight - location[1] - height;
        // The popup goes above the anchor when more than popupHeight plus 15dp of room sits above
        // it, with the pointer on the bottom edge. Otherwise it goes below if the space under the
        // anchor allows, or else to the vertical middle of the screen, with the pointer on top in
        // both cases. In the first two cases y is offset by half the popup height from the
        // anchor's edge.
        if (location[1] > (popupHeight + padding)) {// top
            mMenuDrawable.setTop(false);
            y = location[1] - popupHeight / 2;
        } else {
            if (bSpace > (popupHeight + padding)) {// Too low to display, put it below the button
                mMenuDrawable.setTop(true);
                y = location[1] + height + popupHeight / 2;
            } else {
                mMenuDrawable.setTop(true);
                y = (screenHeight) / 2;
            }
        }

        // When the anchor's center is in the right half, i is the room left between a centered
        // popup's right edge and a 15dp right margin.
        if (location[0] + width / 2 > screenWidth / 2) {//right
            // Example: screen 1080, anchor center 900, popup 600 and padding 45 give i = 180 - 300
            // - 45 = -165. The popup moves 165 to the left and triangleX becomes 465, keeping the
            // tip at x 900.
            int i = (screenWidth - (location[0] + width / 2)) - (popupWidth / 2) - padding;
            if (i > 0) {// no need to offset
                mMenuDrawable.setTriangleX(popupWidth / 2);
                x = location[0] + width / 2;
            } else {// shift the popup so it stays inside the window
                mMenuDrawable.setTriangleX(popupWidth / 2 - i);
                x = location[0] + width / 2 + i;
            }
        } else {//left
            // Mirror case for the left half: i is the room between a centered popup's left edge
            // and the left margin. A negative i moves the popup right by -i and moves the tip left
            // by the same amount.
            int i = location[0] + width / 2 - padding - (popupWidth / 2);
            if (i > 0) {// no need to offset
                mMenuDrawable.setTriangleX(popupWidth / 2);
                x = location[0] + width / 2;
            } else {// shift the popup so it stays inside the window
                mMenuDrawable.setTriangleX(popupWidth / 2 + i);
                x = location[0] + width / 2 - i;
            }
        }

        // One column per entry, up to seven, matching the column count used for popupWidth.
        if (data.size() <= 7) {
            layoutManager.setSpanCount(data.size());
        } else {
            layoutManager.setSpanCount(7);
        }

        // Stored before the popup opens so that a tap during this showing acts on this message.
        mIMMessage = message;
        mMenuAdatpor.refresh(data);
        mBasePopupWindow.showPopupWindow(x, y);
    }

    public boolean isShowing() {
        return mBasePopupWindow.isShowing();
    }


    public void dismiss() {
        // Guarded so that a call while the popup is hidden does nothing.
        if (mBasePopupWindow.isShowing())
            mBasePopupWindow.dismiss();

    }


    /**
     * Same guard, passing enableAnim on to the popup's dismiss.
     */
    public void dismiss(boolean enableAnim) {
        if (mBasePopupWindow.isShowing())
            mBasePopupWindow.dismiss(enableAnim);
    }
}
