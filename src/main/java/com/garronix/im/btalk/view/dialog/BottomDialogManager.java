/*
 * Wraps a Material BottomSheetDialog whose content is set from a layout resource in the
 * constructor, so addEvent can look up views right away. addEvent passes the view found for an id
 * straight to the callback at call time, not on click; any exception the callback throws is
 * printed and swallowed.
 */
package com.garronix.im.btalk.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.functions.Consumer;

public class BottomDialogManager {
    private BottomSheetDialog mBottomSheetDialog;

    public BottomDialogManager(Context context, @LayoutRes int layoutResID) {
        mBottomSheetDialog = new BottomSheetDialog(context);
        initView(layoutResID);
    }


    public void initView(@LayoutRes int layoutResID) {
        mBottomSheetDialog.setContentView(layoutResID);
    }


    public void addEvent(final @IdRes int id, final Consumer<View> callBack) {
                try {
                    callBack.accept(mBottomSheetDialog.findViewById(id));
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
