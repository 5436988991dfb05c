/*
 * Holds one BottomSheetDialog built from a given layout. Callers set it up through RxJava Consumer
 * callbacks, then show or dismiss it.
 */
package com.evsafen.sdk.preview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.functions.Consumer;

/**
 * 底部弹窗管理
 */
public class BottomDialogManager {
    private BottomSheetDialog mBottomSheetDialog;

    public BottomDialogManager(Context context, int layout) {
        mBottomSheetDialog = new BottomSheetDialog(context);
        initView(layout);
    }

    /**
     * Can be called again to replace the dialog's content.
     */
    public void initView(int layout) {
        mBottomSheetDialog.setContentView(layout);
    }

    /**
     * The consumer gets whatever findViewById returns, which is null if the id is not in the
     * layout. Any exception the consumer throws is printed and swallowed.
     */
    public void addEvent(final int id, Consumer<View> event) {
        try {
            event.accept(mBottomSheetDialog.findViewById(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the dialog itself, for setup that is not tied to one view.
     */
    public void addView(Consumer<Dialog> event) {
        try {
            event.accept(mBottomSheetDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        mBottomSheetDialog.show();
    }

    public void dismiss() {
        mBottomSheetDialog.dismiss();
    }
}
