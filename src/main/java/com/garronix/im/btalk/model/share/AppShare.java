/*
 * Parses one incoming share Intent in the background, using a config set once through the static
 * init. start launches a ShareTask: its Intercept may stop the share, otherwise ShareTypeManger
 * builds a ShareBean and the Listener's sharePrepare turns it into a result. Success passes that
 * result to end and finishes the activity. Failure deletes the temporary copies and shows the
 * error in a dialog before finishing.
 */
package com.garronix.im.btalk.model.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import java.lang.ref.WeakReference;

public class AppShare {
    private static final String TAG = "AppShare";
    /**
     * Process-wide. Each ShareTask copies its listener and intercept from here in onPreExecute, so
     * a later init does not change a task already running.
     */
    private static ShareConfig sShareConfig;

    private AppShare() {
    }

    public static AppShare with() {
        return new AppShare();
    }

    public void start(Activity activity) {
        // Without init there is no listener or intercept to use, so the share is dropped after a
        // debug log.
        if (sShareConfig == null) {
            Log.d(TAG, "请初始化");
            return;
        }
        new ShareTask().execute(activity);
    }

    public static void init(ShareConfig config) {
        sShareConfig = config;
    }

    public static ShareConfig getShareConfig() {
        return sShareConfig;
    }

    private static class ShareTask extends AsyncTask<Activity, Void, Exception> {

        /**
         * Weak so the running task does not keep the activity alive; if the activity has been
         * collected, finishActivity does nothing.
         */
        private WeakReference<Activity> mActivityWeakReference;
        private ShareConfig.Intercept mIntercept;
        private ShareConfig.Listener mListener;
        private Object mData;
        private ShareBean mShareBean;


        @Override
        protected void onPreExecute() {
            Log.u("com.garronix.share", "start share");
            mIntercept = sShareConfig.getIntercept();
            mListener = sShareConfig.getListener();
            // Set before the background step so errorDeal has a non-null bean even when share
            // throws before its result is assigned.
            mShareBean = new ShareBean();
        }


        @Override
        protected Exception doInBackground(Activity... params) {
            Exception error = null;
            try {
                mActivityWeakReference = new WeakReference<>(params[0]);
                Intent intent = mActivityWeakReference.get().getIntent();
                // An intercept returning true ends with no error and mData still null, so
                // onPostExecute calls end(null) and finishes the activity.
                if (mIntercept != null && mIntercept.startIntercept(intent)) {
                    return null;
                }
                mShareBean = ShareTypeManger.getInstance().share(intent);
                Log.u("com.garronix.share.bean", JsonUtils.getGson().toJson(mShareBean));
                mData = mListener.sharePrepare(mShareBean);
                Log.u("com.garronix.share.bean.result", JsonUtils.getGson().toJson(mData));
            } catch (Exception e) {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Exception error) {
            // With no listener configured, neither success nor failure is reported and the
            // activity is left open.
            if (mListener != null) {
                if (error == null) {
                    mListener.end(mData);
                    finishActivity(null);
                } else {
                    Log.u("com.garronix.share.error", ErrorStackUtil.getCrashStack(error));
                    mListener.error(error);
                    errorDeal(error);
                }
            }
            Log.u("com.garronix.share", "end share");
        }

        private void errorDeal(final Exception error) {
            // Temp-file deletion and the dialog run in one posted runnable, so the dialog is shown
            // only after the copies are removed.
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    ShareTypeManger.getInstance().deleteTmpFile(mShareBean);

                    finishActivity(error);
                }
            });
        }

        /**
         * A null exception finishes the activity at once. Otherwise a non-cancelable dialog shows
         * the exception message, and the activity finishes when its button is pressed.
         */
        private void finishActivity(Exception e) {
            if (mActivityWeakReference.get() != null) {
                if (e != null) {
                    new AlertDialog.Builder(mActivityWeakReference.get())
                            .setTitle(R.string.app_name)
                            .setMessage(e.getMessage())
                            .setCancelable(false)
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivityWeakReference.get().finish();
                                }
                            })
                            .show();
                } else {
                    mActivityWeakReference.get().finish();
                }
            }
        }
    }
}
