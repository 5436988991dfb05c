/*
 * Shows an upgrade prompt over the current activity. If the user accepts, it downloads the APK
 * named by updateUrl and checksum, shows a progress dialog and starts the system installer on
 * success. DownloadManager reports through a listener: onDownloadBegin builds the progress dialog
 * and stores its views in fields, and onDownloading and onDownloadEnd read those fields. The
 * fields are therefore shared across one download and replaced by the next one. The callback fires
 * only on failure, with a failure message; on success the activity is finished after the installer
 * is launched.
 */
package com.garronix.sharp.android.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garronix.sharp.android.R;
import com.garronix.sharp.android.download.DownloadInfo;
import com.garronix.sharp.android.download.DownloadManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.obdetro.adapter.ArgumentsExt;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.update.BaseDialog;
import com.evsafen.sdk.update.ChooseDialog;

import java.io.File;

import org.json.JSONObject;

public class UpgradeModule extends ReactContextBaseJavaModule {


    private static final String TAG = "UpgradeModule";
    private static final String RECT_NAME = "UpgradeModule";

    /**
     * This field and the three view fields below are filled by showDownloadProgressDialog. They
     * stay null until a download begins, or if building the dialog failed, which is why each
     * listener checks them.
     */
    private Dialog progressDialog;

    private ProgressBar progressBar;
    private View cancalButton;
    private TextView tvProgress;

    public UpgradeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void upgrade(final ReadableMap params, final Callback callback) {
        // With no current activity the method returns without ever invoking the callback.
        final Activity curActivity = getCurrentActivity();
        if (curActivity == null) {
            return;
        }
        // Params are converted to JSON up front, so the download button handler can read them
        // later.
        final JSONObject jsonMap = ArgumentsExt.toJsonObject(params);
        // One manager per upgrade call; the cancel button stops this same instance.
        final DownloadManager mgr = new DownloadManager(curActivity);

        // Dialogs must be built and shown on the UI thread, and React methods are not invoked
        // there.
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ChooseDialog dialog = new ChooseDialog.Builder(curActivity)
                        .setContent("亲爱的小蜜蜂们，有新版本了，\n快来更新看看吧！")
                        .setNegativeBtn("我知道了", new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                            @Override
                            public void onClick() {

                            }
                        })
                        .setPositiveBtn("立即下载", new BaseDialog.BaseDialogClickListener.OnBottomListener() {
                            @Override
                            public void onClick() {

                                DownloadInfo info;
                                try {
                                    // A missing updateUrl or checksum throws from getString and is
                                    // reported to JavaScript as a download failure.
                                    info = new DownloadInfo(jsonMap.getString("updateUrl"), jsonMap.getString("checksum"));
                                } catch (Exception e) {
                                    Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                                    callback.invoke("下载失败");
                                    return;
                                }
                                mgr.startDownload(info, new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onDownloadBegin(String realVersion) {
                                        showDownloadProgressDialog();
                                        // When the progress dialog could not be built, the
                                        // download continues without a cancel option.
                                        if (cancalButton == null) {
                                            return;
                                        }
                                        cancalButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                // Cancelling closes the dialog first and then asks
                                                // the manager to stop this download.
                                                mgr.stopDownload();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDownloading(long download, long total) {
                                        if (tvProgress == null || progressBar == null) {
                                            return;
                                        }
                                        // Multiplying before dividing keeps integer precision; for
                                        // example, 2,500,000 of 10,000,000 bytes gives 250,000,000
                                        // / 10,000,000 = 25.
                                        int p = (int) (download * 100 / total);
                                        tvProgress.setText(p + "%");
                                        progressBar.setProgress(p);
                                    }

                                    @Override
                                    public void onDownloadEnd(boolean succ, File newApkFile) {

                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        if (succ) {
                                            install(curActivity, newApkFile);
                                            // The activity is finished right after the installer
                                            // is started.
                                            curActivity.finish();
                                        } else {
                                            callback.invoke("下载失败");
                                        }
                                    }
                                });

                            }
                        }).setTitle("发现新的版本").build();
                // Not cancelable, so the prompt closes only through one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }


    /**
     * Inflates the progress layout into a new dialog and caches its bar, cancel view and text view
     * for the listener. Any failure is logged and swallowed, so the download continues without a
     * progress display.
     */
    void showDownloadProgressDialog() {

        try {
            Activity curActivity = getCurrentActivity();
            if (curActivity == null) {
                return;
            }
            View progress = LayoutInflater.from(curActivity).inflate(
                    R.layout.dlg_progress_download, null);
            progressDialog = new Dialog(curActivity);
            progressDialog.setContentView(progress);
            progressBar = (ProgressBar) progress
                    .findViewById(R.id.number_progress_bar);
            cancalButton = progress.findViewById(R.id.tv_cancel);
            tvProgress = (TextView) progress.findViewById(R.id.tv_progress);
            // A transparent window background lets the layout's own background show.
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
    }

    private void install(Context context, File file) {

        // From Android N on, the APK is passed as a FileProvider content URI with a read grant
        // instead of a file URI. The authority used is the package name plus ".provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK allows the installer to start even from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public String getName() {
        return RECT_NAME;
    }


}
