package com.evsafen.sdk.update;

import android.app.Activity;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.InstallUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.XEnv;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the update server whether a newer version of this app exists. If so, the update dialog
 * offers it (a forced update only with its update button); accepting downloads the apk and
 * opens its installation.
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    static final String HOST = GlobalEnv.isProduct()
            ? XEnv.transformApi("ms.config.example", null)
            : "http://ms.config-test.example/";

    public static void checkUpdate(final Activity activity, String pid, String vid) {
        HttpUrl url = HttpUrl.parse(HOST + "app/update/check").newBuilder()
                .addQueryParameter("pid", pid)
                .addQueryParameter("vid", vid)
                .build();
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "check failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    final JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                    if (data == null || !data.optBoolean("needUpdate") || TextUtils.isEmpty(data.optString("url"))) {
                        return;
                    }
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(activity, data.optString("title", "发现新版本"), data.optString("content"),
                                    data.optString("url"), data.optBoolean("force"));
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "bad answer: " + e);
                } finally {
                    response.close();
                }
            }
        });
    }

    static ChooseDialog showUpdateDialog(final Activity activity, String title, String content, final String apkUrl, boolean force) {
        if (activity.isFinishing()) {
            return null;
        }
        ChooseDialog.Builder builder = new ChooseDialog.Builder(activity)
                .setTitle(title)
                .setContent(content);
        if (force) {
            // A forced update leaves the single button that updates.
            builder.setOneCancelBtn("立即更新", new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                @Override
                public void onClick() {
                    download(activity, apkUrl);
                }
            });
        } else {
            builder.setPositiveBtn("立即更新", new BaseDialog.BaseDialogClickListener.OnBottomListener() {
                @Override
                public void onClick() {
                    download(activity, apkUrl);
                }
            }).setNegativeBtn("以后再说", null);
        }
        ChooseDialog dialog = builder.build();
        dialog.setCancelable(!force);
        dialog.showDialog();
        return dialog;
    }

    private static void download(final Activity activity, String apkUrl) {
        DownLoadManager.getInstance(activity.getApplicationContext()).startDownload(apkUrl,
                "update_" + System.currentTimeMillis() + ".apk", true, new DownloadListener() {
                    @Override
                    public void onPreDownload(String... params) {
                    }

                    @Override
                    public void onUpdateDownload(Integer... val) {
                    }

                    @Override
                    public void onPostDownload(String path, int status) {
                        if (status == DownloadTask.DOWNLOAD_OVER && !TextUtils.isEmpty(path)) {
                            InstallUtil.install(activity, new File(path));
                        }
                    }
                });
    }
}
