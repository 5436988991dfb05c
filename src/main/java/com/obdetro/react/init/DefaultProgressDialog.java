package com.obdetro.react.init;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown over an activity while a project or a task is being prepared.
 */
public class DefaultProgressDialog {
    private ProgressDialog mDialog;

    public void showProgressDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hideProgressDialog();
        mDialog = new ProgressDialog(activity);
        mDialog.setCancelable(false);
        mDialog.setMessage("加载中...");
        mDialog.show();
    }

    public void hideProgressDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window's activity is already gone
                }
            }
            mDialog = null;
        }
    }
}
