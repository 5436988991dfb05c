/*
 * Zips a folder into a sibling file, uploads the zip through CommonUploader, then posts a message
 * with the uploaded URL and device and app identifiers to a fixed group through an HTTP endpoint.
 * The zip is deleted once either outcome is known. Instances come only from the builder, which
 * fixes the three optional listeners. uploadFile fires the start listener on the caller's thread,
 * then runs zipping and the upload hand-off on a pool thread. The end or error listener is later
 * called from the uploader's or OkHttp's callback thread.
 */
package com.garronix.im.btalk.util;

import android.os.Build;
import android.text.TextUtils;

import com.garronix.im.base.common.CommonUploader;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.transit.IUploadRequestComplete;
import com.garronix.im.base.transit.UploadImageRequest;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.ZipUtil;
import com.facebook.react.common.MapBuilder;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.ThreadPoolUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 将某个文件夹打包发送消息到小工具群组
 */
public class FileZipUploadManager {
    /**
     * Any of these listeners may be null, so each call site checks for null first.
     */
    private StartListener mStartListener;
    private ErrorListener mErrorListener;
    private EndListener mEndListener;


    /**
     * Chosen once, when the class loads, from the product flag; it becomes the receivers value of
     * the posted message.
     */
    private static String TALK_GROUP_ID = GlobalEnv.isProduct() ? "0793c9fcc28000000793c9fcc2801000" : "079b89d166400000079b89d166401000";
    private static final String TAG = "FileZipUploadManager";

    private FileZipUploadManager() {

    }

