/*
 * Shows a small non-cancelable popup with a status icon and a message. The typed showDialog picks
 * an icon from the status, shows the popup and schedules a dismiss one second later; each such
 * call cancels the pending dismiss and starts a new timer, so repeated calls keep it visible. The
 * text-only showDialog clears the icon and cancels any pending dismiss, leaving the popup up until
 * dismiss is called.
 */
package com.garronix.im.btalk.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.btalk.R;
import com.evsafen.sdk.utils.HandlerProvider;

import java.lang.ref.WeakReference;

public class NewCustomDialog {
    /**
     * Held weakly so this helper does not keep a context alive; the typed showDialog does nothing
     * once it has been collected.
     */
    private WeakReference<Context> mContextWeakReference;
    private TextView mIconView;
    private ViewGroup mRootView;
    private AlertDialog mAlertDialog;
    private Runnable mDismissTask;

    public NewCustomDialog(Context context) {
        mContextWeakReference = new WeakReference<Context>(context);


       mRootView =  (ViewGroup) LayoutInflater.from(context).inflate(R.layout.atom_ui_dialog_new_custom,null,false);

       mIconView = mRootView.findViewById(R.id.atom_ui_new_custom_dialog_tv);
       mAlertDialog = new AlertDialog.Builder(context, R.style.atom_ui_common).setView(mRootView).setCancelable(false).create();

    }


    public void showDialog(NewCustomEnum showType, String showMessage) {
        Context context = mContextWeakReference.get();
        if (context == null) return;
        Drawable drawable = null;
        // A status not matched here leaves drawable null, so no icon is shown.
        switch (showType) {
            case FAIL:
                drawable = context.getResources().getDrawable(R.drawable.hud_customer_error);
                break;
            case SUCC:
                drawable = context.getResources().getDrawable(R.drawable.hud_customer_succ);
                break;
            case WAIN:
                drawable = context.getResources().getDrawable(R.drawable.hud_customer_warning);
                break;
        }

        // On API 17 and later the relative variant is used so start and end follow layout
        // direction; the top slot is the same either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIconView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        } else {
            mIconView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }


        if (!TextUtils.isEmpty(showMessage)) {
            mIconView.setText(showMessage);
        } else {
            // Falls back to the status enum's own getName() text when no message is given.
            mIconView.setText(showType.getName());
        }



        // Showing is skipped when already visible, so a second call just updates the icon and text
        // in place.
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
        // dismiss automatically after one second
        if (mDismissTask != null) {
            HandlerProvider.getMainHandler().removeCallbacks(mDismissTask);
        }
        mDismissTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        HandlerProvider.getMainHandler().postDelayed(mDismissTask, 1000);

    }

    /**
     * 无wain或error图标 单纯显示个tips
     * @param tipMessage
     */
    public void showDialog(String tipMessage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIconView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            mIconView.setCompoundDrawablesWithIntrinsicBounds(null, null,  null, null);
        }

        // Cancelling the pending task stops an earlier timed call from closing this tip.
        if (mDismissTask != null) {
            HandlerProvider.getMainHandler().removeCallbacks(mDismissTask);
            mDismissTask = null;
        }
        mIconView.setText(tipMessage);

        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    public void dismiss() {
        if (mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
