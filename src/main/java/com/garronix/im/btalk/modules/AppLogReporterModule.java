/*
 * When JS calls uploadAppLog, the module waits for the current activity and shows an action sheet.
 * The sheet has one button for each non-empty source directory (the local log folder, the private
 * "sdkdb" directory, and a path read from the config center) plus a cancel button. Buttons and
 * callbacks sit in two parallel lists, and each button stores the index of its callback, so a tap
 * finds the callback by that index. Picking a source zips and uploads that directory through
 * FileZipUploadManager, with a progress dialog and a result toast. The promise resolves once the
 * sheet is shown, not when an upload ends.
 */
package com.garronix.im.btalk.modules;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garronix.im.base.util.ConfigCenterUtil;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.FileZipUploadManager;
import com.facebook.react.bridge.AsyncActivityOperator;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetro.react.init.DefaultProgressDialog;
import com.obdetro.react.modules.alert.AlertView;
import com.obdetro.react.modules.alert.OnItemClickListener;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppLogReporterModule extends ReactContextBaseJavaModule {

    private static final String TAG = "AppLogReporterModule";
    /**
     * Config center group and key that hold an extra directory to offer for upload.
     */
    private static final String LOG_CONFIG = "upload_file_config";
    private static final String LOG_CONFIG_PATH = "upload_file_config_path";

    public AppLogReporterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void uploadAppLog(final Promise promise) {
        Log.u("FileZipUploadManager","来自JS");
        getReactApplicationContext().getCurrentActivityAsync(new AsyncActivityOperator() {
            @Override
            public void operate(final Activity activity) {
                List<Callback> buttonClickCallbacks = new ArrayList<>(3);
                List<SimpleButton> buttons = new ArrayList<>(3);
                String logPath = FileUtils.getLocalLogPath(getReactApplicationContext());
                String dbPath = activity.getDir("sdkdb", Context.MODE_PRIVATE).toString();
                // The null default means an unset key leaves customPath empty, and setDate then
                // adds no "其他" button.
                String customPath = ConfigCenterUtil.getString(LOG_CONFIG, LOG_CONFIG_PATH, null);
                // The order of these calls fixes both button order and callback indices. For
                // example, with no custom path the callbacks are [log, db], so cancel is appended
                // at index 2 and gets position 2.
                setDate(activity, buttonClickCallbacks, buttons, logPath, "日志");
                setDate(activity, buttonClickCallbacks, buttons, dbPath, "本地数据库");
                setDate(activity, buttonClickCallbacks, buttons, customPath, "其他");
                // The cancel callback must be appended after every setDate call, because its
                // button position is taken as size() - 1 right below.
                buttonClickCallbacks.add(new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        Log.i(TAG, "取消");
                    }
                });
                // No title and no destructive buttons are passed, and the cancel and other buttons
                // share one colour from resources.
                AppLogReporterModule.this.showAlert(buttonClickCallbacks, null, buttons,
                        new SimpleButton(buttonClickCallbacks.size() - 1, "取消"), null,
                        activity.getResources().getColor(R.color.atom_ui_new_custom_click_color), activity);
                // This resolves before the user picks anything, so JS learns nothing about the
                // choice or the upload result.
                promise.resolve("succ");
            }
        });
    }

    /**
     * An empty or null path adds nothing. Otherwise the callback is added first, so size() - 1 is
     * exactly that callback's index, and the button stores it as its position.
     */
    private void setDate(final Activity activity, List<Callback> buttonClickCallbacks, List<SimpleButton> buttons, final String filePath,
                         String buttonText) {

        if (TextUtils.isEmpty(filePath))
            return;
        buttonClickCallbacks.add(new Callback() {
            @Override
            public void invoke(Object... args) {
                AppLogReporterModule.this.upload(activity, filePath);
            }
        });
        buttons.add(new SimpleButton(buttonClickCallbacks.size() - 1, buttonText));
    }

    /**
     * The three listeners share one progress dialog: start shows it, and end or error hides it.
     * Each listener posts its UI work to the main handler, so the dialog and the toast run on the
     * UI thread whichever thread the manager calls back on.
     */
    public void upload(final Activity activity, final String logRootDir) {
        final DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        FileZipUploadManager fileZipUploadManager = FileZipUploadManager.FileZipUploadManagerBuilder.aFileZipUploadManager()
                .withMEndListener(new FileZipUploadManager.EndListener() {
                    @Override
                    public void end() {
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hideProgressDialog();
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "发送成功", Toast
                                        .LENGTH_LONG));

                            }
                        });
                    }
                }).withMErrorListener(new FileZipUploadManager.ErrorListener() {
                    @Override
                    public void error(final String msg) {
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.hideProgressDialog();
                                // nullToEmpty makes a null error message show as empty toast text
                                // instead of being passed as null.
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), StringUtils.nullToEmpty(msg), Toast.LENGTH_LONG));
                            }
                        });
                    }
                }).withMStartListener(new FileZipUploadManager.StartListener() {
                    @Override
                    public void start() {
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.showProgressDialog(activity);
                            }
                        });
                    }
                }).build();
        // The whole chosen directory is handed over as one File, and the listeners above report
        // its progress.
        fileZipUploadManager.uploadFile(new File(logRootDir));
    }

    /**
     * The cancel button is not in otherButtonTitles, but it still maps to its callback because
     * clicks are resolved through the button's stored position.
     */
    private void showAlert(final List<Callback> buttonClickCallbacks, String title, List<SimpleButton> otherButtonTitles,
                           final SimpleButton cancelButtonTitle, List<SimpleButton> destructiveButtonTitles,
                           Integer color, Activity activity) {

        AlertView.Builder builder = new AlertView.Builder(activity).setStyle(AlertView.Style.ActionSheet)
                .setTitle(title).setCancelButton(cancelButtonTitle)
                .setDestructiveButtons(destructiveButtonTitles).setCancelable(true)
                .setAllButtons(otherButtonTitles)
                .setCancelButtonColor(color).setOtherButtonsColor(color)
                .setOnItemClickListener(new OnItemClickListener<SimpleButton>() {
                    @Override
                    public void onItemClick(int position, SimpleButton button) {
                        // The lookup uses the button's stored index, not the row position. For
                        // example, cancel carries position 2 in the log-and-db case and runs the
                        // logging callback.
                        Callback callback = buttonClickCallbacks.get(button.getPosition());
                        callback.invoke();
                    }
                });
        builder.build().show();
    }

    @Override
    public String getName() {
        // JS reaches this module under the TAG value.
        return TAG;
    }
}