    /**
     * Start fires synchronously here, before the existence check, so a missing file still produces
     * a start followed by an error.
     */
    public void uploadFile(final File file) {
        Log.u(TAG, "uploadFile:" + file.getAbsolutePath());
        if (mStartListener != null) mStartListener.start();
        ThreadPoolUtil.getSingleThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                if (!file.exists()) {
                    if (mErrorListener != null) mErrorListener.error("文件不存在");
                    return;
                }
                // An empty string comes back when zipping throws, and the empty-path check in
                // fileUploadAndSendMessage then turns it into a failure.
                final String zipFilePath = getZipFilePath(file);
                fileUploadAndSendMessage(zipFilePath, new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Log.u(TAG, "发送成功");
                        Log.d(TAG, "delete:" + zipFilePath);
                        // Only the temporary zip is deleted; the source folder is left in place on
                        // both success and failure.
                        FileUtil.deleteFileSafely(new File(zipFilePath));
                        if (mEndListener != null) mEndListener.end();
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Log.u(TAG, "发送失败:" + s);
                        Log.d(TAG, "delete:" + zipFilePath);
                        FileUtil.deleteFileSafely(new File(zipFilePath));
                        if (mErrorListener != null) mErrorListener.error(s);
                    }
                });
            }
        });

    }

    /**
     * Every failCallback call is wrapped in an empty catch, so an exception thrown by the error
     * listener cannot escape into the uploader's or OkHttp's thread.
     */
    private void fileUploadAndSendMessage(String zipFilePath, final Consumer<String> succCallback, final Consumer<String> failCallback) {
        Log.d(TAG, "zipFile:" + zipFilePath);
        if (TextUtils.isEmpty(zipFilePath) || !new File(zipFilePath).exists()) {
            try {
                failCallback.accept("上传内容不存在");
            } catch (Exception e) {

            }
            return;
        }
        UploadImageRequest request = new UploadImageRequest();
        request.filePath = zipFilePath;
        // The zip path doubles as the request id, and it is echoed back as the id in
        // onRequestComplete.
        request.id = zipFilePath;
        request.FileType = 2;

        request.requestComplete = new IUploadRequestComplete() {
            @Override
            public void onRequestComplete(String id, UploadImageResult result) {
                Log.d(TAG, "onRequestComplete() id:" + id + ", result:" + result);
                // The upload counts as successful only when a result arrives with a non-empty
                // httpUrl. That URL goes through BtalkStringUtils.addFilePathDomain before being
                // sent.
                if (result != null && !android.text.TextUtils.isEmpty(result.httpUrl)) {
                    sendMessageToGroup(BtalkStringUtils.addFilePathDomain(result.httpUrl), succCallback, failCallback);
                } else {
                    try {
                        failCallback.accept("上传失败");
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(String s) {
                try {
                    failCallback.accept(s);
                } catch (Exception e) {

                }
            }

        };
        // This hands the request to CommonUploader; the outcome arrives only through
        // requestComplete.
        CommonUploader.getInstance().setUploadImageRequest(request);

    }


    /**
     * Builds a text of labelled lines, for example "platform:android" and "systemVersion:29" (the
     * SDK_INT API level), followed by the file URL. It posts this as JSON with receivers, content
     * and type "0" to a product or test endpoint.
     */
    private void sendMessageToGroup(String fileUrl, final Consumer<String> succCallback, final Consumer<String> failCallback) {
        String content = String.format("pid:%s \nvid:%s \ngid:%s \nuid:%s \nplatform:%s \ndeviceId:%s \npackageName:%s \nmodel:%s \nsystemVersion:%s \n上传日志:%s", GlobalEnv.getPid(), GlobalEnv.getVid(), GidHelper.getInstance(ApplicationUtil.getContext()).getGid(), CurrentPreference.getInstance().getUserId() ,"android", DeviceInfoUtils.getSyntheticDeviceID(), ApplicationUtil.getApplication().getPackageName(), Build.MODEL, Build.VERSION.SDK_INT, fileUrl);
        Log.u(TAG, content);
        OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient();
        String json = JsonUtils.getGson().toJson(MapBuilder.of("receivers", TALK_GROUP_ID, "content", content, "type", "0"));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        okHttpClient.newCall(new Request.Builder().url(GlobalEnv.isProduct() ? "https://release.example/apprelease/shop/pos/app/logs/sendBTalkGroup" : "https://release-test.example/apprelease/shop/pos/app/logs/sendBTalkGroup").post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "send fail");
                try {
                    failCallback.accept(e.getMessage());
                } catch (Exception ex) {

                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first is harmless, because isSuccessful checks only the status code
                // already read, so any 2xx counts as success and the body is never examined.
                response.close();
                if (response.isSuccessful()) {
                    Log.d(TAG, "send succ");
                    try {
                        succCallback.accept("succ");
                    } catch (Exception ex) {

                    }
                } else {
                    try {
                        failCallback.accept("发送异常");
                    } catch (Exception ex) {

                    }
                }
            }
        });

    }

    /**
     * The zip is placed in the folder's parent under a random UUID name, so it is not written
     * inside the folder being zipped and repeated uploads do not collide. For example,
     * /sdcard/logs gives /sdcard/<uuid>.zip.
     */
    private String getZipFilePath(File file) {
        String zipFilePath = file.getParent() + File.separator + UUID.randomUUID().toString() + ".zip";
        try {
            ZipUtil.zipFolder(file.getAbsolutePath(), zipFilePath);
            return zipFilePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Every with* call is optional. build copies the current listeners into a new manager, so one
     * builder can produce several managers.
     */
    public static final class FileZipUploadManagerBuilder {
        private StartListener mStartListener;
        private ErrorListener mErrorListener;
        private EndListener mEndListener;

        private FileZipUploadManagerBuilder() {
        }

        public static FileZipUploadManagerBuilder aFileZipUploadManager() {
            return new FileZipUploadManagerBuilder();
        }

        public FileZipUploadManagerBuilder withMStartListener(StartListener MStartListener) {
            mStartListener = MStartListener;
            return this;
        }

        public FileZipUploadManagerBuilder withMErrorListener(ErrorListener MErrorListener) {
            mErrorListener = MErrorListener;
            return this;
        }

        public FileZipUploadManagerBuilder withMEndListener(EndListener MEndListener) {
            mEndListener = MEndListener;
            return this;
        }

        public FileZipUploadManager build() {
            FileZipUploadManager fileZipUploadManager = new FileZipUploadManager();
            fileZipUploadManager.mErrorListener = this.mErrorListener;
            fileZipUploadManager.mEndListener = this.mEndListener;
            fileZipUploadManager.mStartListener = this.mStartListener;
            return fileZipUploadManager;
        }
    }

    public interface StartListener {
        void start();
    }

    /**
     * The message is one of the fixed texts, the uploader's error string, or the IOException
     * message, which may be null.
     */
    public interface ErrorListener {
        void error(String err);
    }

    public interface EndListener {
        void end();
    }
}
